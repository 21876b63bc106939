/*
 * Stand-in for the users server that Resources.SERVER_ROOT names, which can't be had here: a small
 * HTTP server on localhost that takes POST /api/index.php/v1/users with the form fields username,
 * email, password, firstName and lastName, keeps the user and answers 200 with it as JSON.
 * Start: java stubs/users-server/server/UsersServer.java [port]   (port 80 by default, as root)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UsersServer {
    public static final String PATH = "/api/index.php/v1/users";
    private static final String[] FIELDS = { "username", "email", "password", "firstName", "lastName" };

    public final List<Map<String, String>> users = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public UsersServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String field : FIELDS) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                send(exchange, 400, "{\"error\":\"missing " + field + "\"}");
                return;
            }
        }
        StringBuilder json = new StringBuilder("{\"id\":");
        synchronized (users) {
            users.add(form);
            json.append(users.size());
        }
        for (String field : FIELDS) {
            if (!"password".equals(field)) {
                json.append(",\"").append(field).append("\":\"")
                        .append(form.get(field).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        send(exchange, 200, json.append('}').toString());
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new UsersServer(port).start();
        System.out.println("Users server on http://localhost:" + port + PATH);
    }
}
