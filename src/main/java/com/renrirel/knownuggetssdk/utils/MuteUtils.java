/*
 * Records and clears mute flags in the realtime database. ref builds the path on each call from
 * the signed-in user's primary organization id and uid. saveMute writes a true leaf there and
 * removeMute deletes it, so both need a signed-in user and a primary organization when called.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;

/**
 * Muting of chats and issues: a muted one has an entry at
 * clientOrganizations/&lt;org&gt;/mutePref/&lt;uid&gt;/&lt;type&gt;/&lt;key&gt;, the path the
 * lists watch.
 */
public class MuteUtils {

    private static DatabaseReference ref(Context context, String type, String key) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("mutePref")
                .child(Helper.getUser(context).getUid()).child(type).child(key);
    }

    public static void saveMute(Context context, String type, String key) {
        ref(context, type, key).setValue(true);
    }

    public static void removeMute(Context context, String type, String key) {
        ref(context, type, key).removeValue();
    }
}
