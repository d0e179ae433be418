// Replacement of the beacon API server (beacon and rule sync, event log upload), which can't be
// had: a small HTTP server on 127.0.0.1. It keeps each collection (beacons, rules, eventlogger...)
// in memory: POST /api/2.0/<collection>/ adds the JSON object sent (an id is given when it has
// none) and answers it; GET /api/2.0/<collection>/?[organization=ID|ALL] answers {"count", "next",
// "previous", "results"} with the objects of that organization, all in one page (the SDK turns the
// server's next-page links to https, which a plain local server can't answer).
// The SDK is pointed at it through its "api_base_url" setting (PrefsStore); a launcher run sets
// that setting from -Dbeaconstac.api_base_url.
package server.beacons;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconApiServer {
    private static final String PREFIX = "/api/2.0/";

    private final HttpServer server;
    private final Map<String, List<JSONObject>> collections = new LinkedHashMap<>();
    private int nextId = 1;

    public BeaconApiServer() throws IOException {
        this(0);
    }

    /** On the given port of 127.0.0.1 (0: a free one). */
    public BeaconApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** Base address of the API, the value of the SDK's "api_base_url" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** Adds an object to a collection, as a POST does. */
    public synchronized JSONObject add(String collection, JSONObject item) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        if (!copy.has("id")) {
            copy.put("id", nextId++);
        } else {
            nextId = Math.max(nextId, copy.getInt("id") + 1);
        }
        collections.computeIfAbsent(collection, k -> new ArrayList<>()).add(copy);
        return copy;
    }

    /** The objects of a collection. */
    public synchronized List<JSONObject> get(String collection) {
        return new ArrayList<>(collections.getOrDefault(collection, new ArrayList<>()));
    }

    /** For a run: java -cp target/classes:... server.beacons.BeaconApiServer [port] */
    public static void main(String[] args) throws IOException {
        BeaconApiServer s = new BeaconApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("beacon API on " + s.getBaseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String collection = path.replaceAll("/+$", "");
            if (collection.isEmpty() || collection.contains("/")) {
                status = 404;
                body = "{\"detail\":\"Not found.\"}";
            } else if ("POST".equals(exchange.getRequestMethod())) {
                status = 201;
                body = add(collection, new JSONObject(read(exchange.getRequestBody()))).toString();
            } else if ("GET".equals(exchange.getRequestMethod())) {
                status = 200;
                body = list(collection, query(exchange.getRequestURI().getRawQuery())).toString();
            } else {
                status = 405;
                body = "{\"detail\":\"Method not allowed.\"}";
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"detail\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject list(String collection, Map<String, String> query) throws JSONException {
        String organization = query.get("organization");
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject item : get(collection)) {
            if (organization == null || "ALL".equals(organization)
                    || organization.equals(String.valueOf(item.opt("organization")))) {
                matching.add(item);
            }
        }
        JSONArray results = new JSONArray();
        for (JSONObject item : matching) {
            results.put(item);
        }
        JSONObject response = new JSONObject();
        response.put("count", matching.size());
        response.put("next", JSONObject.NULL);
        response.put("previous", JSONObject.NULL);
        response.put("results", results);
        return response;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
