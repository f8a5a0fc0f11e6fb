// Stand-in for the game's loot server, which is not rebuilt here: it takes the win reports that
// MainActivity's BufferSend posts, prints each one, and answers JSON with "success". Runs with the
// JDK alone on loopback: java stubs/LootServer.java PORT (0 picks a free port; it prints the one bound).
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LootServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/allz/loot-item-box", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            System.out.println("win id=" + form.get("id") + " uuid=" + form.get("uuid") + " android_id=" + form.get("android_id"));
            byte[] answer = ("{\"success\":\"" + (form.containsKey("id") ? 1 : 0) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("listening on port " + server.getAddress().getPort());
    }
}
