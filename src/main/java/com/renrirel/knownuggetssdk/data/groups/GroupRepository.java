/*
 * Reads the chat groups of the signed-in user's primary organisation from the realtime database.
 * Each public method starts one single-value read through read(), and a Reader turns the returned
 * snapshot into the method's result. getGroupIds and getGroupsByIds fetch the whole groups node
 * and filter it on the device, while getGroupMemberKeys fetches only one group's members. Nothing
 * is shared between calls, so the methods can be called in any order, for example the ids first
 * and then the groups for those ids.
 */
package com.renrirel.knownuggetssdk.data.groups;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Chat groups of the primary organisation, read from clientOrganizations/&lt;org&gt;/groups/&lt;key&gt;
 * {name, members/&lt;uid&gt;: true}.
 */
public class GroupRepository {

    /**
     * The path is built anew on every call from the SDK's app instance and the primary
     * organisation id, both looked up through the context.
     */
    private static DatabaseReference groups(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("groups");
    }

    /**
     * Wraps one listener call in a Task: a read that succeeds completes the task with the reader's
     * result, and a cancelled read fails it with the database error as an exception.
     */
    private static <T> Task<T> read(DatabaseReference ref, final Reader<T> reader) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // trySetResult returns false instead of throwing if the task is already finished.
                source.trySetResult(reader.read(snapshot));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Maps a snapshot to one method's result, so the three reads can share read().
     */
    private interface Reader<T> {
        T read(DataSnapshot snapshot);
    }

    /**
     * The keys of the groups that the signed-in user is a member of.
     */
    public static Task<List<String>> getGroupIds(Context context) {
        // The uid is taken before the read starts, so membership is checked against the user
        // signed in at call time; a null user makes this line throw.
        final String uid = Helper.getUser(context).getUid();
        return read(groups(context), new Reader<List<String>>() {
            @Override
            public List<String> read(DataSnapshot snapshot) {
                List<String> ids = new ArrayList<>();
                for (DataSnapshot group : snapshot.getChildren()) {
                    // Any non-null value under members/<uid> counts as membership, whatever that
                    // value is.
                    if (group.child("members").child(uid).getValue() != null) ids.add(group.getKey());
                }
                // The keys follow the snapshot's child order; the list is empty when the user
                // belongs to no group.
                return ids;
            }
        });
    }

    /**
     * The groups with these keys, in the same order; keys of no group are skipped.
     */
    public static Task<List<Group>> getGroupsByIds(Context context, final List<String> ids) {
        return read(groups(context), new Reader<List<Group>>() {
            @Override
            public List<Group> read(DataSnapshot snapshot) {
                List<Group> result = new ArrayList<>();
                // The loop walks the given ids, not the snapshot, which keeps the caller's order:
                // ids [b, x, a] with no group x give the groups b and a, and a repeated id gives
                // its group twice.
                for (String id : ids) {
                    DataSnapshot child = snapshot.child(id);
                    if (child.getValue() == null) continue;
                    Group group = new Group();
                    group.setKey(id);
                    // The name stays null when the group has none stored.
                    group.setName(child.child("name").getValue(String.class));
                    result.add(group);
                }
                return result;
            }
        });
    }

    /**
     * The user keys of a group's members.
     */
    public static Task<ArrayList<String>> getGroupMemberKeys(Context context, String groupKey) {
        // Only this group's members subtree is fetched; an unknown groupKey gives an empty list.
        return read(groups(context).child(groupKey).child("members"), new Reader<ArrayList<String>>() {
            @Override
            public ArrayList<String> read(DataSnapshot snapshot) {
                ArrayList<String> keys = new ArrayList<>();
                // Only the member keys are kept; their values are ignored.
                for (DataSnapshot member : snapshot.getChildren()) keys.add(member.getKey());
                return keys;
            }
        });
    }
}
