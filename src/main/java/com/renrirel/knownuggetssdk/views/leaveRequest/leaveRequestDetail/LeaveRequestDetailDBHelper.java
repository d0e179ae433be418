/*
 * Reads and writes leave-request data in Firebase Realtime Database, almost all of it under the
 * current primary organization's node at clientOrganizations/<org>. An employee's answers,
 * signature and submission go under leaveRequests/responses/<user>/<responseKey>, and submitForm
 * also writes a summary for the chosen manager under
 * leaveRequests/lookups/<manager>/<user>/requests/<responseKey>. Managers approve or reject, and
 * employees cancel, through transactions on the responses node; only a committed change from
 * "pending" then mirrors the new status into the matching lookups entry. Every writer keyed by
 * getResponseKey shares one lazily pushed key per helper instance, so answers, signature, removal
 * and submission all land on the same request. Reads are wrapped in bolts Tasks completed from
 * database callbacks.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.MapUtils;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.Form;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class LeaveRequestDetailDBHelper extends MapUtils {

    /**
     * Lazily created pushed child under the signed-in user's responses node; once set, it fixes
     * the request key used by every later write through this instance.
     */
    DatabaseReference responseRef;

    // Pushes a new response node once and reuses its key afterwards
    private String getResponseKey(Context context) {
        // Like the other methods, this reads the organization from the context on each call, but
        // the result only matters the first time, when responseRef is still null.
        String organization = UserUtils.getPrimaryOrgId(context);

        // push() creates a unique child key on the client without writing anything, so calling
        // this costs no network write; later calls reuse the first key even when given another
        // context.
        if (responseRef == null) {
            responseRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().
                    getAppInstance(context)).getReference().child("clientOrganizations").
                    child(organization).child("leaveRequests").
                    child("responses").child(Helper.getUser(context).getUid()).push();
        }

        return responseRef.getKey();
    }

    /**
     * Turns one image Uri into a Base64 string via a Bitmap; returns null both when the Uri yields
     * no bitmap and when loading or encoding throws, so callers cannot tell these cases apart.
     */
    public static String getBase64FromImageUri(Context context, Uri uri) {
        String base64;
        try {
            Bitmap bitmap = ImageUtils.getBitmapFromUri(context, uri);
            if (bitmap != null) {
                base64 = ImageUtils.bitmapToBase64(bitmap);
                return base64;
            }
        } catch (Exception ignored) {
            return null;
        }

        return null;
    }

    /**
     * All-or-nothing conversion: one unreadable Uri or one exception makes the whole result null
     * rather than a partial list, and an empty input list gives an empty list.
     */
    public static ArrayList<String> getBase64FromImageUri(Context context, ArrayList<Uri> imageUris) {
        ArrayList<String> images = new ArrayList<>();

        for (Uri uri : imageUris) {
            try {
                Bitmap bitmap = ImageUtils.getBitmapFromUri(context, uri);
                if (bitmap != null) {
                    images.add(ImageUtils.bitmapToBase64(bitmap));
                } else {
                    return null;
                }
            } catch (Exception ignored) {
                return null;
            }
        }

        return images;
    }

    /**
     * Stores one answer given as FormUserResponse JSON: an answer with id "q1" is written to
     * .../responses/<user>/<responseKey>/responses/q1. It overwrites any earlier answer with the
     * same id, and drops answers with a null or empty id without a message.
     */
    public void updateFormResponse(Context context, String response) {
        String organization = UserUtils.getPrimaryOrgId(context);

        if (!organization.isEmpty()) {
            DatabaseReference responsesRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").
                    child(organization).child("leaveRequests").child("responses")
                    .child(Helper.getUser(context).getUid()).child(getResponseKey(context))
                    .child("responses");
            // Gson returns null for an empty or "null" JSON input, hence the null check before
            // reading the id.
            FormUserResponse userResponse = GsonWrapper.createGson().fromJson(response, FormUserResponse.class);
            if (userResponse != null) {
                if (userResponse.getId() != null && !userResponse.getId().isEmpty()) {
                    responsesRef.child(userResponse.getId()).setValue(userResponse.getResponse());
                }
            }
        } else {
            Logger.logError("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }

    /**
     * Loads the whole response node for one user and request as a raw map, or null when the node
     * does not exist; the task fails when the organization is empty or the read is cancelled.
     */
    public Task<HashMap<String, Object>> getLeaveResponse(final Context context, final String requestKey, String userKey) {
        final TaskCompletionSource<HashMap<String, Object>> taskSource = new TaskCompletionSource<>();
        String organization = UserUtils.getPrimaryOrgId(context);

        if (!organization.isEmpty()) {
            final DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("leaveRequests").child("responses").child(userKey)
                    .child(requestKey);

            // keepSynced keeps this path cached and refreshed locally, so a later read can be
            // answered from the local copy.
            reference.keepSynced(true);
            reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener in its first callback turns a continuous listener into
                    // a one-shot read; without it every later change would call setResult again on
                    // an already completed task.
                    reference.removeEventListener(this);

                    if (dataSnapshot.getValue() != null) {
                        // A node with child keys comes back from the database as a map, which is
                        // what this cast relies on.
                        HashMap<String, Object> response = (HashMap<String, Object>) dataSnapshot.getValue();
                        taskSource.setResult(response);
                    } else {
                        taskSource.setResult(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    reference.removeEventListener(this);
                    taskSource.setError(databaseError.toException());
                }
            });
        } else {
            taskSource.setError(new Exception("organization is empty"));
        }

        return taskSource.getTask();
    }

    /**
     * Returns only the nested "responses" child (the answers saved by updateFormResponse and
     * saveSignature) serialized back to JSON. The result is "" when the node is missing, has no
     * "responses" key, or that map is empty, so callers test for "" rather than null.
     */
    public Task<String> getFormResponse(final Context context, final String key, final String uid) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        String organization = UserUtils.getPrimaryOrgId(context);

        if (!organization.isEmpty()) {
            final DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("leaveRequests").child("responses").child(uid)
                    .child(key);

            reference.keepSynced(true);
            reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    reference.removeEventListener(this);

                    if (dataSnapshot.getValue() != null) {
                        HashMap<String, Object> response = (HashMap<String, Object>) dataSnapshot.getValue();
                        if (response.containsKey("responses")) {
                            HashMap<String, Object> data = (HashMap<String, Object>) response.get("responses");
                            if (data != null && !data.isEmpty()) {
                                taskSource.setResult(GsonWrapper.createGson().toJson(data));
                                // The return keeps the fallthrough setResult("") below from
                                // completing the task a second time.
                                return;
                            }
                        }
                    }

                    taskSource.setResult("");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    reference.removeEventListener(this);
                    taskSource.setError(databaseError.toException());
                }
            });
        } else {
            taskSource.setError(new Exception("organization is empty"));
        }

        return taskSource.getTask();
    }

    /**
     * Loads a form definition from forms/nuggets/<key> and copies the snapshot key into the Form,
     * because the key is the node name and not one of its stored fields; an absent node gives a
     * null result.
     */
    public Task<Form> getForm(final Context context, String key) {
        final TaskCompletionSource<Form> taskSource = new TaskCompletionSource<>();
        String organization = UserUtils.getPrimaryOrgId(context);

        if (!organization.isEmpty()) {
            final DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("forms").child("nuggets").child(key);

            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Form form = dataSnapshot.getValue(Form.class);
                        if (form != null) {
                            form.setKey(dataSnapshot.getKey());
                        }
                        taskSource.setResult(form);
                    } else {
                        taskSource.setResult(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    taskSource.setError(databaseError.toException());
                }
            });
        } else {
            taskSource.setError(new Exception("organization is empty"));
        }

        return taskSource.getTask();
    }

    /**
     * Fetches the organization's leave-request form configuration from config/leaveRequestForm as
     * an untyped map, or null when nothing is configured.
     */
    public Task<HashMap<String, Object>> getFormHashMap(Context context) {
        final TaskCompletionSource<HashMap<String, Object>> taskSource = new TaskCompletionSource<>();
        String organization = UserUtils.getPrimaryOrgId(context);

        if (!organization.isEmpty()) {
            Query reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("config").child("leaveRequestForm");

            // A single-value listener fires once and detaches itself, so no removal is needed
            // here, unlike the methods using addValueEventListener.
            reference.keepSynced(true);
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        HashMap<String, Object> form = (HashMap<String, Object>) dataSnapshot.getValue();
                        taskSource.setResult(form);
                    } else {
                        taskSource.setResult(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    taskSource.setError(databaseError.toException());
                }
            });
        } else {
            taskSource.setError(new Exception("organization is empty"));
        }

        return taskSource.getTask();
    }

    /**
     * Reads a string from the database-wide config node rather than an organization node, so there
     * is no organization check and the task can only fail through onCancelled.
     */
    public Task<String> getFormHtmlTemplate(Context context) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        Query reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(context)).getReference().child("config").child("webview_form_url");

        reference.keepSynced(true);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // A missing node gives null through the else branch; an existing value that is
                    // not a string cannot be mapped to String.class.
                    String form = dataSnapshot.getValue(String.class);
                    taskSource.setResult(form);
                } else {
                    taskSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                taskSource.setError(databaseError.toException());
            }
        });

        return taskSource.getTask();
    }

    /**
     * Deletes the whole response node for the pushed key, answers included; responseRef stays set,
     * so later writes through this instance reuse the same key.
     */
    public void removeFormResponses(Context context) {
        String organization = UserUtils.getPrimaryOrgId(context);
        if (!organization.isEmpty()) {
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").
                    child(organization).child("leaveRequests").child("responses")
                    .child(Helper.getUser(context).getUid()).child(getResponseKey(context)).removeValue();
        } else {
            Logger.logError("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }

    /**
     * Stores the Base64 signature as the answer named signatureData next to the other answers,
     * under the key from getResponseKey.
     */
    public void saveSignature(Context context, String responseKey, long formTimeStamp, String base64) {
        String organization = UserUtils.getPrimaryOrgId(context);
        if (!organization.isEmpty()) {
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").
                    child(organization).child("leaveRequests").child("responses")
                    .child(Helper.getUser(context).getUid()).child(getResponseKey(context))
                    .child("responses").child("signatureData")
                    .setValue(base64);
        } else {
            Logger.logError("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }

    // for managers
    public Task<ArrayList<User>> getMangers(Context context) {
        final TaskCompletionSource<ArrayList<User>> usersTaskSource = new TaskCompletionSource<>();

        final ArrayList<User> managers = new ArrayList<>();

        String organization = UserUtils.getPrimaryOrgId(context);

        final Query ref_organization_users = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations")
                .child(organization).child("users");

        // The equality filter runs on the isAdmin child, so users whose flag is missing or false
        // are not returned.
        Query managerQuery = ref_organization_users.orderByChild("isAdmin").equalTo(true);

        // Sync is requested on the whole users node, not only the filtered query, so all users of
        // the organization stay cached locally.
        ref_organization_users.keepSynced(true);

        managerQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        User m = postSnapshot.getValue(User.class);
                        // Each user gets its node name as key, which submitForm later uses as the
                        // manager key in the lookups path.
                        if (m != null && m.isIsActive() && !m.getIdentifier().isEmpty()) {
                            m.setKey(postSnapshot.getKey());
                            managers.add(m);
                        }
                    }
                }
                usersTaskSource.setResult(managers);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                usersTaskSource.setError(databaseError.toException());
            }
        });

        return usersTaskSource.getTask();
    }

    /**
     * Submits the request to manager m with three separate writes that are not atomic: the
     * manager's lookup entry, the requester's display name in that lookup, and the submission
     * fields merged into the response node. startDate and endDate are stored exactly as passed.
     */
    public void submitForm(final Context context, final User m, final long startDate, final long endDate) {
        String organization = UserUtils.getPrimaryOrgId(context);
        final User currentUser = UserUtils.getCurrentUser(context);

        if (!organization.isEmpty()) {
            // Layout is lookups/<manager key>/<requester key>/requests/<responseKey>; approve,
            // reject and cancel rebuild this same path from their own arguments.
            DatabaseReference leaveRequestReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("leaveRequests").child("lookups").child(m.getKey())
                    .child(currentUser.getKey()).child("requests").child(getResponseKey(context));

            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("startDate", startDate);
            requestMap.put("endDate", endDate);
            requestMap.put("status", "pending");
            // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own clock
            // in epoch milliseconds, so device clock skew does not affect the stored time.
            requestMap.put("updatedAt", ServerValue.TIMESTAMP);

            // setValue replaces this lookup entry entirely, so any earlier status or comment on it
            // is lost.
            leaveRequestReference.setValue(requestMap);

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("leaveRequests").child("lookups").child(m.getKey())
                    .child(currentUser.getKey()).child("name")
                    .setValue(currentUser.getFirstName(false) + " " + currentUser.getLastName(false));

            DatabaseReference responseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("leaveRequests").child("responses").child(currentUser.getKey())
                    .child(getResponseKey(context));

            TimeZone tz = TimeZone.getDefault();
            // getRawOffset is in milliseconds and ignores daylight saving; dividing by 1000 stores
            // seconds, e.g. UTC+5:30 gives 19800000 / 1000 = 19800.
            int tzOffset = tz.getRawOffset() / 1000;

            HashMap<String, Object> submittedToMap = new HashMap<>();
            submittedToMap.put("uid", m.getKey());
            submittedToMap.put("name", m.getFirstName(false) + " " + m.getLastName(false));

            HashMap<String, Object> responseMap = new HashMap<>();
            responseMap.put("isSubmitted", true);
            responseMap.put("tzOffset", tzOffset);
            responseMap.put("submittedAt", ServerValue.TIMESTAMP);
            responseMap.put("updatedAt", ServerValue.TIMESTAMP);
            responseMap.put("startDate", startDate);
            responseMap.put("endDate", endDate);
            responseMap.put("status", "pending");
            responseMap.put("submittedTo", submittedToMap);

            // updateChildren merges these fields into the node instead of replacing it, so the
            // "responses" answers written earlier by updateFormResponse and saveSignature survive
            // the submission.
            responseReference.updateChildren(responseMap);
        } else {
            Logger.logError("LeaveRequestDetailDbHelper", "organization is empty");
        }
    }

    /**
     * Manager action on responses/<responseKey>/<requestKey>, where responseKey is the requester's
     * key and requestKey the pushed request key. The transaction changes only a request that is
     * still "pending"; then, once committed, the manager's lookup entry gets the same status and
     * comment.
     */
    public void approveLeaveRequest(final Context context, final String responseKey, final String requestKey, final String comment) {
        final String organization = UserUtils.getPrimaryOrgId(context);
        final User currentUser = UserUtils.getCurrentUser(context);

        DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                .child("leaveRequests").child("responses").
                child(responseKey).child(requestKey);

        ref.runTransaction(new Transaction.Handler() {
            // Kept on the handler so onComplete knows whether the final run of doTransaction
            // actually changed the data.
            private boolean approved;

            @Override
            public Transaction.Result doTransaction(final MutableData mutableData) {
                // The database may call doTransaction several times, first with the local cache
                // and again with server data, so the flag is reset on every run and reflects only
                // the last attempt.
                approved = false;
                // On a first run the local value can be null; returning the data unchanged lets
                // the server reject it and rerun the handler with the real value.
                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> responseMap = (HashMap<String, Object>) mutableData.getValue();
                    String currentStatus = getStringFromMap(responseMap, "status");

                    if (currentStatus.equalsIgnoreCase("pending")) {
                        HashMap<String, Object> respondedByMap = new HashMap<>();
                        respondedByMap.put("name", currentUser.getFirstName(false) + " " + currentUser.getLastName(false));
                        respondedByMap.put("uid", Helper.getUser(context).getUid());
                        respondedByMap.put("createdAt", ServerValue.TIMESTAMP);

                        responseMap.put("status", "approved");
                        responseMap.put("updatedAt", ServerValue.TIMESTAMP);
                        responseMap.put("comment", comment);
                        responseMap.put("respondedBy", respondedByMap);

                        mutableData.setValue(responseMap);
                        approved = true;
                    } else {
                        // For any status other than pending the data is returned unchanged, so the
                        // commit succeeds with approved false and the lookup is left alone below.
                        showToast(context, "Error occurred");
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Requires both a commit and a real change; a transaction that committed an
                // unchanged node must not mark the lookup as approved.
                if (committed && approved) {
                    // With the current user as manager this is
                    // lookups/<manager>/<requester>/requests/<request>, the entry written by
                    // submitForm; the write is a separate step and is not undone if it fails.
                    DatabaseReference lookupReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                            .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                            .child("leaveRequests").child("lookups").child(currentUser.getKey())
                            .child(responseKey).child("requests").child(requestKey);

                    HashMap<String, Object> lookupsMap = new HashMap<>();
                    lookupsMap.put("status", "approved");
                    lookupsMap.put("updatedAt", ServerValue.TIMESTAMP);
                    lookupsMap.put("comment", comment);

                    lookupReference.updateChildren(lookupsMap);
                }
            }
        });
    }

    /**
     * Same flow as approveLeaveRequest but sets "rejected": only a pending request changes, and
     * only a committed change is mirrored, with the comment, into the manager's lookup entry.
     */
    public void rejectLeaveRequest(final Context context, final String responseKey, final String requestKey, final String comment) {
        final String organization = UserUtils.getPrimaryOrgId(context);
        final User currentUser = UserUtils.getCurrentUser(context);

        DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                .child("leaveRequests").child("responses").
                child(responseKey).child(requestKey);

        ref.runTransaction(new Transaction.Handler() {
            private boolean rejected;

            @Override
            public Transaction.Result doTransaction(final MutableData mutableData) {
                // Reset on every retry for the same reason as approved: only the last run of
                // doTransaction counts.
                rejected = false;
                if (mutableData.getValue() instanceof HashMap) {
                    HashMap<String, Object> responseMap = (HashMap<String, Object>) mutableData.getValue();
                    String currentStatus = getStringFromMap(responseMap, "status");

                    // Case-insensitive, so "Pending" stored by another writer is still treated as
                    // open.
                    if (currentStatus.equalsIgnoreCase("pending")) {
                        HashMap<String, Object> respondedByMap = new HashMap<>();
                        respondedByMap.put("name", currentUser.getFirstName(false) + " " + currentUser.getLastName(false));
                        respondedByMap.put("uid", Helper.getUser(context).getUid());
                        respondedByMap.put("createdAt", ServerValue.TIMESTAMP);

                        responseMap.put("status", "rejected");
                        responseMap.put("updatedAt", ServerValue.TIMESTAMP);
                        responseMap.put("comment", comment);
                        responseMap.put("respondedBy", respondedByMap);

                        mutableData.setValue(responseMap);
                        rejected = true;
                    } else {
                        showToast(context, "Error occurred");
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // An unchanged commit leaves rejected false, so the lookup keeps its old status.
                if (committed && rejected) {
                    DatabaseReference lookupReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                            .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                            .child("leaveRequests").child("lookups").child(currentUser.getKey())
                            .child(responseKey).child("requests").child(requestKey);

                    HashMap<String, Object> lookupsMap = new HashMap<>();
                    lookupsMap.put("status", "rejected");
                    lookupsMap.put("updatedAt", ServerValue.TIMESTAMP);
                    lookupsMap.put("comment", comment);

                    lookupReference.updateChildren(lookupsMap);
                }
            }
        });
    }

    /**
     * Requester action: the response node is addressed by the current user's key and responseKey,
     * while requestKey takes the manager-key position in the lookup path. Only a pending request
     * becomes "cancelled", and a cancelledAt time is added; no updatedAt is set on the response
     * itself.
     */
    public void cancelLeaveRequest(final Context context, final String responseKey, final String requestKey) {
        final String organization = UserUtils.getPrimaryOrgId(context);
        final User currentUser = UserUtils.getCurrentUser(context);

        DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                .child("leaveRequests").child("responses").
                child(currentUser.getKey()).child(responseKey);

        ref.runTransaction(new Transaction.Handler() {
            private boolean cancelled;

            @Override
            public Transaction.Result doTransaction(final MutableData mutableData) {
                cancelled = false;
                // Unlike approve and reject, there is no instanceof check before the cast, so the
                // map is used as whatever the cache or server currently holds.
                HashMap<String, Object> responseMap = (HashMap<String, Object>) mutableData.getValue();

                String currentStatus = getStringFromMap(responseMap, "status");

                if (currentStatus.equalsIgnoreCase("pending")) {
                    responseMap.put("status", "cancelled");
                    responseMap.put("cancelledAt", ServerValue.TIMESTAMP);

                    mutableData.setValue(responseMap);
                    cancelled = true;
                } else {
                    showToast(context, "Error occurred");
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // The lookup is updated only after a committed change from pending, matching the
                // approve and reject flows.
                if (committed && cancelled) {
                    // Path is lookups/<requestKey>/<current user>/requests/<responseKey>, the
                    // entry submitForm wrote when the manager's key was passed here as requestKey.
                    DatabaseReference lookupReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                            .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                            .child("leaveRequests").child("lookups").child(requestKey)
                            .child(currentUser.getKey()).child("requests").child(responseKey);

                    HashMap<String, Object> lookupsMap = new HashMap<>();
                    lookupsMap.put("updatedAt", ServerValue.TIMESTAMP);
                    lookupsMap.put("status", "cancelled");

                    // updateChildren keeps the lookup's startDate, endDate and any comment and
                    // changes only status and updatedAt.
                    lookupReference.updateChildren(lookupsMap);
                }
            }
        });
    }

    /**
     * Reads just the status string of responses/<userKey>/<key>, for example "pending",
     * "approved", "rejected" or "cancelled" as written in this class. A missing or non-string
     * value yields "", and the listener removes itself after the first callback so the task
     * completes once.
     */
    public static Task<String> getStatusFromResponse(Context context, String key, String userKey) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        String organization = UserUtils.getPrimaryOrgId(context);

        if (!organization.isEmpty()) {
            final DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("leaveRequests").child("responses").child(userKey)
                    .child(key).child("status");
            reference.keepSynced(true);
            reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    reference.removeEventListener(this);
                    // The instanceof test also guards against a status stored as a number or map,
                    // which would otherwise fail the cast.
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof String) {
                        taskSource.setResult((String) dataSnapshot.getValue());
                    } else {
                        taskSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    reference.removeEventListener(this);
                    taskSource.setError(databaseError.toException());
                }
            });
        } else {
            taskSource.setError(new Exception("organization is empty"));
        }

        return taskSource.getTask();
    }

    /**
     * Reads the status mirrored into lookups/<userId>/<key>/requests/<uid>/status, the layout
     * submitForm writes with the manager key first and the requester key second. The result is ""
     * when missing or not a string, and an empty organization fails the task instead.
     */
    public static Task<String> getStatusFromLookUps(Context context, String uid, String key, String userId) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        String organization = UserUtils.getPrimaryOrgId(context);

        if (!organization.isEmpty()) {
            final DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReference().child("clientOrganizations").child(organization)
                    .child("leaveRequests").child("lookups").child(userId)
                    .child(key).child("requests").child(uid).child("status");
            reference.keepSynced(true);
            reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Detached on first delivery like the other continuous listeners, so the task
                    // completes exactly once even though keepSynced keeps updating the cache.
                    reference.removeEventListener(this);
                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof String) {
                        taskSource.setResult((String) dataSnapshot.getValue());
                    } else {
                        taskSource.setResult("");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    reference.removeEventListener(this);
                    taskSource.setError(databaseError.toException());
                }
            });
        } else {
            taskSource.setError(new Exception("organization is empty"));
        }

        return taskSource.getTask();
    }
}
