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
     * databaseError.c() instead of a null result.
     */
    public static Task<Nugget> getNugget2(final Context context, final String nuggetID, final String classificationType){

        final String organizationId = UserUtils.getPrimaryOrgId(context);
        final DatabaseReference dbRef = FirebaseDatabase.a(KnowNuggetsSDK.getInstance().getAppInstance(context)).a()
                .e("clientOrganizations")
                .e(organizationId)
                .e("nuggets")
                .e(classificationType)
                .e(nuggetID);
        dbRef.c(true);

        Logger.logError(logTag, "DBRef - getNugget() : "+dbRef.toString());

        final TaskCompletionSource<Nugget> tcs = new TaskCompletionSource<>();
        dbRef.a(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

                // The exception is swallowed, so a cancellation that arrives after a result leaves
                // the task unchanged.
                try{
                    tcs.a(databaseError.c());
                } catch (IllegalStateException e){

                }

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.f() != null){

                    try{

                        // Conversion errors are caught and turned into a null result, not an
                        // error.
                        Nugget nugget = dataSnapshot.a(Nugget.class);
                        if(nugget != null){
                            nugget.setKey(dataSnapshot.d());
                        }

                        tcs.a(nugget);

                    } catch (Exception e){
                        tcs.a((Nugget) null);
                    }

                } else {
                    tcs.a((Nugget) null);
                }
            }
        });

        return tcs.a();
    }

    /**
     * Starts one getNugget2 per id at the same time, in list order, duplicates included. An empty
     * list starts no reads.
     */
    public static Task<List<Nugget>> getNuggets(final Context context, ArrayList<String> nuggetIdList, String classificationType){

        final ArrayList<Task<Nugget>> taskList = new ArrayList<>();

        for(String nuggetID : nuggetIdList){
            taskList.add(getNugget2(context, nuggetID, classificationType));
        }

        return Task.b(taskList);
    }
}
