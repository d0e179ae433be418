/*
 * Static wrappers over android.util.Log with fixed tags; error(message) forwards to logError and
 * so logs under the same error tag, while error(tag, message) uses the caller's tag.
 */
package com.zensadex.beaconstac.util;

import android.util.Log;

/**
 * Logging utility class
 */

public abstract class Logger {

    public static void logError(String message) {
        Log.e("Beaconstac ERROR", message);
    }

    public static void debug(String message) {
        Log.d("Beaconstac", message);
    }

    public static void info(String message) {
        Log.i("Beaconstac", message);
    }

    public static void error(String message) {
        logError(message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
