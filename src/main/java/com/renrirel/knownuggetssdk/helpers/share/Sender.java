/*
 * Each public send resolves the recipients through recipients, then starts one Firebase write per
 * path for each recipient through write, and joins them with Task.whenAll. The returned Task
 * therefore completes only after every write has finished, and it fails if any write fails. The
 * writes run side by side with no rollback, so a failure can leave some recipients written and
 * others not. The form overload reads the form name before it resolves recipients. The shift
 * overload skips recipients when openShift is set.
 */
package com.renrirel.knownuggetssdk.helpers.share;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.DatabaseReads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Sends what ShareActivity shares to the picked users and to the members of the picked groups
 * (groups/&lt;key&gt;/members/&lt;uid&gt;), each recipient once. Paths are under
 * clientOrganizations/&lt;primary org&gt;:
 * <ul>
 * <li>content: a feed entry userFeed/&lt;uid&gt;/&lt;classificationType&gt;/&lt;nuggetId&gt;;</li>
 * <li>an incident: a tasklist feed entry, and the recipient in issues/shareLogs/&lt;nuggetId&gt;,
 * where the incident's members are read from;</li>
 * <li>a form response: forms/lookups/&lt;uid&gt;/receivedForms/&lt;formId&gt; with the form's name
 * (from the sender's sentForms entry) and the response under responses/&lt;responseId&gt;;</li>
 * <li>a shift: one shift of each recipient under shifts/days/&lt;shiftDay&gt;, or one open shift
 * (userId "open-shift") when the open shift option is picked.</li>
 * </ul>
 * Each send completes its Task once everything is written.
 */
public class Sender {

    /**
     * Written into the userId field of a shift sent with openShift set, where a recipient's uid
     * would otherwise go.
     */
    public static final String OPEN_SHIFT = "open-shift";

    /**
     * Uses the database of the SDK's own app instance rather than the default Firebase app. The
     * primary org id is read from the context again on every call, and every path in this class
     * starts from here.
     */
    private static DatabaseReference org(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context));
    }

    /**
     * Shares an incident.
     */
    public static Task<Void> send(final Context context, final String authorId, final String nuggetId,
                                  List<String> userIds, List<String> groupIds) {
        // An incident always goes to the "tasklist" feed, whatever its type. Each recipient costs
        // two writes: the feed entry and the share log entry.
        return recipients(context, userIds, groupIds).onSuccessTask(new Continuation<List<String>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<String>> task) {
                List<Task<Void>> writes = new ArrayList<>();
                // recipients has already removed repeats, so each uid gets one feed entry. An
                // empty list makes whenAll complete at once with success.
                for (String uid : task.getResult()) {
                    writes.add(write(org(context).child("userFeed").child(uid).child("tasklist").child(nuggetId),
                            feedEntry(authorId, "tasklist")));
                    // This write first reads the recipient's profile, so it can finish later than
                    // the feed write beside it. whenAll still waits for both.
                    writes.add(logIncidentShare(context, nuggetId, uid));
                }
                return Task.whenAll(writes);
            }
        });
    }

    /**
     * Shares the response formResponseId of the form nuggetId.
     */
    public static Task<Void> send(final Context context, final String authorId, final String nuggetId, final long formResponseId,
                                  final List<String> userIds, final List<String> groupIds) {
        // The same lookups root serves the read of the sender's sentForms entry and the writes to
        // each recipient's receivedForms.
        final DatabaseReference lookups = org(context).child("forms").child("lookups");
        // A one-element array carries the name from the first continuation to the second, because
        // an anonymous class can only capture final locals.
        final Object[] name = new Object[1];
        return DatabaseReads.value(lookups.child(authorId).child("sentForms").child(nuggetId).child("name")).onSuccessTask(new Continuation<Object, Task<List<String>>>() {
            @Override
            public Task<List<String>> then(Task<Object> task) {
                // A missing name is stored as "" rather than null, because setValue with null
                // would delete the name node instead of writing it.
                name[0] = task.getResult() == null ? "" : task.getResult();
                return recipients(context, userIds, groupIds);
            }
        }).onSuccessTask(new Continuation<List<String>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<String>> task) {
                List<Task<Void>> writes = new ArrayList<>();
                for (String uid : task.getResult()) {
                    // These are three separate child writes, not one map. Sharing the same form to
                    // the same user again overwrites name and receivedAt but adds a new key under
                    // responses, so earlier responses stay.
                    DatabaseReference received = lookups.child(uid).child("receivedForms").child(nuggetId);
                    Map<String, Object> response = new HashMap<>();
                    response.put("sharedBy", authorId);
                    response.put("receivedAt", ServerValue.TIMESTAMP);
                    writes.add(write(received.child("name"), name[0]));
                    writes.add(write(received.child("receivedAt"), ServerValue.TIMESTAMP));
                    // The numeric id becomes the key: formResponseId 42 is written to
                    // responses/42, with sharedBy and a server timestamp.
                    writes.add(write(received.child("responses").child(String.valueOf(formResponseId)), response));
                }
                return Task.whenAll(writes);
            }
        });
    }

    /**
     * Shares content of a classification type (general, tasklist, training...).
     */
    public static Task<Void> send(final Context context, final String authorId, final String nuggetId,
                                  List<String> userIds, List<String> groupIds, final String classificationType) {
        // The classificationType picks both the feed branch and the entry's classificationType
        // value. For example, "training" writes userFeed/<uid>/training/<nuggetId>.
        return recipients(context, userIds, groupIds).onSuccessTask(new Continuation<List<String>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<String>> task) {
                List<Task<Void>> writes = new ArrayList<>();
                for (String uid : task.getResult()) {
                    writes.add(write(org(context).child("userFeed").child(uid).child(classificationType).child(nuggetId),
                            feedEntry(authorId, classificationType)));
                }
                return Task.whenAll(writes);
            }
        });
    }

    /**
     * Assigns the shift of shiftMap (shiftDay, startTime, endTime...) to each recipient, or, when
     * openShift is set, publishes it as one open shift.
     */
    public static Task<Void> send(final Context context, final String authorId, List<String> userIds, List<String> groupIds,
                                  final HashMap<String, Object> shiftMap, final boolean openShift) {
        // Fails before any read or write, so a caller that passes no shift gets a failed Task
        // rather than a NullPointerException.
        if (shiftMap == null) {
            return Task.forError(new IllegalArgumentException("No shift to send"));
        }
        // The day key is String.valueOf of whatever shiftDay holds. A number 5 gives the path
        // segment "5", and a missing key gives "null".
        final DatabaseReference day = org(context).child("shifts").child("days").child(String.valueOf(shiftMap.get("shiftDay")));
        // With openShift set, userIds and groupIds are ignored and exactly one entry is written.
        if (openShift) {
            return write(day.push(), shift(shiftMap, authorId, OPEN_SHIFT));
        }
        return recipients(context, userIds, groupIds).onSuccessTask(new Continuation<List<String>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<String>> task) {
                List<Task<Void>> writes = new ArrayList<>();
                for (String uid : task.getResult()) {
                    // push() makes a fresh key on each call, so every recipient gets a separate
                    // shift. Sending the same shift again adds duplicates instead of replacing
                    // them.
                    writes.add(write(day.push(), shift(shiftMap, authorId, uid)));
                }
                return Task.whenAll(writes);
            }
        });
    }

    /**
     * Copies shiftMap, so the caller's map is never changed and each recipient gets a map of its
     * own. An authorId already in shiftMap is kept over the sender's id, while userId is always
     * replaced.
     */
    private static Map<String, Object> shift(HashMap<String, Object> shiftMap, String authorId, String uid) {
        Map<String, Object> shift = new HashMap<>(shiftMap);
        if (!shift.containsKey("authorId")) shift.put("authorId", authorId);
        shift.put("userId", uid);
        return shift;
    }

    /**
     * ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time when it
     * stores the entry.
     */
    private static Map<String, Object> feedEntry(String authorId, String classificationType) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("author", authorId);
        entry.put("classificationType", classificationType);
        entry.put("createdAt", ServerValue.TIMESTAMP);
        return entry;
    }

    /**
     * Adds the recipient, with his name and avatar, to the incident's share log.
     */
    private static Task<Void> logIncidentShare(final Context context, final String nuggetId, final String uid) {
        // Profiles are read from users/<uid> at the database root, not under the organization.
        DatabaseReference user = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("users").child(uid);
        return DatabaseReads.snapshot(user).onSuccessTask(new Continuation<DataSnapshot, Task<Void>>() {
            @Override
            public Task<Void> then(Task<DataSnapshot> task) {
                // A profile without a field, or with a non-text value, still gets an entry, with
                // "" in place of that value.
                DataSnapshot snapshot = task.getResult();
                Map<String, Object> entry = new HashMap<>();
                entry.put("userId", uid);
                entry.put("firstName", text(snapshot, "firstName"));
                entry.put("lastName", text(snapshot, "lastName"));
                entry.put("avatar", text(snapshot, "avatar"));
                entry.put("sharedAt", ServerValue.TIMESTAMP);
                return write(org(context).child("issues").child("shareLogs").child(nuggetId).child(uid), entry);
            }
        });
    }

    /**
     * Returns "" for a missing or non-string value. An avatar stored as a number therefore becomes
     * "".
     */
    private static String text(DataSnapshot snapshot, String field) {
        Object value = snapshot.child(field).getValue();
        return value instanceof String ? (String) value : "";
    }

    /**
     * The picked users, then the members of the picked groups, without repeats.
     */
    static Task<List<String>> recipients(Context context, final List<String> userIds, List<String> groupIds) {
        // Member lists are read side by side, one read per group. Null groupIds leaves the list
        // empty, and whenAllResult of an empty list completes at once with no snapshots.
        List<Task<DataSnapshot>> groups = new ArrayList<>();
        if (groupIds != null) {
            for (String groupId : groupIds) {
                groups.add(DatabaseReads.snapshot(org(context).child("groups").child(groupId).child("members")));
            }
        }
        // onSuccess runs only if every group read succeeds. One failed read fails the whole
        // recipient Task, so nothing is sent.
        return Task.whenAllResult(groups).onSuccess(new Continuation<List<DataSnapshot>, List<String>>() {
            @Override
            public List<String> then(Task<List<DataSnapshot>> task) {
                // LinkedHashSet keeps first-seen order and drops repeats. Users [a, b] and group
                // members [b, c] give [a, b, c].
                Set<String> uids = new LinkedHashSet<>();
                if (userIds != null) uids.addAll(userIds);
                for (DataSnapshot members : task.getResult()) {
                    for (DataSnapshot member : members.getChildren()) {
                        // Only the member's key is used as the uid; the value stored under it is
                        // ignored.
                        uids.add(member.getKey());
                    }
                }
                return new ArrayList<>(uids);
            }
        });
    }

    /**
     * Turns the completion callback of setValue into a Bolts Task. A database error becomes the
     * Task's exception through toException.
     */
    private static Task<Void> write(DatabaseReference ref, Object value) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        ref.setValue(value, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error != null) source.trySetError(error.toException());
                else source.trySetResult(null);
            }
        });
        return source.getTask();
    }
}
