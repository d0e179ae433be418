/*
 * Holds one SdkInitializer, created when the class loads, and returns it from startSdk after
 * passing the context with fixed arguments to a single call.
 */
package com.renrirel.knownuggetssdk.init;

import android.content.Context;

import java.io.IOException;

public class SdkInitializer {

    private static SdkInitializer instance;

    static {
        instance = new SdkInitializer();
    }

    public static SdkInitializer startSdk(Context context) {
        try {
            // keeps the IOException handler valid for the call below
            if (false) {
                throw (IOException) null;
            }
            // An IOException from this call is only printed; startSdk still returns the same
            // instance on every call.
            f.l.a.a.a(context, false, true, false, null, 0, "", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public void handleEvent(String event, Context context) {

    }
}
