/*
 * Handles the runtime permissions for the SDK's screens. The static checks ask ContextCompat
 * whether a permission is held and never prompt the user. A PermissionDialogHelper is built with
 * the builder, which chooses any of four permissions. showPermissionAlertDialog explains the
 * request and, when the user presses OK, asks the system for the chosen permissions with a request
 * code that the activity receives in its permission result. alertUserForPermission is the
 * follow-up after a denial and sends the user to the app's system settings.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the SDK's screens: checks, the dialog that explains a request before
 * the system asks, and the alert after a denial that leads to the app's settings.
 */
public class PermissionDialogHelper {

    /**
     * The request codes of the permission requests (NuggetActivity answers 1234 to 1239).
     */
    public interface PermissionConstants {
    }

    /**
     * Which permissions this helper requests; they are copied from the builder and cannot change
     * after build.
     */
    private final boolean camera;
    private final boolean storage;
    private final boolean audio;
    private final boolean location;

    /**
     * Private, so a helper can only be made through PermissionDialogBuilder.build.
     */
    private PermissionDialogHelper(PermissionDialogBuilder builder) {
        this.camera = builder.camera;
        this.storage = builder.storage;
        this.audio = builder.audio;
        this.location = builder.location;
    }

    public static boolean checkCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean checkStoragePermission(Context context) {
        // The storage check tests the write permission only.
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkAudioPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True only for PERMISSION_GRANTED; checking never shows a prompt.
     */
    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tells the user that the request was denied and offers the app's settings.
     */
    public static void alertUserForPermission(final Activity activity, int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(StringResources.insufficient_permissions)
                .setMessage(StringResources.permission_denied_explanation)
                .setPositiveButton(StringResources.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details screen for this app's package, where the user
                        // can grant the permission by hand.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(StringResources.cancel, null)
                .show();
    }

    /**
     * Explains the request with the message; OK asks the system for the permissions chosen in
     * the builder (request code 1234 for the camera, 1235 for storage, 1236 for audio, 1237 for
     * the location, 1238 for two or more of them).
     */
    public void showPermissionAlertDialog(final Context context, String message) {
        // The permissions are added in a fixed order: camera, storage, audio, location.
        final List<String> permissions = new ArrayList<>();
        if (camera) permissions.add(Manifest.permission.CAMERA);
        if (storage) permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (audio) permissions.add(Manifest.permission.RECORD_AUDIO);
        if (location) permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Two or more permissions give 1238; a single one gives its own code. For example, camera
        // and audio give 1238, and audio alone gives 1236. With none chosen the chain falls
        // through to 1237, but the empty list means OK requests nothing.
        final int requestCode = permissions.size() > 1 ? 1238 : camera ? 1234 : storage ? 1235 : audio ? 1236 : 1237;
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request needs an Activity; with any other context, OK only closes
                        // the dialog.
                        if (context instanceof Activity && !permissions.isEmpty()) {
                            // The activity's onRequestPermissionsResult receives the answer with
                            // this requestCode.
                            ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[0]), requestCode);
                        }
                    }
                })
                .setNegativeButton(StringResources.cancel, null)
                .show();
    }

    public static class PermissionDialogBuilder {
        /**
         * Every flag is false until a with method sets it, so a permission that is never set is
         * not requested.
         */
        private boolean camera;
        private boolean storage;
        private boolean audio;
        private boolean location;

        public PermissionDialogBuilder(Context context) {
        }

        public PermissionDialogBuilder withCamera(boolean camera) {
            this.camera = camera;
            return this;
        }

        public PermissionDialogBuilder withStorage(boolean storage) {
            this.storage = storage;
            return this;
        }

        public PermissionDialogBuilder withAudio(boolean audio) {
            this.audio = audio;
            return this;
        }

        public PermissionDialogBuilder withLocation(boolean location) {
            this.location = location;
            return this;
        }

        /**
         * The helper copies the flags at this point, so later changes to the builder do not affect
         * it.
         */
        public PermissionDialogHelper build() {
            return new PermissionDialogHelper(this);
        }
    }
}
