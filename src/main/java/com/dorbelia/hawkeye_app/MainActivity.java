/*
 * Hosts Flutter and records in "HawkeyeSP" preferences whether the activity is paused. On creation
 * it connects the notification channel and the plugins, and it re-checks overlay permission when
 * request 1010 returns. MyFirebaseMessagingService reads the stored flag to choose between
 * full-screen and ordinary notifications.
 */
package com.dorbelia.hawkeye_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends CustomFlutterActivity {

    /**
     * apply writes asynchronously; true is stored on pause and false on resume.
     */
    public void setBackgroundState(Boolean isBackground) {
        SharedPreferences prefs = getSharedPreferences("HawkeyeSP", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isBackground", isBackground);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "" + requestCode);
        if (requestCode == 1010) {
            FirebaseHelperPlugin.checkOverlayPermission(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseHelperPlugin.createNotificationChannel(this, false);
        // Plugins are registered after super.onCreate, once the delegate has set up the Flutter
        // view, and FirebaseHelperPlugin is attached after them.
        GeneratedPluginRegistrant.registerWith(this);
        FirebaseHelperPlugin.attach(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        setBackgroundState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundState(false);
    }
}
