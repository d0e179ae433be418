package com.zensadex.beaconstac.util;

import android.util.Log;

/**
 * Logging utility class
 */

public abstract class Logger {

    /**
     * Always logs at error level under the fixed tag; no flag is checked.
     */
    public static void logError(String message) {
        Log.e("Beaconstac ERROR", message);
    }
}
