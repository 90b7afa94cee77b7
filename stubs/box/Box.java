/*
 * Stand-in for the JookBX box, on the JDK alone: it answers SSDP searches for its device type and
 * serves the HTTP API that the app's APIInterface names, with the banners, genre schedule and
 * library of box.data and the placeholder images in images/. Requested songs queue up in memory.
 * Usage, from the project's root: java stubs/box/Box.java [address [port]]; the address defaults
 * to $BOX_ADDRESS, the port to 8080.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class Box {
    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:CyvibexJukeBox:1";
    static final Path HOME = Path.of("stubs/box");

    final List<String> banners = new ArrayList<>();
    final List<String[]> schedule = new ArrayList<>();
    final List<String[]> songs = new ArrayList<>();
    final List<String[]> playlist = new ArrayList<>();
    final List<Long> startsAt = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : System.getenv("BOX_ADDRESS");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        Box box = new Box();
        box.load(HOME.resolve("box.data"));
        box.serveHttp(address, port);
        box.answerSearches(address, "http://" + address + ":" + port + "/device.xml");
    }

    void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "banner": banners.add(f[1]); break;
                case "schedule": schedule.add(f); break;
                case "song": songs.add(f); break;
                default: break;
            }
        }
    }

    void answerSearches(String address, String location) throws IOException {
        InetAddress group = InetAddress.getByName("239.255.255.250");
        MulticastSocket socket = new MulticastSocket(1900);
        socket.joinGroup(new InetSocketAddress(group, 1900),
                NetworkInterface.getByInetAddress(InetAddress.getByName(address)));
        String usn = "uuid:" + UUID.nameUUIDFromBytes(location.getBytes()) + "::" + DEVICE_TYPE;
        Random random = new Random();
        System.out.println("JookBX box stand-in: " + location);
        while (true) {
            DatagramPacket request = new DatagramPacket(new byte[1536], 1536);
            socket.receive(request);
            String message = new String(request.getData(), 0, request.getLength());
            if (!message.startsWith("M-SEARCH") || !DEVICE_TYPE.equals(header(message, "ST"))) {
                continue;
            }
            // A reply after a short random delay within MX, the seconds that the searcher waits.
            String mx = header(message, "MX");
            int delay = 100 + random.nextInt(Math.min(400, Integer.parseInt(mx == null ? "1" : mx) * 1000 - 100));
            String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + DEVICE_TYPE
                    + "\r\nUSN: " + usn + "\r\nLOCATION: " + location
                    + "\r\nServer: Linux UPnP/1.1 JookBX-stand-in/1.0\r\n\r\n";
            new Thread(() -> {
                try (DatagramSocket out = new DatagramSocket()) {
                    Thread.sleep(delay);
                    out.send(new DatagramPacket(reply.getBytes(), reply.length(), request.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    void serveHttp(String address, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes());
            }
        });
        server.start();
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        System.out.println(method + " " + path);
        if (method.equals("POST") && path.equals("/playlist/requestsong")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String trackid = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("trackid=")) {
                    trackid = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
                }
            }
            json(exchange, "{\"status\":" + quote(request(trackid)) + "}");
        } else if (path.equals("/banners")) {
            json(exchange, "{\"banners\":" + array(banners.stream().map(Box::quote)) + "}");
        } else if (path.equals("/schedule")) {
            json(exchange, array(schedule.stream().map(s -> "{\"genre_image\":" + quote(s[1])
                    + ",\"genres\":" + array(Arrays.stream(s[3].split("\\|")).map(Box::quote))
                    + ",\"starttime\":" + quote(s[2]) + "}")));
        } else if (path.equals("/songs")) {
            json(exchange, array(songs.stream().map(s -> "{" + songFields(s) + "}")));
        } else if (path.equals("/playlist")) {
            json(exchange, array(IntStream.range(0, playlist.size()).mapToObj(i -> "{\"_id\":" + (i + 1) + ","
                    + songFields(playlist.get(i)) + ",\"startsat\":" + startsAt.get(i) + "}")));
        } else if (path.endsWith(".png") && Files.isRegularFile(image(path))) {
            send(exchange, 200, "image/png", Files.readAllBytes(image(path)));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes());
        }
    }

    /** Queues the track after the last one in the playlist, or now when nothing plays. */
    String request(String trackid) {
        for (String[] song : songs) {
            if (song[1].equals(trackid)) {
                long start = System.currentTimeMillis();
                int last = playlist.size() - 1;
                if (last >= 0) {
                    start = Math.max(start, startsAt.get(last) + Long.parseLong(playlist.get(last)[6]) * 1000);
                }
                playlist.add(song);
                startsAt.add(start);
                return song[2] + " is added to the playlist";
            }
        }
        return "No such track: " + trackid;
    }

    static String songFields(String[] s) {
        return "\"trackid\":" + quote(s[1]) + ",\"title\":" + quote(s[2]) + ",\"album\":" + quote(s[3])
                + ",\"artist\":" + quote(s[4]) + ",\"picture\":" + quote(s[5]) + ",\"duration\":" + s[6]
                + ",\"genre\":" + quote(s[7]);
    }

    static Path image(String path) {
        return HOME.resolve("images").resolve(path.substring(path.lastIndexOf('/') + 1));
    }

    static String array(Stream<String> elements) {
        return elements.collect(Collectors.joining(",", "[", "]"));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
