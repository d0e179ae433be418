// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig, not served): the values
// live in this process: the server's values, read at start from the JSON file
// ({"key": "value", ...}) that the system property firebase.remoteconfig.values names. There is
// no fetch: those count as activated.
package com.google.firebase.remoteconfig;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final String VALUES_PROPERTY = "firebase.remoteconfig.values";

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> server = new HashMap<>();

    private FirebaseRemoteConfig() {
        String file = System.getProperty(VALUES_PROPERTY);
        if (file != null && !file.isEmpty()) {
            try (Reader reader = new FileReader(file)) {
                for (Map.Entry<String, JsonElement> e : new Gson().fromJson(reader, JsonObject.class).entrySet()) {
                    server.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + VALUES_PROPERTY + " file " + file + ": " + e);
            }
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The server's value as a string; "" when the key has none. */
    public synchronized String getString(String key) {
        String value = server.get(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }
}
