/*
 * Provides typed lookups on a loosely typed HashMap<String, Object>. Each getter checks that the
 * map is non-null and that the value under the key is present and of the expected type. If any
 * check fails it returns a default: false, 0, an empty string, or null for lists and nested maps.
 * A short toast helper sits alongside the getters.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MapUtils {

    /**
     * A stored false, a missing key and a value of another type all give false, so a caller cannot
     * tell these cases apart.
     */
    public static boolean getBooleanFromMap(HashMap<String, Object> map, String variable) {
        return ((map != null) &&
                (map.get(variable) != null) &&
                (map.get(variable) instanceof Boolean) &&
                (Boolean) map.get(variable));
    }
    /**
     * Only a Long value matches, so an Integer or Double stored under the key yields 0L.
     */
    public static Long getIntFromMap(HashMap<String, Object> map, String variable) {
        return ((map != null) &&
                (map.get(variable) != null) &&
                (map.get(variable) instanceof Long) ) ? (Long) map.get(variable) : 0L;
    }
    public static String getStringFromMap(HashMap<String, Object> map, String variable) {
        return ((map != null) &&
                (map.get(variable) != null) &&
                (map.get(variable) instanceof String) ) ? (String) map.get(variable) : "";
    }    public long getLongFromMap(HashMap<String, Object> map, String variable) {
        return ((map != null) &&
                (map.get(variable) != null) &&
                (map.get(variable) instanceof Long) ) ? (Long) map.get(variable) : 0;
    }

    /**
     * Any ArrayList matches whatever its element type, because the unchecked cast does not inspect
     * the elements.
     */
    public static ArrayList<String> getStringArrayfromMap(HashMap<String, Object> map, String variable) {
        return ((map != null) &&
                (map.get(variable) != null) &&
                (map.get(variable) instanceof ArrayList )) ? (ArrayList) map.get(variable) : null;
    }

    public static HashMap<String, Object> getHashMapfromMap(HashMap<String, Object> map, String variable){
        return ((map != null) &&
                (map.get(variable) != null) &&
                (map.get(variable) instanceof HashMap)) ? (HashMap) map.get(variable) : null;
    }
    public void showToast(Context context, String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }
}
