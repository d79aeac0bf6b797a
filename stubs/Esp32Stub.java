// Stand-in for the ESP32 LED controller, a device that can't be had here: an HTTP server on
// 127.0.0.1 that answers GET /set with 200 and prints the five values it got, one line a request.
// Start: java stubs/Esp32Stub.java <port>   (port 0 takes a free one; the first line names it)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class Esp32Stub {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/set", exchange -> {
            Map<String, String> values = new HashMap<>();
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            System.out.println("r=" + values.get("r") + " g=" + values.get("g") + " b=" + values.get("b")
                    + " speed=" + values.get("speed") + " brightness=" + values.get("brightness"));
            byte[] body = "OK".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Esp32Stub listening on 127.0.0.1:" + server.getAddress().getPort());
    }
}
