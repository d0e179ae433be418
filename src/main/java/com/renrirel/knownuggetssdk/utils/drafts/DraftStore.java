/*
 * Keeps one string set of draft times per form key in shared preferences, and reads response lists
 * from the realtime database. saveDraft and removeDraft read a copy of the set, change it and
 * write it back, and the key is removed once the set is empty. The getters return the times sorted
 * as strings. Moving a draft out of the earlier store takes two calls: migrateEntry adds it here
 * and cleanUpEntry drops it there. getResponsesForms answers once, through a bolts Task.
 */
package com.renrirel.knownuggetssdk.utils.drafts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.forms.myresponses.ResponsesForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * The form drafts kept on this device: for each form, the times (epoch ms, as text) at which a
 * draft's page was opened; the responses themselves are stored under those times. Drafts of the
 * earlier store (the "KNOW_SDK" preferences) are moved here once with migrateEntry and
 * cleanUpEntry.
 */
public class DraftStore {

    private static final String PREFS = "KN_FORM_DRAFTS";
    private static final String OLD_PREFS = "KNOW_SDK";

    /**
     * Copies the stored set because Android forbids changing the instance getStringSet returns;
     * callers edit the copy and hand it to write.
     */
    private static Set<String> read(Context context, String prefs, String formKey) {
        return new HashSet<>(context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getStringSet(formKey, new HashSet<String>()));
    }

    private static void write(Context context, String prefs, String formKey, Set<String> times) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
        // An empty set removes the key, so a form with no drafts leaves no entry behind; apply
        // then writes in the background.
        if (times.isEmpty()) editor.remove(formKey);
        else editor.putStringSet(formKey, times);
        editor.apply();
    }

    private static ArrayList<String> sorted(Set<String> times) {
        ArrayList<String> list = new ArrayList<>(times);
        // Sorting compares strings, so it follows time order only while all times have the same
        // number of digits; for example, "999" would sort after "1000".
        Collections.sort(list);
        return list;
    }

    public static void saveDraft(Context context, String formKey, long timestamp) {
        Set<String> times = read(context, PREFS, formKey);
        // A set keeps each time once, so saving the same timestamp twice changes nothing.
        times.add(String.valueOf(timestamp));
        write(context, PREFS, formKey, times);
    }

    public static void removeDraft(Context context, String formKey, long timestamp) {
        Set<String> times = read(context, PREFS, formKey);
        times.remove(String.valueOf(timestamp));
        write(context, PREFS, formKey, times);
    }

    /**
     * The draft times of a form, oldest first.
     */
    public static List<String> getDrafts(Context context, String formKey) {
        return sorted(read(context, PREFS, formKey));
    }

    /**
     * Returns an already-completed task holding the same sorted list as getDrafts, for callers
     * that chain continuations.
     */
    public static Task<ArrayList<String>> fetchDraftTimeStamps(Context context, String formKey) {
        return Task.forResult(sorted(read(context, PREFS, formKey)));
    }

    /**
     * The draft times of a form in the earlier store.
     */
    public static List<String> getTimestamps(Context context, String formKey) {
        return sorted(read(context, OLD_PREFS, formKey));
    }

    /**
     * Adds the time to the new store only; cleanUpEntry has to be called as well to drop it from
     * the earlier store.
     */
    public static void migrateEntry(Context context, String formKey, long timestamp) {
        saveDraft(context, formKey, timestamp);
    }

    public static void cleanUpEntry(Context context, String formKey, long timestamp) {
        // Edits the earlier store's copy of the set, which is removed entirely once its last time
        // is gone.
        Set<String> times = read(context, OLD_PREFS, formKey);
        times.remove(String.valueOf(timestamp));
        write(context, OLD_PREFS, formKey, times);
    }

    /**
     * The last limit responses of a form that the user sent (or, with received, that were shared
     * with him), from clientOrganizations/<org>/forms/lookups/<uid>/{sentForms|receivedForms}/
     * <form>/responses/<response id>: each keyed by its id, with its time, name and sender.
     */
    public static Task<ArrayList<ResponsesForm>> getResponsesForms(Context context, String formKey, boolean received, int limit) {
        // The source completes the returned task from the listener's callback.
        final TaskCompletionSource<ArrayList<ResponsesForm>> source = new TaskCompletionSource<>();
        // limitToLast keeps the last children in key order: with limit 20 and 30 responses, only
        // the 20 with the highest keys are read.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("forms").child("lookups")
                .child(Helper.getUser(context).getUid()).child(received ? "receivedForms" : "sentForms")
                .child(formKey).child("responses").limitToLast(limit)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        ArrayList<ResponsesForm> responses = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            // Uses receivedAt when the child has it and createdAt otherwise; a
                            // missing or non-numeric value becomes 0.
                            Object time = child.child(child.hasChild("receivedAt") ? "receivedAt" : "createdAt").getValue();
                            ResponsesForm response = new ResponsesForm(child.getKey(), time instanceof Number ? ((Number) time).longValue() : 0L);
                            response.setName(child.child("name").getValue(String.class));
                            response.setUserId(child.child("sharedBy").getValue(String.class));
                            responses.add(response);
                        }
                        // trySetResult ignores a second completion instead of throwing.
                        source.trySetResult(responses);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // A cancelled read faults the task with the database error turned into an
                        // exception.
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }
}
