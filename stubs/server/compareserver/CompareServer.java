/*
 * serve answers 404 with no body when handle returns "", and otherwise 200 with JSON. A score
 * ranks one plus the stored scores above it for that test, so 70 against 80, 70 and 60 ranks 2;
 * add-user-score stores the score first, while compare-user-score only ranks it.
 */
package compareserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the compare server that the app calls, written from the app's requests: users and
 * their tries are kept in memory, on this machine's loopback address.
 * Start: java stubs/server/compareserver/CompareServer.java [port, 8080 when not given]
 */
public class CompareServer {
    private static final String PREFIX = "/api/public/";
    private final Set<String> users = new HashSet<>();
    private final Map<String, List<Integer>> scoresByTest = new HashMap<>();
    private HttpServer server;

    /** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = handle(exchange.getRequestURI().getPath());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, body.isEmpty() ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request path, "" for a path it does not serve. */
    public synchronized String handle(String path) {
        if (!path.startsWith(PREFIX))
            return "";
        String[] parts = path.substring(PREFIX.length()).split("/");
        if (parts[0].equals("add-app-user") && parts.length == 3) {
            String userToken = UUID.randomUUID().toString().replace("-", "");
            users.add(userToken);
            return "{\"result\":\"success\",\"userToken\":\"" + userToken + "\"}";
        }
        boolean add = parts[0].equals("add-user-score");
        if ((add || parts[0].equals("compare-user-score")) && parts.length == 4) {
            String user, test;
            int score;
            try {
                user = decode(parts[1]);
                test = decode(parts[2]);
                score = Integer.parseInt(parts[3]);
            } catch (IllegalArgumentException e) {
                return FAIL;
            }
            if (!users.contains(user))
                return FAIL;
            List<Integer> scores = scoresByTest.computeIfAbsent(test, t -> new ArrayList<>());
            if (add)
                scores.add(score);
            int rank = 1;
            for (int other : scores)
                if (other > score)
                    rank++;
            return "{\"result\":\"success\",\"allTriesCount\":" + scores.size() + ",\"rank\":" + rank + "}";
        }
        return "";
    }

    private static final String FAIL = "{\"result\":\"fail\"}";

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = new CompareServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("compare server stand-in on http://127.0.0.1:" + port);
    }
}
