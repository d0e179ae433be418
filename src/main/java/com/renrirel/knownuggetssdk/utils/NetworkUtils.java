package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;

/**
 * Connectivity checks.
 */
public class NetworkUtils {

    /**
     * True when the device has an active network that is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Keeps the nuggets saved on this device (their media or images are in the local store,
     * general nuggets) synced in the database's local copy, so they open without a network.
     */
    public static void loadOfflineNuggets(Context context) {
        String organizationId = UserUtils.getPrimaryOrgId(context);
        if (organizationId == null || organizationId.isEmpty()) return;
        for (String key : new NuggetDatabaseHelper(context).getAllNuggetIds()) {
            if (key == null || key.isEmpty()) continue;
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(organizationId)
                    .child("nuggets").child("general").child(key).keepSynced(true);
        }
    }
}
