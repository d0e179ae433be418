package com.renrirel.knownuggetssdk.intentService;

import android.app.IntentService;
import android.content.Intent;

import com.renrirel.knownuggetssdk.utils.Logger;

/**
 * Writes the SDK's log messages ("message", with the caller's "tag" and the signed-in
 * "identifier") to the device log off the main thread.
 */
public class LoggerService extends IntentService {

    public LoggerService() {
        super("LoggerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.logDebug(intent.getStringExtra("tag"), intent.getStringExtra("identifier") + " " + intent.getStringExtra("message"));
    }
}
