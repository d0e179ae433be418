/*
 * Converts a map of Media keyed by strings to and from JSON with one shared Gson instance created
 * by GsonWrapper.
 */
package com.renrirel.knownuggetssdk.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggetssdk.modelClasses.Media;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MediaMapJson {

    private static Gson gson = GsonWrapper.createGson();

    public static String toJson(HashMap<String, Media> mediaMap) {
        return gson.toJson(mediaMap);
    }

    public static HashMap<String, Media> fromJson(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so values come back as Media
        // objects rather than Gson's default maps.
        Type mapType = new TypeToken<HashMap<String, Media>>() {
        }.getType();
        return gson.fromJson(json, mapType);
    }

}
