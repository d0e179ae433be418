/*
 * Reads and writes single string values in a private shared-preferences file chosen by name.
 * putString uses apply, so the write reaches disk in the background, while later reads in this
 * process already see the new value.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

/**
 * Plain strings in named shared preferences.
 */
public class PrefUtils {

    public static String getString(Context context, String prefsName, String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
