package com.renrirel.knownuggetssdk.nugget.data;

import android.content.Context;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for firebase database operations.
 */

public class NuggetsFbHelper {

    private static String logTag = "NuggetsFbHelper";

    /**
     * Reads one nugget under the given classification type and sets its key from the snapshot. The
     * result is null when the node is empty or cannot be converted. A cancelled read goes through
     * databaseError.toException() instead of a null result.
     */
    public static Task<Nugget> getNugget(final Context context, final String nuggetID, final String classificationType){

        final String organizationId = UserUtils.getPrimaryOrgId(context);
        final DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("nuggets")
                .child(classificationType)
                .child(nuggetID);
        dbRef.keepSynced(true);

        Logger.logError(logTag, "DBRef - getNugget() : "+dbRef.toString());

        final TaskCompletionSource<Nugget> tcs = new TaskCompletionSource<>();
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

                // The exception is swallowed, so a cancellation that arrives after a result leaves
                // the task unchanged.
                try{
                    tcs.setError(databaseError.toException());
                } catch (IllegalStateException e){

                }

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue() != null){

                    try{

                        // Conversion errors are caught and turned into a null result, not an
                        // error.
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if(nugget != null){
                            nugget.setKey(dataSnapshot.getKey());
                        }

                        tcs.setResult(nugget);

                    } catch (Exception e){
                        tcs.setResult(null);
                    }

                } else {
                    tcs.setResult(null);
                }
            }
        });

        return tcs.getTask();
    }

    /**
     * Starts one getNugget per id at the same time, in list order, duplicates included. An empty
     * list starts no reads.
     */
    public static Task<List<Nugget>> getNuggets(final Context context, ArrayList<String> nuggetIdList, String classificationType){

        final ArrayList<Task<Nugget>> taskList = new ArrayList<>();

        for(String nuggetID : nuggetIdList){
            taskList.add(getNugget(context, nuggetID, classificationType));
        }

        return Task.whenAllResult(taskList);
    }
}
