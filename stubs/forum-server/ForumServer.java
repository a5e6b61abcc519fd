/*
 * Forum server stand-in, JDK only, for the app's ForumManager: the real forum server is not part
 * of this project. It answers from its data file (config values, members) and keeps sessions in
 * memory. Run: java stubs/forum-server/ForumServer.java PORT DATAFILE
 *   GET  /config   200, JSON of the five config values
 *   POST /signin   form userName, password: 200 {"token":...} with Set-Cookie, or 401
 *   GET  /user     with the cookie and X-Token: 200, JSON of the member; else 401
 *   POST /signout  with the cookie and X-Token: 200 and the session ends; else 401
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    private static final String[] CONFIG = {"signUpEnabled", "guestCanViewMembers", "guestCanSearch",
            "messageEnabled", "conversationEnabled"};

    private final Properties data = new Properties();
    /** Session id (the cookie) to {token, user name}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    /** Starts the server on the loopback port (0 picks a free one). */
    public static HttpServer start(int port, String dataFile) throws IOException {
        ForumServer forum = new ForumServer();
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            forum.data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                forum.handle(exchange);
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String sessionId = sessionId(exchange);
        switch (route) {
            case "GET /config": {
                Map<String, String> config = new HashMap<>();
                for (String key : CONFIG) {
                    config.put(key, data.getProperty(key, "0"));
                }
                send(exchange, 200, json(config));
                break;
            }
            case "POST /signin": {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String password = data.getProperty("member." + form.get("userName") + ".password");
                if (password == null || !password.equals(form.get("password"))) {
                    send(exchange, 401, "{}");
                    break;
                }
                String id = UUID.randomUUID().toString();
                String token = UUID.randomUUID().toString();
                sessions.put(id, new String[] {token, form.get("userName")});
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
                send(exchange, 200, json(Map.of("token", token)));
                break;
            }
            case "GET /user": {
                if (sessionId == null) {
                    send(exchange, 401, "{}");
                    break;
                }
                String name = sessions.get(sessionId)[1];
                String member = "member." + name + ".";
                send(exchange, 200, json(Map.of("userId", data.getProperty(member + "userId", ""),
                        "userName", name, "avatarUrl", data.getProperty(member + "avatarUrl", ""),
                        "restricted", data.getProperty(member + "restricted", "0"))));
                break;
            }
            case "POST /signout": {
                send(exchange, sessionId != null && sessions.remove(sessionId) != null ? 200 : 401, "{}");
                break;
            }
            default:
                send(exchange, 404, "{}");
        }
    }

    /** The live session that the request's cookie and X-Token name, or null. */
    private String sessionId(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = exchange.getRequestHeaders().getFirst("X-Token");
        if (cookie == null || token == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            String[] session = pair[0].equals("session") && pair.length == 2 ? sessions.get(pair[1]) : null;
            if (session != null && session[0].equals(token)) {
                return pair[1];
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(Map<String, String> values) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return out.append('}').toString();
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
