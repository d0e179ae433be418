/*
 * Loads every checklist of the primary organisation in one read of its checklists node. It builds
 * each Checklist and its items field by field from the snapshot, so a missing or oddly typed field
 * falls back to a default instead of failing. The returned task never fails: a cancelled read
 * resolves to an empty list, the same as an organisation with no checklists. Checklists and items
 * come in the snapshot's child order, which is key order since no query ordering is set.
 */
package com.renrirel.knownuggetssdk.analytics.checklists;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;
import com.renrirel.knownuggetssdk.modelClasses.ChecklistItem;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Reads the checklists of the primary organisation: clientOrganizations/&lt;org&gt;/checklists/&lt;key&gt;
 * {name, type, author, createdAt, organization, checklistItems/&lt;item key&gt; {name, checked}}.
 */
public class ChecklistLoader {

    /**
     * All checklists, each with its key and the keys of its items; an empty list when there are
     * none or the read fails.
     */
    public static Task<List<Checklist>> fetchChecklists(Context context) {
        final TaskCompletionSource<List<Checklist>> source = new TaskCompletionSource<>();
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("checklists")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<Checklist> checklists = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            Checklist checklist = new Checklist();
                            checklist.setKey(child.getKey());
                            checklist.setName(text(child, "name"));
                            checklist.setType(text(child, "type"));
                            checklist.setAuthor(text(child, "author"));
                            checklist.setOrganization(text(child, "organization"));
                            // createdAt is kept only when it is stored as a number; a string such
                            // as "1500" or a missing value gives 0.
                            Object createdAt = child.child("createdAt").getValue();
                            checklist.setCreatedAt(createdAt instanceof Number ? ((Number) createdAt).longValue() : 0L);
                            for (DataSnapshot itemSnapshot : child.child("checklistItems").getChildren()) {
                                ChecklistItem item = new ChecklistItem();
                                item.setKey(itemSnapshot.getKey());
                                item.setName(text(itemSnapshot, "name"));
                                // Only a stored boolean true counts as checked; a missing field,
                                // false, or the string "true" all leave the item unchecked.
                                item.setChecked(Boolean.TRUE.equals(itemSnapshot.child("checked").getValue()));
                                checklist.getChecklistItems().add(item);
                            }
                            checklists.add(checklist);
                        }
                        source.trySetResult(checklists);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Cancellation resolves with an empty list rather than an error, so
                        // callers cannot tell a failed read from an organisation with no
                        // checklists.
                        source.trySetResult(new ArrayList<Checklist>());
                    }
                });
        return source.getTask();
    }

    /**
     * Reads one child field as text: an absent value gives "", and any other value is turned into
     * a string, so a stored number 3 gives "3".
     */
    private static String text(DataSnapshot snapshot, String field) {
        Object value = snapshot.child(field).getValue();
        return value == null ? "" : String.valueOf(value);
    }
}
