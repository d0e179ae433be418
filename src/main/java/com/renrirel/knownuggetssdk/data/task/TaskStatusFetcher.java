/*
 * Reads, for the primary organisation, the per-user states stored under one shared task's
 * sharedTaskProgress entry and turns each into a TaskStatus. getTaskStatusList makes a
 * single-value read and completes its Task from the listener. getUsers takes the statuses from
 * that read and passes their keys to Helper.getUsers, so it is meant to run after the first call
 * has finished. Only task index 0 of the nugget is read.
 */
package com.renrirel.knownuggetssdk.data.task;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * The per-user states of a shared task (sharedTaskProgress/&lt;nugget&gt;/0/users/&lt;uid&gt;,
 * written by Helper.markSharedTaskAs*) and the users they belong to.
 */
public class TaskStatusFetcher {

    /**
     * One status a user who acted on the task; its key is the user's id.
     */
    public static Task<ArrayList<TaskStatus>> getTaskStatusList(Context context, Nugget nugget) {
        // Completed exactly once, from either onDataChange or onCancelled.
        final TaskCompletionSource<ArrayList<TaskStatus>> source = new TaskCompletionSource<>();
        // The task index in this path is fixed at "0", so the states of other indexes are never
        // read here.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("sharedTaskProgress")
                .child(nugget.getKey()).child("0").child("users")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        ArrayList<TaskStatus> statuses = new ArrayList<>();
                        // One status per child of users; the result is an empty list when no one
                        // has acted yet.
                        for (DataSnapshot child : snapshot.getChildren()) {
                            TaskStatus status = new TaskStatus();
                            status.setKey(child.getKey());
                            Object value = child.child("status").getValue();
                            // A missing status falls back to Helper.TASK_OPEN, and a stored value
                            // that is not a string is turned into its text, so a number 2 becomes
                            // "2".
                            status.setStatus(value != null ? String.valueOf(value) : Helper.TASK_OPEN);
                            Object createdAt = child.child("createdAt").getValue();
                            // createdAt is set only when the stored value is a number; otherwise
                            // it is left as TaskStatus sets it by default.
                            if (createdAt instanceof Number) status.setCreatedAt(((Number) createdAt).longValue());
                            // The user's name is left empty here; the users themselves come from
                            // getUsers.
                            status.setUserName("");
                            statuses.add(status);
                        }
                        source.trySetResult(statuses);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // A cancelled read fails the task with the database error as an exception.
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }

    /**
     * The users of the statuses, status by status.
     */
    public static Task<List<User>> getUsers(Context context, List<TaskStatus> statuses) {
        // The ids are collected in the order of the statuses, one per status, with duplicates
        // kept.
        List<String> ids = new ArrayList<>();
        for (TaskStatus status : statuses) ids.add(status.getKey());
        return Helper.getUsers(context, ids);
    }
}
