package com.renrirel.knownuggetssdk.data.tasks;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes what the task screens create: the progress and remarks of a shared task
 * (clientOrganizations/&lt;org&gt;/sharedTaskProgress/&lt;nugget&gt;/&lt;index&gt;).
 */
public class NuggetUploader {

    private static DatabaseReference sharedTask(Context context, Nugget nugget, int index) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("sharedTaskProgress")
                .child(nugget.getKey()).child(String.valueOf(index));
    }

    /**
     * Sets the shared task's progress.
     */
    public static void uploadRemark(Context context, Nugget nugget, int index, String progress) {
        sharedTask(context, nugget, index).child("progress").setValue(progress);
    }

    /**
     * Adds a remark (with the progress given, when there is one) to the shared task's history.
     */
    public static void uploadRemarkWithProgress(Context context, Nugget nugget, int index, String progress, String remark) {
        Map<String, Object> entry = new HashMap<>();
        if (progress != null) entry.put("progress", progress);
        if (!remark.isEmpty()) entry.put("remarks", remark);
        entry.put("createdAt", ServerValue.TIMESTAMP);
        entry.put("userID", Helper.getUser(context).getUid());
        sharedTask(context, nugget, index).child("historyRemarks").push().setValue(entry);
    }
}
