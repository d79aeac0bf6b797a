/*
 * Tests MainActivity under Robolectric against a real HTTP endpoint. Class setup starts Esp32Stub
 * as a separate JVM and reads its address, and each test builds the activity through open after
 * faking the Wi-Fi connection. Helpers read the status icon and fields, type channel values, drive
 * the colour picker and press Send, waiting for the resulting Toast. Send tests then read the
 * stub's printed line to see what arrived, so each request reaching the stub must be matched by
 * one readLine in the same test. Error paths use a local server answering 503 and a port with no
 * listener.
 */
package com.example.ledcontrollerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.skydoves.colorpickerview.ColorPickerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Toast text every successful send is expected to show.
     */
    private static final String SENT = "\u2705 Daten erfolgreich gesendet!";

    private static Process esp;
    private static String espAddress;
    /**
     * Shared by all tests; the stub prints one line per request, so an unread line would be picked
     * up by a later test's readLine.
     */
    private static BufferedReader espOutput;

    // The ESP32 stand-in from stubs/, on a free port of this machine.
    @BeforeClass
    public static void startEsp() throws Exception {
        // Runs the single-file source with this JVM's own java launcher; argument 0 lets the stub
        // bind any free port.
        esp = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Esp32Stub.java", "0")
                .redirectErrorStream(true).start();
        espOutput = new BufferedReader(new InputStreamReader(esp.getInputStream()));
        espAddress = espOutput.readLine().replaceAll(".* ", "");
    }

    @AfterClass
    public static void stopEsp() {
        esp.destroy();
    }

    /**
     * Connection info must be set on the shadow WifiManager before setup() runs the activity's
     * lifecycle, so whatever the activity reads from WifiManager during creation sees this SSID
     * and state.
     */
    private static MainActivity open(String ssid, SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(state);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int icon(MainActivity activity) {
        ImageView icon = activity.findViewById(R.id.connectionStatusIcon);
        // Gives the resource id the drawable was inflated from, so it can be compared with
        // R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String field(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(MainActivity activity, String r, String g, String b) {
        ((EditText) activity.findViewById(R.id.inputR)).setText(r);
        ((EditText) activity.findViewById(R.id.inputG)).setText(g);
        ((EditText) activity.findViewById(R.id.inputB)).setText(b);
    }

    // Picks a colour as a person's touch does and returns the one picked.
    private static int pick(MainActivity activity) throws IllegalAccessException {
        ColorPickerView picker = activity.findViewById(R.id.colorPickerView);
        picker.selectByHsvColor(Color.rgb(40, 90, 200));
        return picker.getColor();
    }

    // Presses Send with the app's ESP address setting at address and returns the Toast it shows.
    private static String send(MainActivity activity, String address) throws InterruptedException {
        System.setProperty("esp.address", address);
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.sendButton).performClick();
        // Counting toasts before the click tells a new toast from one left by an earlier send;
        // each pass idles the main looper so work posted back from a background request runs, for
        // up to 1000 × 10 ms, about 10 s.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void screenOpensWithItsViews() {
        MainActivity activity = open("Home", SupplicantState.COMPLETED);
        assertTrue(activity.findViewById(R.id.colorPickerView) instanceof ColorPickerView);
        assertTrue(activity.findViewById(R.id.inputR) instanceof EditText);
        assertTrue(activity.findViewById(R.id.inputG) instanceof EditText);
        assertTrue(activity.findViewById(R.id.inputB) instanceof EditText);
        assertTrue(activity.findViewById(R.id.speedSlider) instanceof SeekBar);
        assertTrue(activity.findViewById(R.id.brightnessSlider) instanceof SeekBar);
        assertEquals("Senden", ((Button) activity.findViewById(R.id.sendButton)).getText().toString());
    }

    @Test
    public void iconShowsConnectedOnlyWhenAssociatedWithTheEsp() {
        // Only the quoted SSID "ESP32_LED" with a COMPLETED supplicant state is expected to show
        // the connected icon; another SSID or an unfinished association must not.
        assertEquals(R.drawable.ic_connection_on, icon(open("\"ESP32_LED\"", SupplicantState.COMPLETED)));
        assertEquals(R.drawable.ic_wifi_notconnected, icon(open("\"Home\"", SupplicantState.COMPLETED)));
        assertEquals(R.drawable.ic_wifi_notconnected, icon(open("\"ESP32_LED\"", SupplicantState.ASSOCIATING)));
    }

    @Test
    public void pickingAColourFillsTheFields() throws Exception {
        MainActivity activity = open("Home", SupplicantState.COMPLETED);
        int picked = pick(activity);
        // The picker snaps to a point on its HSV palette, so blue is only checked to within ±10 of
        // 200, while the fields must match the colour actually picked exactly.
        assertEquals(200, Color.blue(picked), 10);
        assertEquals(String.valueOf(Color.red(picked)), field(activity, R.id.inputR));
        assertEquals(String.valueOf(Color.green(picked)), field(activity, R.id.inputG));
        assertEquals(String.valueOf(Color.blue(picked)), field(activity, R.id.inputB));
    }

    @Test
    public void sendDeliversTypedColourSpeedAndBrightness() throws Exception {
        MainActivity activity = open("ESP32_LED", SupplicantState.COMPLETED);
        type(activity, "10", "20", "30");
        ((SeekBar) activity.findViewById(R.id.speedSlider)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.brightnessSlider)).setProgress(50);
        assertEquals(SENT, send(activity, espAddress));
        // Format comes from the stub's println: the three typed fields and the two slider progress
        // values, in that order.
        assertEquals("r=10 g=20 b=30 speed=40 brightness=50", espOutput.readLine());
    }

    @Test
    public void emptyOrOutOfRangeFieldSendsThePickedColour() throws Exception {
        MainActivity activity = open("ESP32_LED", SupplicantState.COMPLETED);
        int picked = pick(activity);
        // Untouched sliders in a fresh activity are expected to arrive as 0.
        String expected = "r=" + Color.red(picked) + " g=" + Color.green(picked) + " b=" + Color.blue(picked)
                + " speed=0 brightness=0";
        // Empty red, green 256 above 255 and blue −5 below 0; each case expects all three picked
        // channels, so even the valid typed values are dropped.
        for (String[] typed : new String[][] {{"", "20", "30"}, {"10", "256", "30"}, {"10", "20", "-5"}}) {
            type(activity, typed[0], typed[1], typed[2]);
            assertEquals(SENT, send(activity, espAddress));
            assertEquals(expected, espOutput.readLine());
        }
    }

    @Test
    public void otherStatusShowsItsCode() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/set", exchange -> {
            // Length −1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = open("ESP32_LED", SupplicantState.COMPLETED);
            assertEquals("\u26a0\ufe0f Fehler beim Senden: Code 503",
                    send(activity, "127.0.0.1:" + server.getAddress().getPort()));
        } finally {
            // Runs even when the assertion fails, so the server's port is released.
            server.stop(0);
        }
    }

    @Test
    public void noServerShowsNotReachable() throws Exception {
        int port;
        // Binding port 0 finds a free port; closing it at once leaves nothing listening there, so
        // the request is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MainActivity activity = open("ESP32_LED", SupplicantState.COMPLETED);
        assertEquals("\u274c ESP nicht erreichbar! Stelle sicher, dass du verbunden bist.",
                send(activity, "127.0.0.1:" + port));
    }
}
