package com.renrirel.knownuggetssdk.utils;

/**
 * Diagnostic log lines, tagged with the name of the log they belong to; they go to Logger.
 */
public class LogStub {

    public static void log(String message, String fileName) {
        Logger.logDebug(Logger.truncateTag(fileName == null ? "LogStub" : fileName), message);
    }
}
