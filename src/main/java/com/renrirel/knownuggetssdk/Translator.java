/*
 * Sends one GET request to the translate endpoint and reads the whole response body, taking the
 * error stream for any status other than 200. It then parses the body as JSON with Gson. Only a
 * JSON object without an "error" field gives a result: the first translation's translatedText,
 * with HTML entities decoded by Html.fromHtml. Any other body, or any exception, gives null. The
 * reader and the connection are closed in the finally block either way.
 */
package com.renrirel.knownuggetssdk;

import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import java.net.HttpURLConnection;

/**
 * Thin client for the Google Translate v2 REST endpoint. The system property
 * knownuggets.translate.url names another endpoint of the same API (a replacement on this
 * machine).
 */
public class Translator {

    static final String DEFAULT_URL = "https://www.googleapis.com/language/translate/v2";


    public String translate(String key, String sourceText, String sourceLanguage, String destiationLanguage){

        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader input = null;
        try{
                 // Only the text is URL-encoded, while key and target are appended exactly as
                 // given. sourceLanguage is never added to the query.
                 String urlStr = System.getProperty("knownuggets.translate.url", DEFAULT_URL) + "?key=" + key +
                        "&q=" + URLEncoder.encode(sourceText, "UTF-8") +
                        "&target=" + destiationLanguage ;
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                InputStream in;
                // For error statuses getInputStream throws, so reading the error stream lets the
                // JSON error body be parsed below.
                if (conn.getResponseCode() == 200) {
                    in = conn.getInputStream();
                } else {
                    in =  conn.getErrorStream();
                }
                input = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = input.readLine()) != null) {
                    // Lines are concatenated without separators, which the JSON parser tolerates.
                    result.append(line);
                }

                com.google.gson.JsonElement jsonTree = new com.google.gson.JsonParser().parse(result.toString());
                if (jsonTree.isJsonObject()) {
                    com.google.gson.JsonObject jsonObject = jsonTree.getAsJsonObject();
                    if (jsonObject.get("error") == null) {
                        // For a body {"data":{"translations":[{"translatedText":"caf&eacute;"}]}}
                        // this returns "café", and any later translations are ignored.
                        return Html.fromHtml(jsonObject.get("data").getAsJsonObject().get("translations").getAsJsonArray().get(0).getAsJsonObject().get("translatedText").getAsString()).toString();
                    }
                }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached when the body parses but is not a JSON object, or when it contains an "error"
        // field.
        return null;
    }
}
