/*
 * Bridges the Flutter channel "com.hawkeye.firebasehelper" to native Android work: fetching the
 * Firebase token and passing it to CleverTap, asking for the draw-over-other-apps permission,
 * starting and stopping the polling ForegroundService along with its PullNotificationWorker chain,
 * and storing a task id. attach must run first, because it stores the activity that the channel
 * handlers use. The permission request spans calls: onMethodCall keeps the unanswered result in
 * pendingResult and shows a dialog that opens a settings screen with request code 1010.
 * checkOverlayPermission later answers that stored result.
 */
package com.dorbelia.hawkeye_app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.dorbelia.hawkeye_app.worker.PullNotificationWorker;
import com.google.firebase.iid.FirebaseInstanceId;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class FirebaseHelperPlugin implements MethodChannel.MethodCallHandler {

    public static MethodChannel channel;
    /**
     * Static and shared by all calls; it holds the most recently attached activity, which is used
     * for settings screens, services, preferences and dialogs.
     */
    private static Activity activity;
    /**
     * Holds the result of an isPermDisplayOverOtherApp call that is left open while the user is in
     * settings; it is set there and never reset to null in this class.
     */
    private static MethodChannel.Result pendingResult;

    /**
     * Registers the high-importance channel hawkeye_notification_channel_id and returns the
     * manager. Below API 26 channels do not exist, so it only returns the manager. Android keeps
     * the sound of a channel that already exists, so a later call with a different customSound
     * does not change that channel.
     */
    public static NotificationManager createNotificationChannel(Context context, Boolean customSound) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "my_channel";
            // With customSound true, the channel plays res/raw/soundtone_notification from this
            // package; otherwise it plays the system default notification tone.
            String soundResourceUriString = "android.resource://"
                    + context.getPackageName()
                    + "/raw/soundtone_notification";
            Uri soundUri = Uri.parse(soundResourceUriString);
            Log.d("SOUND_URI", soundUri + "");
            // No initial delay, then 500 ms of vibration.
            long[] vibrationPattern = {0, 500};
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("hawkeye_notification_channel_id", name, importance);
            channel.setSound(customSound ? soundUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
            channel.setVibrationPattern(vibrationPattern);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;
    }

    /**
     * Answers the pending permission request with true once the overlay permission is granted, or
     * at once below API 23, where no grant is needed. It returns without doing anything when no
     * request is pending.
     */
    public static void checkOverlayPermission(Context context) {
        try {
            if (pendingResult == null) {
                return;
            }

            // On API 23+, if the permission is still missing, the dialog is shown again and the
            // result stays unanswered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    showOverlayPermissionDialog();
                    return;
                }

                pendingResult.success(true);
                return;
            }
            pendingResult.success(true);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the channel on the activity's Flutter view and stores the activity; it must be
     * called before any channel method is handled.
     */
    static public void attach(CustomFlutterActivity act) {
        channel = new MethodChannel(act.getFlutterView(), "com.hawkeye.firebasehelper");
        channel.setMethodCallHandler(new FirebaseHelperPlugin());
        activity = act;
    }

    public static void saveTaskId(String taskId) {
        // Needs attach to have set activity; commit writes synchronously, so the id is stored by
        // the time this method returns.
        SharedPreferences preferences = activity.getSharedPreferences("HawkeyeSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("taskId", taskId);
        editor.commit();
    }

    /**
     * Only a device whose manufacturer is xiaomi can return true; MIUI is then detected by any one
     * of three properties in the system build.prop.
     */
    private static boolean isXiaomiMiui() {
        if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return false;
        }

        try {
            final Properties prop = new Properties();
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            return prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // If build.prop cannot be read, a Xiaomi device is still treated as MIUI.
        return true;
    }

    /**
     * Compares each running service's class name with ForegroundService and returns true on the
     * first match.
     */
    private static boolean isForegroundServiceRunning() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ForegroundService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries settings screens in order and stops at the first one that starts, always with request
     * code 1010. On MIUI it tries PermissionsEditorActivity, then AppPermissionsEditorActivity,
     * then the app details page. On other devices it opens the overlay permission screen if some
     * activity resolves it, and otherwise the app details page.
     */
    private static void openPermissionSettings() {
        Intent intent;
        if (isXiaomiMiui()) {
            try {
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivityForResult(intent, 1010);
                return;
            } catch (Exception e) {
                try {
                    intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", activity.getPackageName());
                    activity.startActivityForResult(intent, 1010);
                    return;
                } catch (Exception ignored) {
                    // Only this details intent reaches the lines below, because both MIUI editor
                    // attempts return once they start.
                    intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                }
            }

            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 1010);
            return;
        }

        intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));

        // Without this check, a device that has no overlay settings screen would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 1010);
            return;
        }

        intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 1010);
    }

    /**
     * The dialog is not cancelable and has only the settings button, so the only way to close it
     * is to go to settings.
     */
    private static void showOverlayPermissionDialog() {
        new AlertDialog.Builder(activity, R.style.Dialog_Theme)
                .setTitle(R.string.action_required)
                .setMessage(R.string.overlay_permission)
                .setCancelable(false)
                .setPositiveButton(R.string.navigate_to_settings, (dialog, which) -> openPermissionSettings())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Dispatches on the trimmed method name, and unknown names get notImplemented. Each branch
     * answers its result once, except isPermDisplayOverOtherApp, which may leave the answer to
     * checkOverlayPermission.
     */
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        switch (call.method.trim()) {
            case "getToken":
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(task -> {
                            String token = null;
                            if (task.isSuccessful()) {
                                token = task.getResult().getToken();
                                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(activity.getApplicationContext());
                                cleverTap.pushFcmRegistrationId(token, true);
                            }
                            result.success(token);
                        });
                break;
            case "isPermDisplayOverOtherApp":
                // Below API 23 the permission is granted at install, so the call answers true at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                    pendingResult = result;
                    showOverlayPermissionDialog();
                    return;
                }

                result.success(true);
                break;
            case "pullNotification":
                try {
                    // If sheduler_interval or agent_id is missing, unboxing throws a
                    // NullPointerException, and the catch below reports it as a channel error.
                    int pullNotificationSchedulerInterval = call.argument("sheduler_interval");
                    Intent intent = new Intent(activity, ForegroundService.class);
                    intent.putExtra("agent_id", call.<Integer>argument("agent_id").intValue());
                    intent.putExtra("base_url", call.<String>argument("base_url"));
                    intent.putExtra("token", call.<String>argument("token"));
                    intent.putExtra("sheduler_interval", pullNotificationSchedulerInterval);
                    ContextCompat.startForegroundService(activity, intent);
                    // The worker's first run, with the same keys; each run queues the next one.
                    WorkManager.getInstance(activity).enqueue(new OneTimeWorkRequest.Builder(PullNotificationWorker.class)
                            .setInputData(new Data.Builder()
                                    .putInt("agent_id", intent.getIntExtra("agent_id", -1))
                                    .putString("base_url", intent.getStringExtra("base_url"))
                                    .putString("token", intent.getStringExtra("token"))
                                    .putInt("sheduler_interval", pullNotificationSchedulerInterval)
                                    .build())
                            .addTag("PERIODIC_NOTIFY_PULL")
                            .build());
                    result.success(null);
                    return;
                } catch (Exception x) {
                    // The exception message becomes the error code and its toString becomes the
                    // error message.
                    result.error(x.getMessage(), x.toString(), null);
                }
                break;
            case "stopPullNotificationService":
                try {
                    // Stops the service only when it is running; any failure is logged and the
                    // call still answers success.
                    if (isForegroundServiceRunning()) {
                        Intent intent = new Intent(activity.getBaseContext(), ForegroundService.class);
                        intent.setAction("stop");
                        activity.stopService(intent);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
                result.success(null);
                break;
            case "saveTaskId":
                String taskId = call.argument("task_id");
                saveTaskId(taskId);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
}
