/*
 * Looks up the issue types used when creating a shift and delivers them through a Bolts task
 * instead of a callback. getIssueTypes first reads the types node under the user's primary
 * organisation config. Only when that node holds no value does it start a second read of the
 * global issues types node. Both reads go through parseIssueTypes. The shared TaskCompletionSource
 * is completed on whichever path finishes: with a non-empty list, or cancelled when data is
 * absent, parses to nothing, or the read is cancelled.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.createShift;

import android.content.Context;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;

public class CreateShiftHelper {

    /**
     * Parses issue types from snapshot.
     *
     * @param snapshot Snapshot to parse issue type from.
     * @return List of Issue types.
     */
    private static ArrayList<IssueType> parseIssueTypes(DataSnapshot snapshot) {
        ArrayList<IssueType> list = new ArrayList<>();

        // Each child is converted to IssueType on its own, and a child that throws is skipped. One
        // malformed entry drops only itself, and an empty or wholly unreadable snapshot yields an
        // empty list.
        for (DataSnapshot child : snapshot.getChildren()) {
            try {
                IssueType type = child.getValue(IssueType.class);
                list.add(type);
            } catch (Exception ignored) {
            }
        }

        return list;
    }

    /**
     * Returns a pending task at once and completes it later from the listener callbacks, so
     * callers must chain continuations rather than read the result directly.
     */
    public static Task<ArrayList<IssueType>> getIssueTypes(final Context context) {

        final TaskCompletionSource<ArrayList<IssueType>> source = new TaskCompletionSource<>();

        String primaryOrgId = UserUtils.getPrimaryOrgId(context);

        Query q = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("config")
                .child("shifts")
                .child("types");

        // Keeps this path synced in the local Firebase cache, so later single-value reads can be
        // answered from local data.
        q.keepSynced(true);

        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot shiftTypeSnapshot) {

                if (shiftTypeSnapshot.getValue() != null) {
                    ArrayList<IssueType> issueTypes = parseIssueTypes(shiftTypeSnapshot);
                    // An organisation node that exists but parses to no types is cancelled here;
                    // it does not fall back to the global defaults, because only a node with no
                    // value takes that path.
                    if (issueTypes == null || issueTypes.isEmpty()) {
                        source.setCancelled();
                    } else {
                        source.setResult(issueTypes);
                    }
                } else {
                    // If no shift types are defined under the client's config,
                    // fall back to the default types under the global config.
                    Query q = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                            .getReference()
                            .child("config")
                            .child("issues")
                            .child("types");
                    q.keepSynced(true);

                    q.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot defaultTypes) {
                            if (defaultTypes.getValue() != null) {
                                ArrayList<IssueType> defaultIssues = parseIssueTypes(defaultTypes);
                                if (defaultIssues != null && !defaultIssues.isEmpty()) {
                                    source.setResult(defaultIssues);
                                    return;
                                }
                            }

                            // Reached when the global node has no value or parses to an empty
                            // list.
                            source.setCancelled();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            source.setCancelled();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read cancels the task exactly as missing data does, so callers cannot
                // tell the two apart.
                source.setCancelled();
            }
        });

        return source.getTask();
    }
}
