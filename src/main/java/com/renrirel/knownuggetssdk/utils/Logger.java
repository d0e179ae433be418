/*
 * Gates debug and error logcat output behind a static flag and offers a helper that shortens tags.
 */
package com.renrirel.knownuggetssdk.utils;

import android.util.Log;

public class Logger {

    private static final int TAG_PREFIX_LENGTH = 3;
    /**
     * Starts false, so logDebug and logError write nothing until the flag is set to true.
     */
    private static boolean loggingEnabled;

    /**
     * Cuts tags longer than 23 - TAG_PREFIX_LENGTH characters.
     */
    public static String truncateTag(String tag){
        String wop = "";
        String tagCut = tag;
        // A tag longer than 20 characters is cut to its first 19; for example, a 25-character tag
        // keeps characters 0 to 18, and shorter tags pass unchanged.
        if(tagCut.length() > (23 - TAG_PREFIX_LENGTH)){
            wop += "";
            tagCut = tagCut.substring(0, (23 - TAG_PREFIX_LENGTH) - 1);
        }
        return wop + tagCut;
    }

    @SuppressWarnings("unused")
    public static void logDebug(String tag, String msg) {
        if(loggingEnabled){
            Log.d(tag, msg);
        }
    }

    @SuppressWarnings("unused")
    public static void logError(String tag, String msg) {
        if(loggingEnabled){
            Log.e(tag, msg);
        }
    }
}
