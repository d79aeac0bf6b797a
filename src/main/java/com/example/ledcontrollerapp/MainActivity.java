/*
 * Lets the user pick an LED color and send it, with speed and brightness values, to a device over
 * HTTP. The color picker's listener writes the chosen color's red, green and blue parts into three
 * text fields. When the send button is pressed, those fields are read, or the picker's color is
 * used if they are not valid, and the result is handed to sendData together with both sliders'
 * progress. sendData issues a GET request on a background thread and reports the outcome as a
 * Toast on the UI thread. The connection icon is set once during onCreate from the current Wi-Fi
 * state.
 */
package com.example.ledcontrollerapp;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    private ColorPickerView colorPicker;
    private EditText inputR, inputG, inputB;
    private SeekBar speedSlider, brightnessSlider;
    private Button sendButton;
    private ImageView connectionStatusIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, otherwise they return
        // null.
        setContentView(R.layout.activity_main);

        // Initialisiere die UI-Elemente
        colorPicker = findViewById(R.id.colorPickerView);
        inputR = findViewById(R.id.inputR);
        inputG = findViewById(R.id.inputG);
        inputB = findViewById(R.id.inputB);
        speedSlider = findViewById(R.id.speedSlider);
        brightnessSlider = findViewById(R.id.brightnessSlider);
        sendButton = findViewById(R.id.sendButton);
        connectionStatusIcon = findViewById(R.id.connectionStatusIcon);

        // Synchronisiere Picker mit den Eingabefeldern
        colorPicker.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                // Example: color 0xFF3366CC fills the fields with 51, 102 and 204.
                int selectedColor = envelope.getColor();
                inputR.setText(String.valueOf(android.graphics.Color.red(selectedColor)));
                inputG.setText(String.valueOf(android.graphics.Color.green(selectedColor)));
                inputB.setText(String.valueOf(android.graphics.Color.blue(selectedColor)));
            }
        });

        // **Verbindungsstatus-Icon setzen**
        if (isConnectedToESP()) {
            connectionStatusIcon.setImageResource(R.drawable.ic_connection_on); // ESP erkannt
        } else {
            connectionStatusIcon.setImageResource(R.drawable.ic_wifi_notconnected); // Kein ESP
        }


        // Daten senden ohne Verbindungsabfrage
        sendButton.setOnClickListener(v -> {
            // RGB-Werte direkt aus den Eingabefeldern holen
            Integer r = parseIntSafe(inputR.getText().toString());
            Integer g = parseIntSafe(inputG.getText().toString());
            Integer b = parseIntSafe(inputB.getText().toString());

            // Farbauswahl verwenden, falls keine gueltigen RGB-Werte eingegeben wurden
            int color;
            // All three channels must parse and lie in 0–255, or the whole color comes from the
            // picker. Example: "300", "10", "10" fails on red, so the typed green and blue values
            // are ignored as well.
            if (r != null && g != null && b != null && r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255) {
                color = android.graphics.Color.rgb(r, g, b);
            } else {
                color = colorPicker.getColorEnvelope().getColor(); // Nutze Farbauswahl als Fallback
            }

            // For valid input this split returns exactly the typed numbers; on fallback it yields
            // the picker's channels.
            int red = android.graphics.Color.red(color);
            int green = android.graphics.Color.green(color);
            int blue = android.graphics.Color.blue(color);
            int speed = speedSlider.getProgress();
            int brightness = brightnessSlider.getProgress();

            sendData(red, green, blue, speed, brightness);
        });
    }

    // Methode zur sicheren Umwandlung von String in Integer
    private Integer parseIntSafe(String value) {
        try {
            // Empty, non-numeric or space-padded text such as " 12" throws here and becomes null,
            // which the send handler treats as invalid.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Methode zur Überprüfung, ob mit dem ESP verbunden
    private boolean isConnectedToESP() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            SupplicantState supplicantState = wifiManager.getConnectionInfo().getSupplicantState();
            // Android reports a UTF-8 SSID wrapped in double quotes, which is why the quotes are
            // stripped below before comparing.
            String ssid = wifiManager.getConnectionInfo().getSSID();

            // Debug: Zeige SSID im Terminal
            Log.d("WIFI_DEBUG", "SSID (raw): " + ssid);

            // Entferne Anfuehrungszeichen, falls vorhanden
            if (ssid != null) {
                ssid = ssid.replace("\"", "");
            }
            Log.d("WIFI_DEBUG", "SSID (clean): " + ssid);

            // The handshake must be complete and the SSID must match exactly, case included.
            boolean connected = supplicantState == SupplicantState.COMPLETED && "ESP32_LED".equals(ssid);
            Log.d("WIFI_DEBUG", "Connected to ESP: " + connected);
            return connected;
        }
        return false;
    }

    // Methode zum Senden der Daten
    private void sendData(int r, int g, int b, int speed, int brightness) {
        // Network I/O runs off the main thread because Android rejects network calls on the UI
        // thread.
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                // Die URL, zu der die Daten gesendet werden sollen (ESP-Adresse: Einstellung esp.address)
                String url = "http://" + System.getProperty("esp.address", "192.168.4.1") + "/set?r=" + r + "&g=" + g + "&b=" + b + "&speed=" + speed + "&brightness=" + brightness;
                URL requestUrl = new URL(url);
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setRequestMethod("GET");

                // Timeout setzen (3 Sekunden)
                connection.setConnectTimeout(3000);
                // With both limits at 3000 ms, an unreachable device fails after a few seconds
                // instead of blocking the thread indefinitely.
                connection.setReadTimeout(3000);

                // Server-Antwortcode prüfen
                int responseCode = connection.getResponseCode();
                // Toasts must be shown on the UI thread, so the result is posted back to it.
                runOnUiThread(() -> {
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Toast.makeText(this, "\u2705 Daten erfolgreich gesendet!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "\u26a0\ufe0f Fehler beim Senden: Code " + responseCode, Toast.LENGTH_LONG).show();
                    }
                });
                connection.disconnect();

            } catch (Exception e) {
                // Every failure, including a malformed address property, ends in the same "not
                // reachable" message.
                e.printStackTrace();
                if (connection != null) {
                    connection.disconnect();
                }
                runOnUiThread(() -> Toast.makeText(this, "\u274c ESP nicht erreichbar! Stelle sicher, dass du verbunden bist.", Toast.LENGTH_LONG).show());
            }
        }).start();
    }
}
