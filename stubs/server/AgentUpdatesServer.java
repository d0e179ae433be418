// Stand-in for the agent-updates server that ForegroundService and PullNotificationWorker poll
// (GET {base_url}agent/{agent_id}/updates). A small HTTP server on 127.0.0.1, built on the JDK's
// com.sun.net.httpserver: an update (a JSON object such as {"text":"...","bike":"..."}) POSTed to
// /agent/{agent_id}/updates becomes that agent's latest update; each GET answers
// {"update": <latest>}, or {} before any was posted. The app's service and its worker both poll,
// so a read leaves the update in place. The request's Authorization header is sent back on the
// response, as the token the app keeps for its next request.
// Run alone: java -cp target/classes server.AgentUpdatesServer [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AgentUpdatesServer implements AutoCloseable {

    private static final Pattern PATH = Pattern.compile("/agent/([^/]+)/updates");

    private final HttpServer server;
    private final Map<String, String> updates = new HashMap<>();

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public AgentUpdatesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/agent/", this::handle);
        server.start();
    }

    /** The base_url that the app is given: http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            reply(exchange, 404, "");
            return;
        }
        String agent = m.group(1);
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token != null) {
            exchange.getResponseHeaders().set("Authorization", token);
        }
        switch (exchange.getRequestMethod()) {
            case "POST":
                String update = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (updates) {
                    updates.put(agent, update);
                }
                reply(exchange, 201, "");
                break;
            case "GET":
                String latest;
                synchronized (updates) {
                    latest = updates.get(agent);
                }
                reply(exchange, 200, latest == null ? "{}" : "{\"update\":" + latest + "}");
                break;
            default:
                reply(exchange, 405, "");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AgentUpdatesServer s = new AgentUpdatesServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("agent updates on " + s.baseUrl());
    }
}
