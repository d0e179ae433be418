// Stand-in for Google's reverse geocoding API (a server that can't be had), a small HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver). It knows the places POSTed to /places as
// {"address": "...", "lat": 12.9, "lng": 77.6}, and answers
// GET /maps/api/geocode/json?latlng=<lat>,<lng>&key=<key> as the API does: {"status": "OK",
// "results": [{"formatted_address": <address of the nearest known place>}]}, or "ZERO_RESULTS"
// with no results before any place is known. ReverseGeocodeTask is pointed at it with the system
// property geocode.url = http://127.0.0.1:<port>/maps/api/geocode/json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GeocodeServer {

    private final HttpServer server;
    private final List<double[]> points = new ArrayList<>();
    private final List<String> addresses = new ArrayList<>();

    private GeocodeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/places", this::place);
        server.createContext("/maps/api/geocode/json", this::geocode);
        server.start();
    }

    /** Starts a server on the port (0 for a free one). */
    public static GeocodeServer start(int port) throws IOException {
        return new GeocodeServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give ReverseGeocodeTask in the geocode.url property. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/maps/api/geocode/json";
    }

    public synchronized void addPlace(String address, double lat, double lng) {
        points.add(new double[]{lat, lng});
        addresses.add(address);
    }

    public void stop() {
        server.stop(0);
    }

    private void place(HttpExchange exchange) throws IOException {
        JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        addPlace(body.get("address").getAsString(), body.get("lat").getAsDouble(), body.get("lng").getAsDouble());
        reply(exchange, 200, "{}");
    }

    private void geocode(HttpExchange exchange) throws IOException {
        String latLng = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("latlng=")) latLng = pair.substring(7);
        }
        String[] parts = latLng == null ? new String[0] : latLng.split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        List<Map<String, Object>> results = new ArrayList<>();
        String nearest = nearest(lat, lng);
        if (nearest != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("formatted_address", nearest);
            results.add(result);
        }
        answer.put("status", nearest != null ? "OK" : "ZERO_RESULTS");
        answer.put("results", results);
        reply(exchange, 200, new Gson().toJson(answer));
    }

    /** The known place closest to the point on the globe (haversine distance). */
    private synchronized String nearest(double lat, double lng) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double dLat = Math.toRadians(points.get(i)[0] - lat);
            double dLng = Math.toRadians(points.get(i)[1] - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(points.get(i)[0])) * Math.pow(Math.sin(dLng / 2), 2);
            double distance = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = addresses.get(i);
            }
        }
        return best;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java -cp target/classes server.GeocodeServer PORT */
    public static void main(String[] args) throws IOException {
        GeocodeServer server = start(Integer.parseInt(args[0]));
        System.out.println("Geocoding API on " + server.url());
    }
}
