package com.renrirel.knownuggetssdk.utils;

/**
 * The SDK's diagnostic log; lines go to Logger under the tag "AppLog".
 */
public class AppLog {

    public static void log(String message) {
        Logger.logDebug("AppLog", message);
    }
}
