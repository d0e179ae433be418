/*
 * Turns a geofencing status code from Google Play services location into a user-facing message
 * from the SDK's string resources. Three known codes get their own messages. Any other code,
 * including success, gets the generic unknown-error text.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.renrirel.knownuggetssdk.StringResources;

public class GeofenceErrorMessages {
    public static String getGeofenceErrorMessage(Context context, int code) {
        // Resolved per call from the given context, so messages follow that context's current
        // configuration and language.
        Resources mResources = context.getResources();

        // Pick the message for the received error code
        switch (code) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(StringResources.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(StringResources.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(StringResources.geofence_too_many_pending_intents);
            default:
                return mResources.getString(StringResources.unknown_geofence_error);
        }
    }
}
