/*
 * Posts scanned beacon lists as events to a Firebase Realtime Database, under beaconPhoneTracking
 * or beaconCrewTracking depending on isPhone. postBeaconUserRequest is the entry point: it finds
 * the key of this device's last event, first in encrypted preferences and otherwise in the
 * server's deviceId/<Android ID> mapping, and hands that key to sendBeaconData. sendBeaconData
 * builds the payload through toBeaconMaps and buildRequestMap and pushes it under events with the
 * previous key as pRef. It then records the new event key both in preferences and in the deviceId
 * mapping, so successive events form a chain per device.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BeaconUserListFbHelper {

    /**
     * Returns the last event key saved for the phone or crew mode, or null when none has been
     * stored, in which case postBeaconUserRequest asks the server instead.
     */
    private static String getPreviousPreference(Context context, boolean isPhone) {
        return EncryptedPrefs.getString(context, "Beacon_pref", isPhone ? "beaconPhoneTrackingKey" : "beaconCrewTrackingKey", null);
    }

    /**
     * Each mode keeps its own key in the Beacon_pref store, so the phone and crew chains never
     * overwrite each other.
     */
    public static void setPreviousPreference(Context context, String value, boolean isPhone) {
        EncryptedPrefs.putString(context, "Beacon_pref", isPhone ? "beaconPhoneTrackingKey" : "beaconCrewTrackingKey", value);
    }

    /**
     * Converts each beacon into a map with short field names; "t" is the device time at
     * conversion, not the scan time. An empty input gives an empty list.
     */
    private static ArrayList<HashMap<String, Object>> toBeaconMaps(ArrayList<Beacon> beaconArrayList) {
        ArrayList<HashMap<String, Object>> beaconMapArrayList = new ArrayList<>();
        for (Beacon beacon : beaconArrayList) {
            HashMap<String, Object> beaconMap = new HashMap<>();
            beaconMap.put("id", beacon.getBeaconId());
            beaconMap.put("t", new Date().getTime());
            beaconMap.put("p", beacon.getTag());
            beaconMap.put("r", beacon.getRssi());
            beaconMap.put("b", beacon.getBattery());
            beaconMap.put("n", beacon.getName());
            beaconMapArrayList.add(beaconMap);
        }
        return beaconMapArrayList;
    }

    /**
     * key becomes pRef, the link from this event to the previous one in the chain.
     */
    private static HashMap<String, Object> buildRequestMap(ArrayList<HashMap<String, Object>> list, String key, Context context) {
        HashMap<String, Object> requestMap = new HashMap<>();
        String orgId = UserUtils.getPrimaryOrgId(context);
        requestMap.put("uID", Helper.getUser(context).getUid());
        // cA is a Firebase placeholder that the server replaces with its own clock on write, while
        // dT keeps the device clock, so the two times can differ.
        requestMap.put("cA", ServerValue.TIMESTAMP);
        requestMap.put("dT", new Date().getTime());
        requestMap.put("org", orgId);
        requestMap.put("pRef", key);
        // BT is present only while the adapter is disabled; with Bluetooth on, the field is
        // absent.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            requestMap.put("BT", "Turned OFF");
        }
        requestMap.put("beacons", list);
        return requestMap;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Worked chain: with no saved key and no server mapping, the first call passes the Android ID
     * as key, so event E1 gets that ID as pRef; the saved key then becomes E1, and the next call
     * creates E2 with pRef E1.
     */
    private static void sendBeaconData(ArrayList<Beacon> beaconArrayList, Context context, String key, boolean isPhone) {
        HashMap<String, Object> requestMap = buildRequestMap(toBeaconMaps(beaconArrayList), key, context);
        //Post the Beacons as an event
        DatabaseReference eventsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child(isPhone ? "beaconPhoneTracking" : "beaconCrewTracking").child("events");
        // push() generates a new unique, time-ordered child key on the client without a network
        // round trip, so the key exists before the write completes.
        String eventKey = eventsRef.push().getKey();
        // Saving the key before setValue means the next call links to this event even while this
        // write is still pending.
        setPreviousPreference(context, eventKey, isPhone);
        eventsRef.child(eventKey).setValue(requestMap);

        //Map this device to the new event key
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child(!isPhone ? "beaconCrewTracking" : "beaconPhoneTracking").child("deviceId").child(getAndroidId(context))
                .setValue(eventKey);
    }

    /**
     * Uses the saved key when there is one; otherwise reads the server's deviceId mapping once, so
     * a device whose preferences were cleared continues its existing chain.
     */
    public static void postBeaconUserRequest(ArrayList<Beacon> beacons, Context context, boolean isPhone) {
        if (getPreviousPreference(context, isPhone) == null) {
            // Without a Firebase app instance the request is dropped and nothing is posted.
            if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {
                return;
            }
            DatabaseReference rootRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
            rootRef = rootRef.child((isPhone ? "beaconPhoneTracking" : "beaconCrewTracking")).child("deviceId").child(getAndroidId(context));
            // keepSynced(true) keeps this location mirrored in the local cache even when no
            // listener is attached.
            rootRef.keepSynced(true);
            DatabaseReference finalRootRef = rootRef;
            rootRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener on its first callback makes this a one-time read;
                    // otherwise each later change to the mapping, including the one sendBeaconData
                    // writes, would post the beacons again.
                    finalRootRef.removeEventListener(this); //Remove the listener

                    // With no mapping yet, the Android ID serves as pRef for the first event.
                    if (dataSnapshot.getValue() == null) {
                        String androidId = getAndroidId(context);
                        sendBeaconData(beacons, context, androidId, isPhone);
                    } else {
                        //Update the preference key
                        try {
                            // If the stored value is not a String, the cast throws, the exception
                            // is printed and nothing is posted. sendBeaconData then overwrites the
                            // saved key with the new event key.
                            String key = (String) dataSnapshot.getValue();
                            setPreviousPreference(context, key, isPhone);
                            sendBeaconData(beacons, context, key, isPhone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // When the read is cancelled, nothing is posted and no key is saved, so the next
                // call queries the server again.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            // With a saved key present, no server read is needed.
            sendBeaconData(beacons, context, getPreviousPreference(context, isPhone), isPhone);
        }
    }
}
