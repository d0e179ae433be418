/*
 * Reads, under the primary organisation's branch of the database, the ids of the signed-in user's
 * assigned projects and the project records for a list of ids, each read once and wrapped in a
 * Bolts task. fetchAssignedProjectIds reads the ids and hands them to a caller's continuation only
 * on success; fetchAssignedProjects passes one that returns the ids unchanged. fetchProjects
 * starts one read per id at once and fills an array by position, finishing when every read has
 * answered; fetchGeofencedProjects and fetchProject delegate to it.
 */
package com.renrirel.knownuggetssdk.analytics.geofence;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Reads the projects a user is assigned to (clientOrganizations/<org>/users/<uid>/assignedProjects,
 * keyed by project id) and the geofenced projects themselves (clientOrganizations/<org>/projects).
 */
public class GeofenceFetcher {

    private final Context context;

    /**
     * Holds the application context, so a fetcher kept alive by a pending read does not keep an
     * Activity alive.
     */
    private GeofenceFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A fetcher bound to the application context of the given one.
     */
    public static GeofenceFetcher getInstance(Context context) {
        // Creates a new fetcher on every call; nothing is cached.
        return new GeofenceFetcher(context);
    }

    /**
     * Looks up the primary organisation id on every call, so each read uses the id that is current
     * at that moment.
     */
    private static DatabaseReference orgRef(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(UserUtils.getPrimaryOrgId(context));
    }

    /**
     * Reads the ids of the signed-in user's assigned projects once and continues with them. The
     * task fails when the read is cancelled.
     */
    public <T> Task<T> fetchAssignedProjectIds(Continuation<ArrayList<String>, Task<T>> continuation) {
        final TaskCompletionSource<ArrayList<String>> source = new TaskCompletionSource<>();
        orgRef(context)
                .child("users")
                .child(Helper.getUser(context).getUid())
                .child("assignedProjects")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        ArrayList<String> ids = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            // Only the keys are kept; whatever value sits under a project id, that
                            // id counts as assigned.
                            ids.add(child.getKey());
                        }
                        source.trySetResult(ids);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        // The continuation runs only if the read succeeded; on cancellation it is skipped and the
        // returned task fails with the read's error.
        return source.getTask().onSuccessTask(continuation);
    }

    /**
     * One entry per id, in the same order; an id with no project gives a null entry.
     */
    public static Task<List<GeofencedProject>> fetchProjects(Context context, List<String> projectIds) {
        final TaskCompletionSource<List<GeofencedProject>> source = new TaskCompletionSource<>();
        // Slots match positions in projectIds, so the result keeps the input order whatever order
        // the callbacks arrive in.
        final GeofencedProject[] projects = new GeofencedProject[projectIds.size()];
        // Count of reads still outstanding, held in a one-element array so the listeners can
        // decrement it.
        final int[] pending = {projectIds.size()};
        // With no ids no read starts and pending is already 0, so the task must be completed here
        // or it would never finish.
        if (projectIds.isEmpty()) {
            source.setResult(new ArrayList<GeofencedProject>());
        }
        for (int i = 0; i < projectIds.size(); i++) {
            final int index = i;
            orgRef(context)
                    .child("projects")
                    .child(projectIds.get(i))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            projects[index] = snapshot.getValue(GeofencedProject.class);
                            // With three ids, pending goes 3, 2, 1, 0 as answers arrive; only the
                            // callback that brings it to 0 completes the task, with all three
                            // slots filled.
                            if (--pending[0] == 0) {
                                source.trySetResult(new ArrayList<>(Arrays.asList(projects)));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A cancelled read never decrements pending, so the whole task ends
                            // with this read's error and no list.
                            source.trySetError(error.toException());
                        }
                    });
        }
        return source.getTask();
    }

    /**
     * The ids of the signed-in user's assigned projects, read once.
     */
    public static Task<ArrayList<String>> fetchAssignedProjects(Context context) {
        return getInstance(context).fetchAssignedProjectIds(new Continuation<ArrayList<String>, Task<ArrayList<String>>>() {
            @Override
            public Task<ArrayList<String>> then(Task<ArrayList<String>> task) {
                // Returns the id task itself, so the result is the id list unchanged.
                return task;
            }
        });
    }

    /**
     * The geofenced projects of the given ids (see fetchProjects).
     */
    public static Task<List<GeofencedProject>> fetchGeofencedProjects(Context context, ArrayList<String> projectIds) {
        return fetchProjects(context, projectIds);
    }

    /**
     * The geofenced project of one id, or null when there is none.
     */
    public static Task<GeofencedProject> fetchProject(Context context, String projectId) {
        return fetchProjects(context, java.util.Collections.singletonList(projectId))
                .onSuccess(new Continuation<List<GeofencedProject>, GeofencedProject>() {
                    @Override
                    public GeofencedProject then(Task<List<GeofencedProject>> task) {
                        // The single entry of the one-id list; null when no project exists under
                        // that id.
                        return task.getResult().get(0);
                    }
                });
    }
}
