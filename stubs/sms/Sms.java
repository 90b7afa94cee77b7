/*
 * Stand-in for the SMS gateway that VerifyActivity sends its code through, on the JDK alone.
 * GET sendotp.php prints the SMS that it would send, so that a user can read the code, and
 * answers JSON saying it was sent; without mobile or message it answers an error. It checks no
 * key. Usage, on the address that the app's otp_base_url names: java stubs/sms/Sms.java [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Sms {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sendotp.php", Sms::send);
        server.start();
        System.out.println("SMS gateway stand-in: http://127.0.0.1:" + port + "/");
    }

    static void send(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String mobile = query.get("mobile");
        String message = query.get("message");
        if (mobile == null || mobile.isEmpty() || message == null || message.isEmpty()) {
            answer(exchange, 400, "{\"type\":\"error\",\"message\":\"mobile and message are required\"}");
            return;
        }
        System.out.println("SMS to " + mobile + " from " + query.get("sender") + ": " + message);
        answer(exchange, 200, "{\"type\":\"success\",\"message\":\"sent to " + mobile.replaceAll("[^0-9+]", "") + "\"}");
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
