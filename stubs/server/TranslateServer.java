// Stand-in for the Google Translate v2 REST endpoint that the SDK's Translator calls
// (GET <url>?key=<key>&q=<text>&target=<lang>). A small HTTP server on 127.0.0.1, built on the
// JDK's com.sun.net.httpserver. No translation engine is rebuilt: each target language has a
// glossary of words (given when the server starts), and a text is translated word by word, a word
// with no entry kept as it is, the case of a capitalised word kept. The answer has the API's
// shape, {"data":{"translations":[{"translatedText":...}]}}, its text HTML-escaped as the API
// sends it; a request without a key, without text or for a language with no glossary gets the
// API's error shape, {"error":{"code":400,"message":...}}, with status 400.
// The SDK is pointed at it by the system property knownuggets.translate.url.
// Run alone: java -cp target/classes:<gson jar> server.TranslateServer <port> <glossary.json>
// where glossary.json is {"fr":{"hello":"bonjour",...},...}
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TranslateServer implements AutoCloseable {

    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final HttpServer server;
    private final Map<String, Map<String, String>> glossaries = new HashMap<>();

    /** Starts on 127.0.0.1 with a glossary per language (lower-case words); port 0 takes a free one. */
    public TranslateServer(int port, Map<String, Map<String, String>> glossaries) throws IOException {
        for (Map.Entry<String, Map<String, String>> language : glossaries.entrySet()) {
            Map<String, String> words = new HashMap<>();
            for (Map.Entry<String, String> word : language.getValue().entrySet()) {
                words.put(word.getKey().toLowerCase(Locale.ROOT), word.getValue());
            }
            this.glossaries.put(language.getKey(), words);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/language/translate/v2", this::handle);
        server.start();
    }

    /** The value of knownuggets.translate.url for this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/language/translate/v2";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String key = query.get("key");
        String text = query.get("q");
        Map<String, String> glossary = glossaries.get(query.get("target"));
        if (key == null || key.isEmpty()) {
            error(exchange, "API key not valid. Please pass a valid API key.");
        } else if (text == null) {
            error(exchange, "Required Text");
        } else if (glossary == null) {
            error(exchange, "Invalid Value");
        } else {
            JsonObject translation = new JsonObject();
            translation.addProperty("translatedText", escape(translate(text, glossary)));
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject data = new JsonObject();
            data.add("translations", translations);
            JsonObject body = new JsonObject();
            body.add("data", data);
            reply(exchange, 200, body.toString());
        }
    }

    private static String translate(String text, Map<String, String> glossary) {
        Matcher m = WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String word = m.group();
            String translated = glossary.get(word.toLowerCase(Locale.ROOT));
            if (translated == null) {
                translated = word;
            } else if (Character.isUpperCase(word.charAt(0)) && !translated.isEmpty()) {
                translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(translated));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", 400);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        reply(exchange, 400, body.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> glossaries;
        try (Reader in = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            glossaries = new Gson().fromJson(in, new TypeToken<Map<String, Map<String, String>>>() { }.getType());
        }
        TranslateServer server = new TranslateServer(Integer.parseInt(args[0]), glossaries);
        System.out.println("Translate server at " + server.url());
    }
}
