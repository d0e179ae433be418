/*
 * Static Android helpers that check permissions, read the theme's accent colour, test whether the
 * app is in the foreground and test connectivity, plus a flush of stored webhooks. sendStoredData
 * ties several together: only when isNetworkConnected holds, it merges each pending webhook's
 * headers with the app-wide values from BeaconStacApp. It then posts them as JSON through
 * SyncRequest to the webhook's token and clears the store. The other methods read only from the
 * given Context and keep no state.
 */
package com.zensadex.beaconstac.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

import com.zensadex.beaconstac.AppResources;
import com.zensadex.beaconstac.BeaconStacApp;
import com.zensadex.beaconstac.database.PendingWebhookStore;
import com.zensadex.beaconstac.models.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for common methods used by BeaconStac SDK
 */

public class AppUtils {

    public static boolean hasLocationPermission(Context context) {
        // Both fine and coarse location must be granted; either one alone gives false.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's accent attribute; getColor falls back to 0 (fully transparent) when
        // the attribute cannot be read.
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[] { AppResources.colorAccent});
        @ColorInt int color = typedArray.getColor(0, 0);
        // The TypedArray must be recycled once the colour is read into the local int.
        typedArray.recycle();
        return color;
    }

    // Returns false when one of the app's processes runs in the foreground
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The process scan runs only above KITKAT_WATCH (API 20); on API 20 and below the method
        // returns false, which reads as foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager != null ? activityManager.getRunningAppProcesses() : null;

            if (appProcesses != null) {
                final String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // Only a process at IMPORTANCE_FOREGROUND whose package list contains this
                    // package counts; any lower importance leaves the result true.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && Arrays.asList(appProcess.pkgList).contains(packageName)) {
                        return false;
                    }
                }
            }
            // Reached when no process matched or when the ActivityManager or its process list was
            // unavailable, so an unknown state counts as background.
            return true;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean status = false;
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            final NetworkInfo info = connMgr.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo gives null, which counts as
            // disconnected, as does a missing ConnectivityManager.
            status = info != null && info.isConnected();
        }
        return status;
    }

    public static void sendStoredData(Context context) {
        if (AppUtils.isNetworkConnected(context)) {
            // Offline, nothing is sent and the pending webhooks stay stored for a later call.
            HashMap<String, String> globalValues = BeaconStacApp.getInstance().getValues();
            ArrayList<Settings> objects = PendingWebhookStore.getInstance(context).getPendingWebhooks();
            for (int i = 0; i < objects.size(); ++i) {
                HashMap<String, String> values = objects.get(i).getHeaders();
                // putAll writes the global values into the map returned by getHeaders, so a key
                // present in both ends with the global value.
                values.putAll(globalValues);
                JSONObject jsonObject = new JSONObject();
                // A JSONException stops copying for this webhook only; the partly filled object is
                // still sent.
                try {
                    for (String key : values.keySet()) {
                        jsonObject.put(key, values.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // setRequestType must come before setUrl, because setUrl reads the type, and for
                // 67 it adds only page_size and no organization parameter.
                SyncRequest syncRequest = new SyncRequest(context);
                syncRequest.setRequestType(67);
                syncRequest.setHttpMethod("POST");
                // The webhook's token is used as the target URL; setUrl appends ?page_size=20 to
                // it.
                syncRequest.setUrl(objects.get(i).getToken());
                syncRequest.setBody(jsonObject);
                syncRequest.send();
            }
            // The store is cleared right after the loop, without waiting for any response, since
            // send only queues each request.
            PendingWebhookStore.getInstance(context).clearPendingWebhooks();
        }
    }
}
