/*
 * Reads the signed-in user's notifications a page at a time and resolves what they point at:
 * senders, nuggets and shared forms. The database reads build a reference under the organisation
 * through org and pass it to DatabaseReads.snapshot. They then map the resulting DataSnapshot in a
 * Bolts onSuccess continuation, so a failed read fails the returned task without the mapping
 * running. A null context falls back to the one stored by init, so init must run before any such
 * call.
 */
package com.renrirel.knownuggetssdk.services.notification;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.DatabaseReads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

/**
 * The signed-in user's notifications (clientOrganizations/&lt;org&gt;/notifications/&lt;uid&gt;/&lt;key&gt;,
 * keys in time order) and what they point at. Node paths in a notification's payload are under
 * clientOrganizations/&lt;org&gt;.
 */
public class NotificationService {

    /**
     * Null until init runs; org and uid use it whenever they are passed a null context.
     */
    private static Context appContext;

    /**
     * Keeps the application context the service reads with.
     */
    public static void init(Context context) {
        // The application context lives as long as the process, so keeping it in a static field
        // does not hold on to an activity.
        appContext = context.getApplicationContext();
    }

    private static DatabaseReference org(Context context) {
        Context c = context != null ? context : appContext;
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(c)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(c));
    }

    private static String uid(Context context) {
        return Helper.getUser(context != null ? context : appContext).getUid();
    }

    /**
     * A page of notifications, newest first: the first count of them when cursor is null, else the
     * count that come before the notification with the key cursor.
     */
    public static Task<List<Notification>> getNotifications(Context context, final String cursor, final int count) {
        // Ordering by key gives time order here, so the last keys are the newest notifications.
        Query query = org(context).child("notifications").child(uid(context)).orderByKey();
        // endAt is inclusive, so the notification at the cursor comes back too; the limit below
        // asks for one extra and the loop drops it. With count 10 and cursor k, up to 11 keys
        // ending at k are read and 10 remain.
        if (cursor != null) query = query.endAt(cursor);
        return DatabaseReads.snapshot(query.limitToLast(cursor == null ? count : count + 1)).onSuccess(new Continuation<DataSnapshot, List<Notification>>() {
            @Override
            public List<Notification> then(Task<DataSnapshot> task) {
                ArrayList<Notification> notifications = new ArrayList<>();
                for (DataSnapshot child : task.getResult().getChildren()) {
                    // With a null cursor this never matches, since equals(null) is false.
                    if (child.getKey().equals(cursor)) continue;
                    Notification notification = child.getValue(Notification.class);
                    // Gives each notification its database key, which is the value a caller passes
                    // back as cursor for the next page.
                    notification.setKey(child.getKey());
                    notifications.add(notification);
                }
                // Children arrive in ascending key order, oldest first; reversing turns keys a, b,
                // c into c, b, a.
                Collections.reverse(notifications);
                return notifications;
            }
        });
    }

    /**
     * The notifications with their senders, in the same order.
     */
    public static Task<List<NotificationListItem>> getNotificationListItems(Context context, final List<Notification> notifications) {
        // One sender per notification with duplicates kept, so index i of the senders matches
        // index i of the notifications.
        List<String> senders = new ArrayList<>();
        for (Notification notification : notifications) senders.add(notification.getFrom());
        return Helper.getUsers(context, senders).onSuccess(new Continuation<List<User>, List<NotificationListItem>>() {
            @Override
            public List<NotificationListItem> then(Task<List<User>> task) {
                List<NotificationListItem> items = new ArrayList<>();
                for (int i = 0; i < notifications.size(); i++) {
                    // Pairs by index, so this relies on Helper.getUsers returning one user per
                    // sender in the same order; a shorter result throws IndexOutOfBoundsException.
                    items.add(new NotificationListItem(notifications.get(i), task.getResult().get(i)));
                }
                return items;
            }
        });
    }

    /**
     * The nugget at nodePath (nuggets/&lt;type&gt;/&lt;key&gt;), or null when it is gone.
     */
    public static Task<Nugget> getNuggetFromNodePath(Context context, String nodePath) {
        // nodePath is relative to the organisation node, as in nuggets/<type>/<key>.
        return DatabaseReads.snapshot(org(context).child(nodePath)).onSuccess(new Continuation<DataSnapshot, Nugget>() {
            @Override
            public Nugget then(Task<DataSnapshot> task) {
                DataSnapshot snapshot = task.getResult();
                // A missing node yields a null nugget rather than a failed task.
                if (snapshot.getValue() == null) return null;
                Nugget nugget = snapshot.getValue(Nugget.class);
                nugget.setKey(snapshot.getKey());
                return nugget;
            }
        });
    }

    /**
     * Whether a nugget with this key is still among the organisation's nuggets, of any type.
     */
    public static Task<Boolean> isNuggetAvailable(Context context, final String nuggetKey) {
        // Reads the whole nuggets node, every type with all its nuggets, and looks for the key
        // under each type. With type a holding k1 and type b holding k2, key k2 misses under a, is
        // found under b and gives true.
        return DatabaseReads.snapshot(org(context).child("nuggets")).onSuccess(new Continuation<DataSnapshot, Boolean>() {
            @Override
            public Boolean then(Task<DataSnapshot> task) {
                for (DataSnapshot type : task.getResult().getChildren()) {
                    if (type.child(nuggetKey).getValue() != null) return true;
                }
                return false;
            }
        });
    }

    /**
     * The form shared with the user at nodePath (forms/user_forms/&lt;uid&gt;/&lt;key&gt;), or null.
     */
    public static Task<UserForm> getUserFormFromNodePath(Context context, String nodePath) {
        return DatabaseReads.snapshot(org(context).child(nodePath)).onSuccess(new Continuation<DataSnapshot, UserForm>() {
            @Override
            public UserForm then(Task<DataSnapshot> task) {
                return userForm(task.getResult());
            }
        });
    }

    /**
     * The form whose response was shared with the user (forms/lookups/&lt;uid&gt;/receivedForms/&lt;formId&gt;),
     * or null.
     */
    public static Task<UserForm> getUserForm(Context context, String formId) {
        // Looks the form up by id under the user's receivedForms lookup rather than under
        // user_forms.
        return DatabaseReads.snapshot(org(context).child("forms").child("lookups").child(uid(context)).child("receivedForms").child(formId))
                .onSuccess(new Continuation<DataSnapshot, UserForm>() {
                    @Override
                    public UserForm then(Task<DataSnapshot> task) {
                        return userForm(task.getResult());
                    }
                });
    }

    /**
     * Whether the form is still shared with the user (forms/user_forms/&lt;uid&gt;/&lt;key&gt;).
     */
    public static Task<Boolean> isFormAvailable(Context context, String formKey) {
        return DatabaseReads.snapshot(org(context).child("forms").child("user_forms").child(uid(context)).child(formKey))
                .onSuccess(new Continuation<DataSnapshot, Boolean>() {
                    @Override
                    public Boolean then(Task<DataSnapshot> task) {
                        // Any value present at the path counts as available.
                        return task.getResult().getValue() != null;
                    }
                });
    }

    /**
     * Builds the form by hand instead of mapping the whole value, so only key, name and createdAt
     * are filled; the read flags stay false and responsesForm stays null. A missing node gives
     * null.
     */
    private static UserForm userForm(DataSnapshot snapshot) {
        if (snapshot.getValue() == null) return null;
        UserForm form = new UserForm();
        form.setKey(snapshot.getKey());
        Object name = snapshot.child("name").getValue();
        // A missing name becomes an empty string and a non-text one becomes its string form, so a
        // stored 5 becomes "5".
        form.setName(name == null ? "" : String.valueOf(name));
        Object createdAt = snapshot.child("createdAt").getValue();
        // Any Number is accepted and cut to a long, so 1.9 becomes 1; anything else leaves
        // createdAt at 0.
        if (createdAt instanceof Number) form.setCreatedAt(((Number) createdAt).longValue());
        return form;
    }}
