/*
 * Decides whether location is turned on. From API 19 it reads the secure LOCATION_MODE setting and
 * counts any mode other than off, or an enabled network provider, as on. When that setting is
 * missing, and on older devices, the answer comes from the network provider alone.
 */
package com.renrirel.knownuggetssdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

public class LocationSettingsHelper {

    //Checks if location is enabled. The location mode setting is available from API 19
    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(final Context context) {
        if (isModernApi()) {

            try {
                // Short-circuit evaluation means the network provider is only queried when the
                // mode reads as off.
                return isLocationModeEnabled(context) || isNetworkProviderEnabled(context);
            } catch (Settings.SettingNotFoundException e) {
                return isNetworkProviderEnabled(context);
            }

        } else {
            return isNetworkProviderEnabled(context);
        }

    }

    private static boolean isModernApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isLocationModeEnabled(final Context context) throws Settings.SettingNotFoundException {
        int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    private static boolean isNetworkProviderEnabled(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled instead of throwing. Only the network
        // provider is checked, not GPS.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
