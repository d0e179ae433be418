package com.renrirel.knownuggetssdk.utils;

import com.google.gson.Gson;

/**
 * The one Gson of the SDK. getInstance, getGson and createGson all return it.
 */
public class GsonWrapper {

    private static Gson gson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static Gson getGson() {
        return getInstance();
    }

    public static Gson createGson() {
        return getInstance();
    }
}
