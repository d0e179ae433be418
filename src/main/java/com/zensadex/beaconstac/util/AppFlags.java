/*
 * Process-wide static switches and a limit that any code can read or write; setEnabled only
 * overwrites enabled.
 */
package com.zensadex.beaconstac.util;

/**
 * Contains various flags and controls
 */
public class AppFlags {
    public static boolean enabled = true;

    public static boolean verbose = true;

    public static int limit = 20;

    public static void setEnabled(boolean enabled) {
        AppFlags.enabled = enabled;
    }
}
