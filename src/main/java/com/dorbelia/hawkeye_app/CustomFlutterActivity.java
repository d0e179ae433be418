/*
 * Hosts a Flutter view inside an AppCompatActivity by handing lifecycle callbacks, plugin registry
 * queries and view lookup to one FlutterActivityDelegate. The delegate is created with this
 * activity as both its host and its view factory. It is then reached through three interface-typed
 * fields, one for each concern. On the way up (create, start, resume) the framework's super method
 * runs before the delegate; on stop and destroy the delegate is told first. Back presses and
 * activity results reach the framework only when the delegate reports it did not handle them.
 */
package com.dorbelia.hawkeye_app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.app.FlutterActivityDelegate;
import io.flutter.app.FlutterActivityEvents;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

public class CustomFlutterActivity extends AppCompatActivity implements FlutterView.Provider, PluginRegistry, FlutterActivityDelegate.ViewFactory, LifecycleOwner {
    /**
     * The delegate receives this activity twice: as the host activity, and as the ViewFactory
     * whose createFlutterView and createFlutterNativeView it calls.
     */
    private final FlutterActivityDelegate delegate = new FlutterActivityDelegate(this, this);
    private final FlutterActivityEvents events;
    private final FlutterView.Provider viewProvider;
    private final PluginRegistry pluginRegistry;

    /**
     * All three fields point to the same delegate object, each typed as the interface its
     * forwarding methods need.
     */
    public CustomFlutterActivity() {
        this.events = this.delegate;
        this.viewProvider = this.delegate;
        this.pluginRegistry = this.delegate;
    }

    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    public final boolean hasPlugin(String key) {
        return this.pluginRegistry.hasPlugin(key);
    }

    public final <T> T valuePublishedByPlugin(String pluginKey) {
        return this.pluginRegistry.valuePublishedByPlugin(pluginKey);
    }

    public final PluginRegistry.Registrar registrarFor(String pluginKey) {
        return this.pluginRegistry.registrarFor(pluginKey);
    }

    public FlutterView getFlutterView() {
        return this.viewProvider.getFlutterView();
    }

    /**
     * Returning null supplies no native view from here, so the delegate decides what to create.
     */
    public FlutterNativeView createFlutterNativeView() {
        return null;
    }

    /**
     * Returning false asks the delegate not to keep the native view beyond this activity.
     */
    public boolean retainFlutterNativeView() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.events.onCreate(savedInstanceState);
    }

    protected void onStart() {
        super.onStart();
        this.events.onStart();
    }

    protected void onResume() {
        super.onResume();
        this.events.onResume();
    }

    protected void onPostResume() {
        super.onPostResume();
        this.events.onPostResume();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.events.onNewIntent(intent);
    }

    protected void onPause() {
        super.onPause();
        this.events.onPause();
    }

    /**
     * The order is the reverse of the start-side callbacks: Flutter is stopped before the
     * framework's own onStop runs.
     */
    protected void onStop() {
        this.events.onStop();
        super.onStop();
    }

    protected void onDestroy() {
        this.events.onDestroy();
        super.onDestroy();
    }

    /**
     * super.onBackPressed runs only when the delegate returns false, for example when Flutter did
     * not consume the press, so the activity then handles it by default.
     */
    public void onBackPressed() {
        if (!this.events.onBackPressed()) {
            super.onBackPressed();
        }

    }

    /**
     * The framework's handling runs only for results the delegate reports as not consumed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.events.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Permission results go only to the delegate; super is not called here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.events.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onUserLeaveHint() {
        this.events.onUserLeaveHint();
    }

    public void onTrimMemory(int level) {
        this.events.onTrimMemory(level);
    }

    public void onLowMemory() {
        this.events.onLowMemory();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.events.onConfigurationChanged(newConfig);
    }

    /**
     * Returning null leaves creation of the FlutterView to the delegate.
     */
    public FlutterView createFlutterView(Context context) {
        return null;
    }
}
