/*
 * Each method opens a SharedPreferences file by name on every call and reads or writes a single
 * key. Writes use commit, which stores the change synchronously on the calling thread and returns
 * whether it succeeded. Reading a key through a getter of another type throws ClassCastException,
 * and getIntOrMigrate is the only method that catches this, turning a stored long into an int.
 */
package com.zensadex.beaconstac.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to three preference files, all opened with MODE_PRIVATE: BeaconstacSDK,
 * facts.dictionary and beaconstac.facts. Each getter reads only its own file, so a key must be
 * read from the file it was written to.
 */
public class PrefsStore {

    /**
     * Reads BeaconstacSDK only; a key that is absent there gives defValue, even if another file
     * holds it.
     */
    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        return pref.getFloat(key, defValue);
    }

    /**
     * Dictionary ints and longs come from facts.dictionary, the file written by putDictionaryInt
     * and putDictionaryLong.
     */
    public static int getDictionaryInt(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences("facts.dictionary", Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static long getDictionaryLong(Context context, String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences("facts.dictionary", Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    /**
     * SyncRequest reads developer_token through this, from BeaconstacSDK.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * Booleans are the only type kept in beaconstac.facts, matching putBoolean; SyncRequest keeps
     * its DataPresent flag here.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences("beaconstac.facts", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    /**
     * Reads an int value. If the key holds a long instead, the value is read as long
     * and stored back as int.
     *
     * @param context Context
     * @param key String
     * @param defValue int
     * @return int
     */
    public static int getIntOrMigrate(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        int value;
        try {
            // A missing key just returns defValue; getInt throws ClassCastException only when the
            // stored value has another type.
            value = pref.getInt(key, defValue);
        } catch (ClassCastException e) {
            // The cast keeps the low 32 bits, so a stored 4294967297L (2^32 + 1) becomes 1. A
            // stored value that is not a long either, such as a String, makes getLong throw out of
            // this method.
            value  = (int) pref.getLong(key, defValue);
            // Writing the value back as an int replaces the long, so the next call takes the
            // getInt path; the result of the commit is not checked.
            putInt(context, key, value);
        }
        return value;
    }

    /**
     * SyncRequest.setUrl reads organization_id through this, with -1 as the default.
     */
    public static long getStoredLong(Context context, String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    /**
     * In every put method the parameter named defValue is the value that gets stored, not a
     * fallback.
     */
    public static boolean putFloat(Context context, String key, float defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, defValue);
        // commit blocks until the write finishes and returns false if it failed.
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, defValue);
        return editor.commit();
    }

    /**
     * Goes to beaconstac.facts, so only getBoolean sees it, not the BeaconstacSDK readers.
     */
    public static boolean putBoolean(Context context, String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences("beaconstac.facts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, defValue);
        return editor.commit();
    }

    /**
     * Reading this key later with getStoredLong would throw ClassCastException; getIntOrMigrate
     * handles the opposite case.
     */
    public static boolean putInt(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, defValue);
        return editor.commit();
    }

    /**
     * A long stored here under a key that is later read with getIntOrMigrate is converted to an
     * int on that read.
     */
    public static boolean putLong(Context context, String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences("BeaconstacSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, defValue);
        return editor.commit();
    }

    /**
     * Dictionary puts go to facts.dictionary, which getDictionaryInt and getDictionaryLong read back.
     */
    public static boolean putDictionaryString(Context context, String key, String defValue) {
        // getString reads BeaconstacSDK, so it does not see strings written here.
        SharedPreferences pref = context.getSharedPreferences("facts.dictionary", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, defValue);
        return editor.commit();
    }

    public static boolean putDictionaryInt(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences("facts.dictionary", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, defValue);
        return editor.commit();
    }

    public static boolean putDictionaryLong(Context context, String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences("facts.dictionary", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, defValue);
        return editor.commit();
    }
}
