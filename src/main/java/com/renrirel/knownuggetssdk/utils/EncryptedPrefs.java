/*
 * Stores values in named SharedPreferences files under the Base64 form of each key, with string
 * values passed through AesCipher.encrypt and booleans stored as they are. The getters read the
 * encoded key first and, when it yields nothing usable, read the plain key instead, so entries
 * written under unencoded keys can still be read. Each call opens its file in private mode by
 * itself, and no state is kept between calls.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptedPrefs extends AesCipher {

    // Reads the encoded key first and falls back to the plain key when nothing is stored there
    public static Long getLong(Context context, String prefsFile, String key, Long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        Long value = settings.getLong(AesCipher.encodeBase64(key.getBytes()), defaultValue);
        // A stored 0 counts as nothing stored. For example, a 0 under the encoded key returns
        // whatever the plain key holds, or defaultValue if the plain key is also unset.
        return (value!=0) ? settings.getLong(AesCipher.encodeBase64(key.getBytes()), defaultValue) : settings.getLong(key, defaultValue);
    }
    public static void clearProject(Context context, String projectId){
        SharedPreferences settings = context.getSharedPreferences("checkInProject", Context.MODE_PRIVATE);
        // The two removals use separate editors, each applied on its own, and the project id key
        // is Base64-encoded the same way the writers encode keys.
        settings.edit().remove("project").apply();
        settings.edit().remove(AesCipher.encodeBase64(projectId.getBytes())).apply();
    }
    public static void putString(Context context, String prefsFile, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit();
        editor.putString(AesCipher.encodeBase64(key.getBytes()), AesCipher.encrypt(value));
        editor.apply();
    }

    public static boolean getBoolean(Context context, String prefsFile, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // Only a true under the encoded key is returned from that key. A stored false, or a
        // missing entry with defaultValue false, falls through to the plain key.
        return settings.getBoolean(AesCipher.encodeBase64(key.getBytes()), defaultValue) ? settings.getBoolean(AesCipher.encodeBase64(key.getBytes()), defaultValue) : settings.getBoolean(key, defaultValue);
    }


    public static String getString(Context context, String prefsFile, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        String value =  settings.getString(AesCipher.encodeBase64(key.getBytes()), defaultValue);
        // A missing or empty encoded entry sends the read to the plain key, whose value is
        // returned as stored, without decryption.
        if (value == null || value.isEmpty()){
            return settings.getString(key, defaultValue);
        }
        String string = AesCipher.decrypt(settings.getString(AesCipher.encodeBase64(key.getBytes()), defaultValue));
        return (string == null || string.isEmpty()) ? defaultValue : string;
    }

    public static void putBoolean(Context context, String prefsFile, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit();
        editor.putBoolean(AesCipher.encodeBase64(key.getBytes()), value);
        editor.apply();
    }
}
