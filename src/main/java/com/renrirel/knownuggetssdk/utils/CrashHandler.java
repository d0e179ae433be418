/*
 * Turns an uncaught exception into a plain-text crash report and hands it to ErrorActivity before
 * ending the process. The report holds the stack trace, the exception message, the thread name,
 * device fields from Build and firmware version fields, in that order. uncaughtException only runs
 * once the handler is installed, for example through Thread.setDefaultUncaughtExceptionHandler.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.renrirel.knownuggetssdk.activities.ErrorActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Context for the ErrorActivity intent; the handler keeps a reference to it for its whole
     * life.
     */
    private Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // The trace is printed into an in-memory StringWriter so it can be embedded in the report
        // as text.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();

        stacktrace = "CAUSE OF ERROR :\n\n" + stacktrace + "\n\nEXCEPTION MESSAGE :\n\n" + e.getMessage() + "\n\nTHREAD :\n\n" + t.getName();
        stacktrace += "\n\nDEVICE INFORMATION :\n\n" +
                "Brand: " + Build.BRAND + '\n' +
                "Device: " + Build.DEVICE + '\n' +
                "Model: " + Build.MODEL + "" + Build.ID + '\n' +
                "Product: " + Build.PRODUCT;

        stacktrace += "\n\n\nFIRMWARE :\n\n" +
                "SDK: " + Build.VERSION.SDK_INT + '\n' +
                "Release: " + Build.VERSION.RELEASE + '\n' +
                "Incremental: " + Build.VERSION.INCREMENTAL + '\n';

        // The report travels as the "error" string extra, so the receiving screen reads it under
        // that key.
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra("error", stacktrace);
        activity.startActivity(intent);
        // The activity is started before the process is killed; with the order reversed the report
        // screen would never be requested.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
