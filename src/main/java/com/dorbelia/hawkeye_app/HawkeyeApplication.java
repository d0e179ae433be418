/*
 * Registers CleverTap's activity lifecycle callbacks, runs the base application setup and starts
 * Flutter initialisation; createIntent points to MainActivity.
 */
package com.dorbelia.hawkeye_app;

import android.content.Context;
import android.content.Intent;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.weldevel.app.CoreApplication;

import io.flutter.view.FlutterMain;

public class HawkeyeApplication extends CoreApplication {

    @Override
    public void onCreate() {
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        FlutterMain.startInitialization(this);
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(this, MainActivity.class);
    }
}
