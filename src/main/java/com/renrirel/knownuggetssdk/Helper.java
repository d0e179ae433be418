/*
 * Gives the screens static access to the SDK's realtime database and storage. Every path is built
 * by root and org, which look up the SDK's app instance and the primary organisation id on each
 * call. Most reads wrap one single-value listener in a Bolts TaskCompletionSource, so callers
 * chain results with onSuccess or continueWith. Most paths need the signed-in user from
 * getUser(context): memory set by resolve comes first, then preferences, then the bare auth uid.
 * Event records share the static session id that recordNuggetOpenEvent sets.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.CompletedTaskIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PlaylistResponse;
import com.renrirel.knownuggetssdk.modelClasses.NuggetItem;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.SharedHistoryRemarkWrapper;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.TaskRemark;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.nugget.data.NuggetsFbHelper;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * The SDK's static facade over the database: the signed-in user and organisation, feed entries
 * and nuggets, comments, consumption and acknowledge events and the state of tasks.
 * <p>
 * Paths, under clientOrganizations/&lt;primary org&gt; unless they start at the root:
 * users/&lt;uid&gt; (root), details (the organisation), nuggets/&lt;type&gt;/&lt;key&gt;,
 * userFeed/&lt;uid&gt;/&lt;type&gt;/&lt;key&gt;, bookmarks/&lt;uid&gt;/&lt;key&gt;,
 * notifications/&lt;uid&gt;/&lt;key&gt;, comments/&lt;nugget&gt;/&lt;key&gt;,
 * hotwords/&lt;nugget&gt;, taskProgress/&lt;nugget&gt;/&lt;uid&gt;/&lt;task index&gt;,
 * completedTasks/&lt;uid&gt;/&lt;nugget&gt;, groups/&lt;key&gt;, badges/&lt;key&gt;, scores/&lt;uid&gt;,
 * badgeScores/&lt;badge&gt;/&lt;uid&gt; and events/&lt;kind&gt;/&lt;push id&gt;.
 */
public class Helper {

    /**
     * The signed-in user and organisation once resolve has read them.
     */
    public static User currentUser;
    /**
     * Written only by resolve, and only when the organisation's details node exists; cleared by
     * clearUser. Nothing in this class reads it back.
     */
    public static Organization currentOrganization;

    /**
     * The preference file holds Gson JSON of the User and the Organization under these two keys;
     * resolve writes both, clearUser removes both.
     */
    private static final String PREFS = "KN_SDK_PREFS";
    private static final String PREF_USER = "KN_OR_USER";
    private static final String PREF_ORGANIZATION = "KN_OR_ORG";

    /**
     * The task states that getTaskStatus gives and the mark methods write.
     */
    public static final String TASK_OPEN = "Open";
    /**
     * These strings are stored as they are in the status fields. A shared task that is started
     * gets the literal "Started", not TASK_IN_PROGRESS, so readers of shared tasks must expect
     * that value.
     */
    public static final String TASK_IN_PROGRESS = "In Progress";
    public static final String TASK_PAUSED = "Paused";
    public static final String TASK_DONE = "Done";

    /**
     * The id of the last nugget opening, sent with the consumption events that follow it.
     */
    private static String sessionId;

    /**
     * Resolved on every call from the SDK's app instance rather than from the default app, so each
     * path reads and writes the SDK's own database.
     */
    private static DatabaseReference root(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
    }

    private static DatabaseReference org(Context context) {
        // The primary org id is read again for every path. A change made through setPrimaryOrgId,
        // as resolve does, therefore applies to the very next path that is built.
        return root(context).child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context));
    }

    private static DatabaseReference feedEntry(Context context, Nugget nugget) {
        // Needs a signed-in user and a nugget whose classification type and key are set. Otherwise
        // getUser(context) returns null or child receives null, and building the path fails.
        return org(context).child("userFeed").child(getUser(context).getUid())
                .child(nugget.getClassificationType()).child(nugget.getKey());
    }

    // ---------------------------------------------------------------- user and organisation

    /**
     * The signed-in Firebase user of the SDK's app, or null.
     */
    public static FirebaseUser getUser() {
        // This reads the auth state of getFirebaseApp(), while every other method here goes
        // through getAppInstance(context).
        return FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getCurrentUser();
    }

    /**
     * The signed-in user: the one in memory, else the one saved in preferences, else a user that
     * has only the uid of the signed-in Firebase user; null when nobody is signed in.
     */
    public static User getUser(Context context) {
        // Checked in this order: memory, then preferences, then auth. A user taken from
        // preferences is not copied into currentUser, so each call parses the JSON again until
        // resolve runs.
        if (currentUser != null) return currentUser;
        User saved = getUserFromSharedPrefs(context);
        if (saved != null) return saved;
        // This last fallback is reached only before any profile has been stored. It gives a User
        // with only the auth uid as key, so paths that need the uid can still be built.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser();
        if (firebaseUser == null) return null;
        User user = new User();
        user.setKey(firebaseUser.getUid());
        return user;
    }

    public static boolean isAuthenticated(Context context) {
        return FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getCurrentUser() != null;
    }

    /**
     * The user at users/&lt;userId&gt;, or null when there is none.
     */
    public static Task<User> getUser(Context context, String userId) {
        final TaskCompletionSource<User> source = new TaskCompletionSource<>();
        // A null or empty id completes at once with null and makes no read. Inside getUsers, that
        // keeps a null at the missing id's place instead of failing the whole list.
        if (userId == null || userId.isEmpty()) {
            source.setResult(null);
            return source.getTask();
        }
        root(context).child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The node name is not part of the stored object, so the key is set from the
                // snapshot. A missing node gives null rather than an empty User.
                User user = snapshot.getValue() == null ? null : snapshot.getValue(User.class);
                if (user != null) user.setKey(snapshot.getKey());
                // trySetResult tolerates a second completion, though a single-value listener
                // normally fires only once.
                source.trySetResult(user);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * The users with these ids, in the same order; an unknown id gives null at its place.
     */
    public static Task<List<User>> getUsers(Context context, List<String> userIds) {
        // A null list yields an empty list. Reads run in parallel, one per id.
        List<Task<User>> tasks = new ArrayList<>();
        if (userIds != null) {
            for (String id : userIds) tasks.add(getUser(context, id));
        }
        // whenAllResult keeps the order of the input tasks, so result i belongs to id i. If any
        // single read fails, the whole task faults.
        return Task.whenAllResult(tasks);
    }

    /**
     * The users of the primary organisation.
     */
    public static Task<List<User>> getUsers(Context context) {
        final TaskCompletionSource<List<User>> source = new TaskCompletionSource<>();
        // Queries root users where organization equals the primary org id. The whole matching set
        // arrives in one unpaged read.
        root(context).child("users").orderByChild("organization").equalTo(UserUtils.getPrimaryOrgId(context))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<User> users = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            User user = child.getValue(User.class);
                            // Children that do not map to a User are skipped, so the list can be
                            // shorter than the snapshot.
                            if (user != null) {
                                user.setKey(child.getKey());
                                users.add(user);
                            }
                        }
                        source.trySetResult(users);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }

    /**
     * The authors of completed tasks, in the order of their ids.
     */
    public static Task<List<User>> getUsersCompletedTask(Context context, List<String> authorIds) {
        // Only passes the ids on; an id with no user gives null at its index, as in getUsers.
        return getUsers(context, authorIds);
    }

    /**
     * The users of the primary organisation that the signed-in user can share with: all but
     * himself.
     */
    public static Task<List<User>> getUsersForSharing(final Context context) {
        // The signed-in user is taken before the asynchronous read. If it is null, nobody is
        // filtered out and the whole organisation is returned.
        final User me = getUser(context);
        return getUsers(context).onSuccess(new bolts.Continuation<List<User>, List<User>>() {
            @Override
            public List<User> then(Task<List<User>> task) {
                List<User> users = new ArrayList<>();
                for (User user : task.getResult()) {
                    // The user's key is matched against the signed-in uid, so only an exact match
                    // of that id is dropped.
                    if (me == null || !user.getKey().equals(me.getUid())) users.add(user);
                }
                return users;
            }
        });
    }

    /**
     * The groups of the primary organisation (groups/&lt;key&gt; {name, members/&lt;uid&gt;}).
     */
    public static Task<List<Group>> getGroups(Context context) {
        final TaskCompletionSource<List<Group>> source = new TaskCompletionSource<>();
        org(context).child("groups").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<Group> groups = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Group group = new Group();
                    group.setKey(child.getKey());
                    // Only the key and the name are copied from each group; members and any other
                    // fields stay unread.
                    group.setName(child.child("name").getValue(String.class));
                    groups.add(group);
                }
                source.trySetResult(groups);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    // ---------------------------------------------------------------- badges and leaderboards

    /**
     * The badges of the primary organisation (badges/&lt;key&gt;), each with the signed-in
     * user's score in it (badgeScores/&lt;badge&gt;/&lt;uid&gt;).
     */
    public static Task<List<Badge>> getBadges(final Context context) {
        final TaskCompletionSource<List<Badge>> source = new TaskCompletionSource<>();
        // Listens on the whole organisation node, so badges and badgeScores come from one
        // consistent snapshot. The cost is that everything under the organisation is downloaded.
        org(context).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The uid is looked up only when the data arrives, not when the method is called.
                String uid = getUser(context).getUid();
                List<Badge> badges = new ArrayList<>();
                for (DataSnapshot child : snapshot.child("badges").getChildren()) {
                    Badge badge = child.getValue(Badge.class);
                    badge.setKey(child.getKey());
                    Object score = snapshot.child("badgeScores").child(child.getKey()).child(uid).getValue();
                    // A missing or non-numeric score counts as 0. For example, a badge nobody has
                    // scored on yet shows myScore 0.
                    badge.setMyScore(score instanceof Number ? ((Number) score).intValue() : 0);
                    badges.add(badge);
                }
                source.trySetResult(badges);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * A page of the master leaderboard: the users by their score (scores/&lt;uid&gt;), highest
     * first, from offset on.
     */
    public static Task<List<User>> getLeaderboard(final Context context, int offset, int count) {
        // Gets the page of scores and then the full users in the same order. Only the users are
        // returned; the scores themselves are dropped, and a uid with no user yields null at its
        // place.
        return getScores(org(context).child("scores"), offset, count)
                .onSuccessTask(new bolts.Continuation<List<LeaderboardItem>, Task<List<User>>>() {
                    @Override
                    public Task<List<User>> then(Task<List<LeaderboardItem>> task) {
                        List<String> uids = new ArrayList<>();
                        for (LeaderboardItem item : task.getResult()) uids.add(item.getUser().getKey());
                        return getUsers(context, uids);
                    }
                });
    }

    /**
     * A page of a badge's leaderboard: the users by their score of the badge
     * (badgeScores/&lt;badge&gt;/&lt;uid&gt;), highest first, from offset on.
     */
    public static Task<List<LeaderboardItem>> getLeaderboard(final Context context, String badgeKey, int offset, int count) {
        return getScores(org(context).child("badgeScores").child(badgeKey), offset, count)
                .onSuccessTask(new bolts.Continuation<List<LeaderboardItem>, Task<List<LeaderboardItem>>>() {
                    @Override
                    public Task<List<LeaderboardItem>> then(Task<List<LeaderboardItem>> task) {
                        final List<LeaderboardItem> items = task.getResult();
                        List<String> uids = new ArrayList<>();
                        for (LeaderboardItem item : items) uids.add(item.getUser().getKey());
                        // getUsers keeps the order of the uids, so user i belongs to item i. An
                        // item whose user is not found keeps the bare user that holds only the
                        // key.
                        return getUsers(context, uids).onSuccess(new bolts.Continuation<List<User>, List<LeaderboardItem>>() {
                            @Override
                            public List<LeaderboardItem> then(Task<List<User>> users) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (users.getResult().get(i) != null) items.get(i).setUser(users.getResult().get(i));
                                }
                                return items;
                            }
                        });
                    }
                });
    }

    /**
     * The scores under ref (&lt;uid&gt;: score), highest first, from offset on; each item holds a
     * user with only the key.
     */
    private static Task<List<LeaderboardItem>> getScores(DatabaseReference ref, final int offset, final int count) {
        final TaskCompletionSource<List<LeaderboardItem>> source = new TaskCompletionSource<>();
        // orderByValue sorts ascending, and equal scores fall back to key order. The loop inserts
        // each child at index 0, which turns that into highest first.
        ref.orderByValue().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<LeaderboardItem> items = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    LeaderboardItem item = new LeaderboardItem();
                    User user = new User();
                    user.setKey(child.getKey());
                    item.setUser(user);
                    Object score = child.getValue();
                    item.setScore(score instanceof Number ? ((Number) score).longValue() : 0);
                    // Example: scores a=5, b=9, c=2 arrive as c, a, b and become b, a, c. With
                    // offset 1 and count 5 the page is [a, c].
                    items.add(0, item);
                }
                // Both ends of the range are clamped to the size, so an offset past the end gives
                // an empty page. The copy keeps the result from being a view of the list that is
                // built here.
                source.trySetResult(new ArrayList<>(items.subList(Math.min(offset, items.size()),
                        Math.min(offset + count, items.size()))));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * The users one can chat with: the primary organisation's users other than the signed-in one,
     * each as a "user" row whose recent-chat id is the user's key (the key of the chat's
     * recentContacts entry). The rows come in a new list; the given one is left as it is.
     */
    public static Task<ArrayList<RecentChatData>> getRecentChatUser(Context context, ArrayList<RecentChatData> current) {
        // The list passed in is not used. The rows come only from getUsersForSharing, so the
        // signed-in user never appears among them.
        return getUsersForSharing(context).onSuccess(new bolts.Continuation<List<User>, ArrayList<RecentChatData>>() {
            @Override
            public ArrayList<RecentChatData> then(Task<List<User>> task) {
                ArrayList<RecentChatData> rows = new ArrayList<>();
                for (User user : task.getResult()) {
                    RecentChatData row = new RecentChatData();
                    row.setUser(user);
                    row.setType("user");
                    // The user's key doubles as the recent-chat id, so a row can be matched to its
                    // chat entry by the other user's key alone.
                    row.setRecentChatId(user.getKey());
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    /**
     * The primary organisation's active users, the signed-in one included.
     */
    public static Task<List<User>> getAllActiveUsersForGroupChat(Context context) {
        return getUsers(context).onSuccess(new bolts.Continuation<List<User>, List<User>>() {
            @Override
            public List<User> then(Task<List<User>> task) {
                List<User> users = new ArrayList<>();
                for (User user : task.getResult()) {
                    // Users whose isIsActive is false are dropped; the signed-in user stays if
                    // active, unlike in getUsersForSharing.
                    if (user.isIsActive()) users.add(user);
                }
                return users;
            }
        });
    }

    /**
     * The user saved in the SDK's preferences, or null.
     */
    public static User getUserFromSharedPrefs(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_USER, null);
        // The JSON is parsed again on every call; malformed stored JSON makes Gson throw rather
        // than return null.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    /**
     * Forgets the signed-in user and organisation, in memory and in preferences (on sign-out).
     */
    public static void clearUser(Context context) {
        // Memory is cleared at once. The preference removal is applied asynchronously by apply,
        // but a later read in the same process already sees the removal.
        currentUser = null;
        currentOrganization = null;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREF_USER).remove(PREF_ORGANIZATION).apply();
    }

    public static Organization getUserOrganizationFromSharedPrefs(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_ORGANIZATION, null);
        return json == null ? null : new Gson().fromJson(json, Organization.class);
    }

    /**
     * The primary organisation, from clientOrganizations/&lt;org&gt;/details.
     */
    public static Task<Organization> getOrganization(Context context) {
        final TaskCompletionSource<Organization> source = new TaskCompletionSource<>();
        org(context).child("details").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing details node yields null, which resolve then leaves out of
                // currentOrganization.
                source.trySetResult(snapshot.getValue() == null ? null : snapshot.getValue(Organization.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Reads the signed-in user and the organisation, keeps them in currentUser and
     * currentOrganization and saves them in preferences. A user without a primary organisation
     * gets his own as primary.
     */
    public static Task<User> resolve(final Context context, String uid) {
        // The user is read from the root-level users path, which does not depend on the primary
        // organisation, so it works before a primary org is known.
        return getUser(context, uid).onSuccessTask(new bolts.Continuation<User, Task<Organization>>() {
            @Override
            public Task<Organization> then(Task<User> task) {
                User user = task.getResult();
                // With no user the chain goes on with a null organisation. The final step then
                // returns whatever currentUser already held, which may be null.
                if (user == null) return Task.forResult(null);
                currentUser = user;
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                editor.putString(PREF_USER, new Gson().toJson(user)).apply();
                String primary = UserUtils.getPrimaryOrgId(context);
                // The primary id is set before getOrganization runs. That way org() inside it
                // builds the details path under the user's own organisation on a first sign-in.
                if ((primary == null || primary.isEmpty()) && user.getOrganization() != null) {
                    UserUtils.setPrimaryOrgId(context, user.getOrganization());
                }
                return getOrganization(context);
            }
        }).onSuccess(new bolts.Continuation<Organization, User>() {
            @Override
            public User then(Task<Organization> task) {
                Organization organization = task.getResult();
                // A missing organisation leaves both the in-memory and the saved copy as they
                // were.
                if (organization != null) {
                    currentOrganization = organization;
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString(PREF_ORGANIZATION, new Gson().toJson(organization)).apply();
                }
                return currentUser;
            }
        });
    }

    // ---------------------------------------------------------------- nuggets and feed

    public static Task<Nugget> getNugget(Context context, String nuggetKey, String classificationType) {
        return NuggetsFbHelper.getNugget(context, nuggetKey, classificationType);
    }

    public static Task<List<Nugget>> getNuggets(Context context, List<String> nuggetKeys, String classificationType) {
        // The keys are copied into a new ArrayList before they are handed on.
        return NuggetsFbHelper.getNuggets(context, new ArrayList<>(nuggetKeys), classificationType);
    }

    /**
     * The nuggets of search or bookmark hits, in their order, each with its key as its id.
     */
    public static Task<List<Nugget>> getNuggets(Context context, List<Hit> hits) {
        List<Task<Nugget>> tasks = new ArrayList<>();
        for (Hit hit : hits) {
            // One read per hit, all running in parallel; the order of hits is kept by
            // whenAllResult, and any failed read faults the whole list.
            tasks.add(NuggetsFbHelper.getNugget(context, hit.get_id(), hit.getClassificationType())
                    .onSuccess(new bolts.Continuation<Nugget, Nugget>() {
                        @Override
                        public Nugget then(Task<Nugget> task) {
                            // The id is filled from the key, which the result holders compare by;
                            // a missing nugget stays null in the list.
                            if (task.getResult() != null) task.getResult().setId(task.getResult().getKey());
                            return task.getResult();
                        }
                    }));
        }
        return Task.whenAllResult(tasks);
    }

    /**
     * The items of the playlist nugget with this key (its payload's nuggetIds, in their order,
     * each found under nuggets/&lt;classification&gt;/&lt;key&gt; whatever its classification) and
     * their authors: status 200 and the count of the items found, or status 404 when no nugget
     * has the key. An author missing from users gets a user named after the nugget's authorName.
     * Cancelled when the token is.
     */
    public static Task<PlaylistResponse> getPlaylist(final Context context, final String playlistKey, final bolts.CancellationToken token) {
        final TaskCompletionSource<PlaylistResponse> source = new TaskCompletionSource<>();
        // All classifications are read at once from the nuggets node, so the playlist and its
        // items can each be found whatever their classification.
        org(context).child("nuggets").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Cancellation is checked here, once the nugget data has arrived, and again after
                // the authors are read.
                if (token != null && token.isCancellationRequested()) {
                    source.trySetCancelled();
                    return;
                }
                final ArrayList<Nugget> nuggets = new ArrayList<>();
                Nugget playlist = findNugget(snapshot, playlistKey);
                if (playlist == null) {
                    source.trySetResult(new PlaylistResponse(404, 0, nuggets, new ArrayList<User>()));
                    return;
                }
                List<String> authorIds = new ArrayList<>();
                if (playlist.getPayload() != null && playlist.getPayload().getNuggetIds() != null) {
                    for (NuggetItem item : playlist.getPayload().getNuggetIds()) {
                        // Null items and ids with no nugget are skipped. nuggets and authorIds
                        // grow together, so index i of one matches index i of the other. Example:
                        // ids [a, x, b] with x missing give nuggets [a, b] and a count of 2.
                        Nugget nugget = item == null ? null : findNugget(snapshot, item.getNuggetId());
                        if (nugget != null) {
                            nuggets.add(nugget);
                            authorIds.add(nugget.getAuthor());
                        }
                    }
                }
                // continueWith rather than onSuccess, so that cancellation and failure can each be
                // passed on by hand into the outer source.
                getUsers(context, authorIds).continueWith(new bolts.Continuation<List<User>, Void>() {
                    @Override
                    public Void then(Task<List<User>> task) {
                        if (token != null && token.isCancellationRequested()) {
                            source.trySetCancelled();
                        } else if (task.isFaulted()) {
                            source.trySetError(task.getError());
                        } else {
                            List<User> authors = new ArrayList<>(task.getResult());
                            for (int i = 0; i < authors.size(); i++) {
                                if (authors.get(i) == null) {
                                    User author = new User();
                                    author.setFirstName(nuggets.get(i).getAuthorName());
                                    authors.set(i, author);
                                }
                            }
                            source.trySetResult(new PlaylistResponse(200, nuggets.size(), nuggets, authors));
                        }
                        return null;
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * The nugget with this key in any classification of a snapshot of nuggets, or null.
     */
    private static Nugget findNugget(DataSnapshot nuggets, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        // Classifications are searched in snapshot order, and the first one holding the key wins.
        for (DataSnapshot classification : nuggets.getChildren()) {
            DataSnapshot child = classification.child(key);
            // If the child exists but does not map, null is returned at once and later
            // classifications are not searched.
            if (child.exists()) {
                Nugget nugget = child.getValue(Nugget.class);
                if (nugget != null) {
                    nugget.setKey(key);
                    // When the stored classification is empty, it is filled from the name of the
                    // parent node the nugget was found under.
                    if (nugget.getClassificationType() == null || nugget.getClassificationType().isEmpty()) {
                        nugget.setClassificationType(classification.getKey());
                    }
                }
                return nugget;
            }
        }
        return null;
    }

    /**
     * Deletes a nugget of the user and its entry in the user's feed.
     */
    public static void removeNugget(Context context, Nugget nugget, String classificationType) {
        // Both removals use the classificationType argument, not the nugget's own. Neither removal
        // is awaited or checked.
        org(context).child("nuggets").child(classificationType).child(nugget.getKey()).removeValue();
        org(context).child("userFeed").child(getUser(context).getUid()).child(classificationType).child(nugget.getKey()).removeValue();
    }

    public static void removeNuggetFromFeed(Context context, Nugget nugget) {
        feedEntry(context, nugget).removeValue();
    }

    /**
     * Whether the nugget's feed entry is marked received.
     */
    public static Task<Boolean> isFeedReceived(Context context, Nugget nugget) {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        feedEntry(context, nugget).child("received").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only a stored boolean true counts. A missing node, any other value, or a failed
                // read all give false.
                source.trySetResult(Boolean.TRUE.equals(snapshot.getValue()));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetResult(false);
            }
        });
        return source.getTask();
    }

    /**
     * Marks the feed entry received, with the time.
     */
    public static void recordReceptionEventForFeed(Context context, Nugget nugget) {
        Map<String, Object> update = new HashMap<>();
        update.put("received", true);
        // Both children are merged by updateChildren, so other fields of the entry stay as they
        // are. ServerValue.TIMESTAMP is filled in by the server.
        update.put("receivedAt", ServerValue.TIMESTAMP);
        feedEntry(context, nugget).updateChildren(update);
    }

    /**
     * The nugget's feed entry; availableInFeed is false when the user's feed has none.
     */
    public static Task<FeedItemData> isNuggetPresentInFeed(Context context, Nugget nugget) {
        final TaskCompletionSource<FeedItemData> source = new TaskCompletionSource<>();
        feedEntry(context, nugget).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                FeedItemData data = snapshot.getValue() == null ? null : snapshot.getValue(FeedItemData.class);
                // A missing entry gives an empty FeedItemData with availableInFeed false, so
                // callers never receive null.
                if (data == null) data = new FeedItemData();
                data.setAvailableInFeed(snapshot.getValue() != null);
                source.trySetResult(data);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read returns a fresh FeedItemData without setting availableInFeed, so
                // it keeps whatever default that class gives.
                source.trySetResult(new FeedItemData());
            }
        });
        return source.getTask();
    }

    public static Query getBookmarksQuery(Context context) {
        // Ordered by createdAt ascending, so getBookmarkedItems lists the oldest bookmark first.
        return org(context).child("bookmarks").child(getUser(context).getUid()).orderByChild("createdAt");
    }

    /**
     * The user's bookmarks, oldest first.
     */
    public static Task<ArrayList<FeedItem>> getBookmarkedItems(Context context) {
        final TaskCompletionSource<ArrayList<FeedItem>> source = new TaskCompletionSource<>();
        getBookmarksQuery(context).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ArrayList<FeedItem> items = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    // Entries that do not map are skipped; each item is given its node name as
                    // key.
                    FeedItem item = child.getValue(FeedItem.class);
                    if (item != null) {
                        item.setKey(child.getKey());
                        items.add(item);
                    }
                }
                source.trySetResult(items);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * The nuggets saved on this device (their media or images are in the local store), as
     * general feed entries.
     */
    public static Task<ArrayList<FeedItem>> getSavedOfflineItems(Context context) {
        ArrayList<FeedItem> items = new ArrayList<>();
        // Reads the local nugget store synchronously on the calling thread. Task.forResult then
        // hands back an already completed task.
        for (String key : new NuggetDatabaseHelper(context).getAllNuggetIds()) {
            FeedItem item = new FeedItem();
            item.setKey(key);
            // Every saved item is labelled general, whatever its real classification. Readers that
            // build paths from it will look under nuggets/general.
            item.setClassificationType("general");
            items.add(item);
        }
        return Task.forResult(items);
    }

    public static void incrementSavedOfflineCount(Context context, String nuggetKey) {
        // The counter lives only under nuggets/general, matching the classification that
        // getSavedOfflineItems reports.
        addToCount(org(context).child("nuggets").child("general").child(nuggetKey).child("savedOfflineCount"), 1);
    }

    public static void decrementSavedOfflineCount(Context context, String nuggetKey) {
        addToCount(org(context).child("nuggets").child("general").child(nuggetKey).child("savedOfflineCount"), -1);
    }

    /**
     * Adds delta to the number at ref in one transaction; a count never goes below 0.
     */
    public static void addToCount(DatabaseReference ref, final long delta) {
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                // The handler can run more than once, first against the local cache and again when
                // the server value differs. A missing or non-numeric value counts as 0.
                Object value = currentData.getValue();
                long count = value instanceof Number ? ((Number) value).longValue() : 0;
                // Clamped at 0. For example, a count of 0 with delta -1 stays 0, and 4 with delta
                // 1 becomes 5.
                currentData.setValue(Math.max(0, count + delta));
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
            }
        });
    }

    public static void markNotificationAsRead(Context context, String notificationKey) {
        // Sets only the read flag; the rest of the notification is left as it is.
        org(context).child("notifications").child(getUser(context).getUid()).child(notificationKey).child("read").setValue(true);
    }

    /**
     * The user's entry of a course in the feed that a course list shows ("completed": the
     * completed feed, else the user's feed), with its key, or null when there is none; cancelled
     * when the token is.
     */
    public static Task<MyCourses> getCourseUnderUserFeedWithCancellationToken(Context context, String nuggetKey, String classificationType,
                                                                              final bolts.CancellationToken token, String feedType) {
        final TaskCompletionSource<MyCourses> source = new TaskCompletionSource<>();
        // The match ignores case, so "Completed" also selects completedFeed. Any other value, null
        // included, reads userFeed.
        String feed = "completed".equalsIgnoreCase(feedType) ? "completedFeed" : "userFeed";
        org(context).child(feed).child(getUser(context).getUid()).child(classificationType).child(nuggetKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (token != null && token.isCancellationRequested()) {
                            source.trySetCancelled();
                            return;
                        }
                        // A missing entry gives null; otherwise the key is taken from the node
                        // name, which is the course's nugget key.
                        MyCourses myCourses = snapshot.getValue() == null ? null : snapshot.getValue(MyCourses.class);
                        if (myCourses != null) myCourses.setKey(snapshot.getKey());
                        source.trySetResult(myCourses);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }

    /**
     * The course nugget of a user's course entry, with its key and that entry, or null when the
     * course is gone; cancelled when the token is.
     */
    public static Task<Course> getCoursesFromNugget(Context context, final MyCourses myCourses, final bolts.CancellationToken token) {
        final TaskCompletionSource<Course> source = new TaskCompletionSource<>();
        // The entry's key is used as the course's key under nuggets/course, so
        // getCourseUnderUserFeedWithCancellationToken must have set it.
        org(context).child("nuggets").child("course").child(myCourses.getKey())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (token != null && token.isCancellationRequested()) {
                            source.trySetCancelled();
                            return;
                        }
                        Course course = snapshot.getValue() == null ? null : snapshot.getValue(Course.class);
                        if (course != null) {
                            course.setKey(snapshot.getKey());
                            // The course carries the user's entry along, so a single object holds
                            // both the course and the user's progress in it.
                            course.setMyCourses(myCourses);
                        }
                        source.trySetResult(course);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }

    // ---------------------------------------------------------------- events

    /**
     * Logs the opening and starts a session that the following consumption events carry.
     */
    public static void recordNuggetOpenEvent(Context context, String nuggetKey, String source) {
        // One static id for the whole process. Every later consumption with a session carries the
        // most recent opening, whatever nugget that was, until another nugget is opened.
        sessionId = new AnalyticsLogger(context).logNuggetOpened(nuggetKey, source);
    }

    /**
     * Pushes an event record under events/&lt;kind&gt;.
     */
    private static void pushEvent(Context context, String kind, Nugget nugget, String nuggetKey, Map<String, Object> extra) {
        Map<String, Object> event = new HashMap<>();
        // Needs a signed-in user, as the uid is written into every event.
        event.put("userId", getUser(context).getUid());
        // A given nugget wins over nuggetKey; the classification is added only when a nugget is
        // given.
        event.put("nuggetId", nugget != null ? nugget.getKey() : nuggetKey);
        if (nugget != null) event.put("classificationType", nugget.getClassificationType());
        event.put("createdAt", ServerValue.TIMESTAMP);
        // Extra fields are merged last, so a key in extra replaces a base field of the same name.
        if (extra != null) event.putAll(extra);
        // push() gives each record a new, time-ordered key. The write is not awaited.
        org(context).child("events").child(kind).push().setValue(event);
    }

    /**
     * Marks the nugget consumed in the user's feed and records the event with the session of
     * its opening.
     */
    public static void recordConsumptionEvent(Context context, Nugget nugget) {
        recordConsumptionEvent(context, nugget, null);
    }

    /**
     * As above, for a nugget consumed as part of a course or under a consumption key.
     */
    public static void recordConsumptionEvent(Context context, Nugget nugget, String key) {
        Map<String, Object> extra = new HashMap<>();
        // The session is attached only if some nugget was opened earlier in this process;
        // otherwise the event has no sessionId.
        if (sessionId != null) extra.put("sessionId", sessionId);
        if (key != null && !key.isEmpty()) extra.put("key", key);
        consume(context, nugget, extra);
    }

    public static void recordConsumptionEventWithoutSession(Context context, Nugget nugget) {
        // A null extra adds nothing, so the event has neither a session nor a key.
        consume(context, nugget, null);
    }

    private static void consume(Context context, Nugget nugget, Map<String, Object> extra) {
        // consumedAt is overwritten on every consumption, so it keeps the latest time, while each
        // event record is kept separately.
        feedEntry(context, nugget).child("consumedAt").setValue(ServerValue.TIMESTAMP);
        pushEvent(context, "consumption", nugget, null, extra);
    }

    /**
     * Marks the nugget agreed to in the user's feed and records the event.
     */
    public static void recordAcknowledge(Context context, Nugget nugget) {
        recordAcknowledge(context, nugget, null);
    }

    public static void recordAcknowledge(Context context, Nugget nugget, String courseId) {
        // Sets agreedAt in the feed entry and records an acknowledge event; a non-empty courseId
        // goes into the event as key.
        feedEntry(context, nugget).child("agreedAt").setValue(ServerValue.TIMESTAMP);
        Map<String, Object> extra = new HashMap<>();
        if (courseId != null && !courseId.isEmpty()) extra.put("key", courseId);
        pushEvent(context, "acknowledge", nugget, null, extra);
    }

    public static void recordTaskCompletionEvent(Context context, String nuggetKey) {
        // Only the key is known here, so the event carries no classification type.
        pushEvent(context, "taskCompletion", null, nuggetKey, null);
    }

    /**
     * Media playback events carry the position in seconds where they happened.
     */
    public static void recordMediaPlayEvent(Context context, String nuggetKey, int second) {
        // The position is stored as the field "second" next to the usual event fields.
        pushEvent(context, "mediaPlay", null, nuggetKey, secondOf(second));
    }

    public static void recordMediaPauseEvent(Context context, String nuggetKey, int second) {
        pushEvent(context, "mediaPause", null, nuggetKey, secondOf(second));
    }

    public static void recordMediaStopEvent(Context context, String nuggetKey, int second) {
        pushEvent(context, "mediaStop", null, nuggetKey, secondOf(second));
    }

    public static void recordSlideshowOpenEvent(Context context, String nuggetKey, int second) {
        pushEvent(context, "slideshowOpen", null, nuggetKey, secondOf(second));
    }

    public static void recordQuizStartedEvent(Context context, Nugget nugget) {
        pushEvent(context, "quizStarted", nugget, null, null);
    }

    /**
     * Sends the answers given to a quiz or survey as one response of the user; the task gives
     * the new response's key once it is written.
     */
    public static Task<String> respondToQuestion(Context context, String nuggetKey, ArrayList<HashMap<String, Object>> responses,
                                                 String classificationType, String sectionId, String playlistKey) {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // push() makes a new key for each submission under responses/<nugget>/<uid>, so a user's
        // earlier responses to the same nugget are kept.
        final DatabaseReference ref = org(context).child("responses").child(nuggetKey).child(getUser(context).getUid()).push();
        Map<String, Object> response = new HashMap<>();
        response.put("responses", responses);
        response.put("classificationType", classificationType);
        // Null section and playlist ids are left out rather than written as null.
        if (sectionId != null) response.put("sectionId", sectionId);
        if (playlistKey != null) response.put("playlistId", playlistKey);
        response.put("createdAt", ServerValue.TIMESTAMP);
        // The key exists locally from the moment of push, but it is handed back only once the
        // server accepts the write. While offline the task stays pending.
        ref.setValue(response).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) source.trySetResult(ref.getKey());
                else source.trySetError(task.getException());
            }
        });
        return source.getTask();
    }

    public static void respondToQuiz(Context context, String nuggetKey, ArrayList<HashMap<String, Object>> responses,
                                     String classificationType, String playlistKey) {
        // A quiz response is a question response without a section id.
        respondToQuestion(context, nuggetKey, responses, classificationType, null, playlistKey);
    }

    private static Map<String, Object> secondOf(int second) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("second", second);
        return extra;
    }

    /**
     * Elapsed time as hours, minutes and seconds, e.g. 3723000 gives "01:02:03".
     */
    public static String formatMillis(long millis) {
        long seconds = millis / 1000;
        // Hours do not wrap. For example, 360000000 ms gives "100:00:00". Locale.US keeps the
        // digits ASCII.
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The names of the organisation's projects; the task is cancelled when the token is.
     */
    public static Task<List<String>> getProjectNames(Context context, final bolts.CancellationToken token) {
        final TaskCompletionSource<List<String>> source = new TaskCompletionSource<>();
        org(context).child("projects").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Cancellation is checked only when the data arrives; the read itself still runs
                // to completion.
                if (token != null && token.isCancellationRequested()) {
                    source.trySetCancelled();
                    return;
                }
                List<String> names = new ArrayList<>();
                for (DataSnapshot project : snapshot.getChildren()) {
                    Object name = project.child("name").getValue();
                    // Projects without a name are skipped; a name that is not a string is turned
                    // into one with String.valueOf.
                    if (name != null) names.add(String.valueOf(name));
                }
                source.trySetResult(names);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    // ---------------------------------------------------------------- likes

    /**
     * A tap on a nugget's like button: likes the nugget when the user hasn't yet, unlikes it when
     * they have, and turns the icon and the count shown beside it to match.
     */
    public static void likeButtonListener(final Context context, final ImageView likeButton, final TextView likesText, final Nugget nugget) {
        NuggetCountTracker.isNuggetLiked(context, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                // A failed check has a null result, which counts as not liked, so the tap likes
                // the nugget.
                boolean liked = Boolean.TRUE.equals(task.getResult());
                long count;
                try {
                    // The new count comes from the number already shown, not from the database.
                    // Text that is not a number counts as 0.
                    count = Long.parseLong(likesText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    count = 0;
                }
                // Example: text "7" and already liked means unlike and show 6. Not liked means
                // like and show 8. An unlike never shows below 0.
                if (liked) {
                    NuggetCountTracker.unlikeNugget(context, nugget);
                    likeButton.setImageResource(DrawableResources.like_inactive);
                    likesText.setText(String.valueOf(Math.max(0, count - 1)));
                } else {
                    NuggetCountTracker.likeNugget(context, nugget);
                    likeButton.setImageResource(DrawableResources.like_active);
                    likesText.setText(String.valueOf(count + 1));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    // ---------------------------------------------------------------- comments

    /**
     * Up to limit comments of a nugget, newest first; with before > 0 only those made at or
     * before that time.
     */
    public static Task<ArrayList<Comment>> getComments(Context context, String nuggetKey, int limit, long before) {
        final TaskCompletionSource<ArrayList<Comment>> source = new TaskCompletionSource<>();
        Query query = org(context).child("comments").child(nuggetKey).orderByChild("createdAt");
        // endAt is inclusive. For the next page, pass the createdAt of the oldest comment already
        // shown, and that comment comes back again as the first of the older page.
        if (before > 0) query = query.endAt(before);
        // limitToLast keeps the newest of the range. Example: limit 3 over times 1 to 5 picks 3,
        // 4, 5; with before 3 it picks 1, 2, 3.
        query.limitToLast(limit).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ArrayList<Comment> comments = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Comment comment = child.getValue(Comment.class);
                    if (comment != null) {
                        comment.setKey(child.getKey());
                        // Each comment is inserted at index 0, turning the ascending order into
                        // newest first: 3, 4, 5 becomes 5, 4, 3.
                        comments.add(0, comment);
                    }
                }
                source.trySetResult(comments);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * The authors of the comments, in the comments' order.
     */
    public static Task<List<User>> getCommentedUsers(Context context, List<Comment> comments) {
        List<String> ids = new ArrayList<>();
        // One id per comment, duplicates included, so the users line up with the comments index
        // for index.
        for (Comment comment : comments) ids.add(comment.getUserId());
        return getUsers(context, ids);
    }

    /**
     * Pairs each comment with its author; a comment whose author is unknown is left out.
     */
    public static ArrayList<CommentListItem> getCommentListItems(List<Comment> comments, List<User> users) {
        ArrayList<CommentListItem> items = new ArrayList<>();
        for (Comment comment : comments) {
            // Users are matched by key, not by index, so null places from getUsers are skipped and
            // the order of the comments is kept.
            for (User user : users) {
                if (user != null && user.getKey() != null && user.getKey().equals(comment.getUserId())) {
                    items.add(new CommentListItem(comment, user));
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Adds the user's comment and counts it on the nugget.
     */
    public static void postComment(Context context, Nugget nugget, String text) {
        Map<String, Object> comment = new HashMap<>();
        comment.put("userId", getUser(context).getUid());
        comment.put("comment", text);
        comment.put("createdAt", ServerValue.TIMESTAMP);
        // The comment and the counter are separate writes, not one atomic update, and neither is
        // awaited.
        org(context).child("comments").child(nugget.getKey()).push().setValue(comment);
        addToCount(org(context).child("nuggets").child(nugget.getClassificationType()).child(nugget.getKey()).child("comments"), 1);
    }

    /**
     * The values of the nugget's hot words, by hot word.
     */
    public static Task<HotwordCollection> getHotWords(Context context, String nuggetKey) {
        final TaskCompletionSource<HotwordCollection> source = new TaskCompletionSource<>();
        org(context).child("hotwords").child(nuggetKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                HotwordCollection collection = new HotwordCollection();
                for (DataSnapshot child : snapshot.getChildren()) {
                    // Every value is turned into a string, so numbers and booleans stored as hot
                    // words come back as text.
                    if (child.getValue() != null) collection.getValues().put(child.getKey(), String.valueOf(child.getValue()));
                }
                source.trySetResult(collection);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read gives an empty collection rather than an error.
                source.trySetResult(new HotwordCollection());
            }
        });
        return source.getTask();
    }

    // ---------------------------------------------------------------- tasks

    private static DatabaseReference taskProgress(Context context, Nugget nugget) {
        return org(context).child("taskProgress").child(nugget.getKey()).child(getUser(context).getUid());
    }

    private static Task<DatabaseReference> markTask(Context context, Nugget nugget, int taskId, String status) {
        // The task index is used as the key, so index 0 is stored at
        // taskProgress/<nugget>/<uid>/0.
        final DatabaseReference ref = taskProgress(context, nugget).child(String.valueOf(taskId));
        Map<String, Object> value = new HashMap<>();
        value.put("status", status);
        value.put("updatedAt", ServerValue.TIMESTAMP);
        final TaskCompletionSource<DatabaseReference> source = new TaskCompletionSource<>();
        // setValue replaces the whole node of that task, so only status and updatedAt are kept.
        ref.setValue(value).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) source.trySetResult(ref);
                else source.trySetError(task.getException());
            }
        });
        return source.getTask();
    }

    public static Task<DatabaseReference> markTaskAsStarted(Context context, Nugget nugget, int taskId) {
        return markTask(context, nugget, taskId, TASK_IN_PROGRESS);
    }

    public static Task<DatabaseReference> markTaskAsPaused(Context context, Nugget nugget, int taskId) {
        return markTask(context, nugget, taskId, TASK_PAUSED);
    }

    public static Task<DatabaseReference> markTaskAsDone(Context context, Nugget nugget, int taskId) {
        return markTask(context, nugget, taskId, TASK_DONE);
    }

    /**
     * The user's state of each task of the nugget, by task index from 0; a task never marked is
     * "Open".
     */
    public static Task<List<TaskStatus>> getTaskStatus(Context context, String nuggetKey) {
        final TaskCompletionSource<List<TaskStatus>> source = new TaskCompletionSource<>();
        org(context).child("taskProgress").child(nuggetKey).child(getUser(context).getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<TaskStatus> statuses = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            int index;
                            try {
                                // Keys that are not numbers are skipped.
                                index = Integer.parseInt(child.getKey());
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // The list grows to the highest marked index, and any gap is filled
                            // with Open. Example: "0" Done and "2" Paused give [Done, Open,
                            // Paused]; with nothing marked the list is empty.
                            while (statuses.size() <= index) {
                                TaskStatus open = new TaskStatus();
                                open.setKey(String.valueOf(statuses.size()));
                                open.setStatus(TASK_OPEN);
                                statuses.add(open);
                            }
                            Object status = child.child("status").getValue();
                            // A node with no status keeps Open.
                            if (status != null) statuses.get(index).setStatus(String.valueOf(status));
                        }
                        source.trySetResult(statuses);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }

    /**
     * Whether the task nugget is assigned to the user: shared with him, or his own.
     */
    public static Task<Boolean> checkTaskIsShared(Context context, Nugget nugget) {
        final String uid = getUser(context).getUid();
        // The author check returns true without any read; a user who is not the author needs a
        // feed entry.
        if (uid.equals(nugget.getAuthor())) return Task.forResult(true);
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        feedEntry(context, nugget).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Any value at the feed entry counts as assigned; a failed read counts as not
                // assigned.
                source.trySetResult(snapshot.getValue() != null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.trySetResult(false);
            }
        });
        return source.getTask();
    }

    /**
     * Marks the task list seen in the user's feed; a list that is not in his feed gets no entry
     * (checkTaskIsShared reads the entry's presence).
     */
    public static void markTaskListAsSeen(Context context, Nugget nugget) {
        final DatabaseReference entry = feedEntry(context, nugget);
        entry.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The read and the write are separate steps, not atomic. An entry removed in
                // between could be recreated holding only seenAt.
                if (snapshot.getValue() != null) entry.child("seenAt").setValue(ServerValue.TIMESTAMP);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Lists the task nugget under completedTasks/&lt;uid&gt; with its author.
     */
    public static void addTaskToCompletedList(Context context, Nugget nugget) {
        Map<String, Object> value = new HashMap<>();
        value.put("author", nugget.getAuthor());
        value.put("refreshedAt", ServerValue.TIMESTAMP);
        // setValue replaces any earlier entry for the nugget, so refreshedAt holds the latest
        // completion.
        org(context).child("completedTasks").child(getUser(context).getUid()).child(nugget.getKey()).setValue(value);
    }

    public static void removeTaskFromCompletedList(Context context, Nugget nugget) {
        org(context).child("completedTasks").child(getUser(context).getUid()).child(nugget.getKey()).removeValue();
    }

    /**
     * The completed task nuggets of the user and their authors, index for index.
     */
    public static Task<CompletedTaskIds> getCompletedTaskIds(Context context) {
        final TaskCompletionSource<CompletedTaskIds> source = new TaskCompletionSource<>();
        org(context).child("completedTasks").child(getUser(context).getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        CompletedTaskIds ids = new CompletedTaskIds();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            Object author = child.child("author").getValue();
                            // Entries without an author are skipped, so nuggetIds and authorIds
                            // stay the same length and line up index for index.
                            if (author != null) {
                                ids.getNuggetIds().add(child.getKey());
                                ids.getAuthorIds().add(String.valueOf(author));
                            }
                        }
                        source.trySetResult(ids);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }

    // ---------------------------------------------------------------- task remarks, images, labour
    // Own task lists: taskRemarks/<nugget>/<uid>/<index> (progress, remark, historyRemarks/<push>),
    // taskImages/<nugget>/<index>/<push>, taskLabor/<nugget>/<uid>/<index>/<date>/<labour key>.
    // Shared task lists: sharedTaskProgress/<nugget>/<index> (status, progress, users/<uid>,
    // historyRemarks/<push>), sharedTaskLabor/<nugget>/<index>/<date>/<labour key>; labour
    // categories: laborCategories/<category>/<labour key>.

    private static DatabaseReference taskRemark(Context context, Nugget nugget, int index) {
        // Own task lists are stored per user, under the user's uid and then the task index.
        return org(context).child("taskRemarks").child(nugget.getKey()).child(getUser(context).getUid()).child(String.valueOf(index));
    }

    private static DatabaseReference sharedTask(Context context, Nugget nugget, int index) {
        // Shared tasks have no uid in the path, so every assignee reads and writes the same node.
        return org(context).child("sharedTaskProgress").child(nugget.getKey()).child(String.valueOf(index));
    }

    /** The value at ref, or null when there is none or the read fails. */
    private static Task<Object> read(DatabaseReference ref) {
        final TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                source.trySetResult(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read gives null, just like a missing node, so the callers below treat a
                // failure as no data.
                source.trySetResult(null);
            }
        });
        return source.getTask();
    }

    private static Task<DatabaseReference> write(final DatabaseReference ref, Map<String, Object> values) {
        final TaskCompletionSource<DatabaseReference> source = new TaskCompletionSource<>();
        // updateChildren merges into the node, so children not named in values are left as they
        // are.
        ref.updateChildren(values).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) source.trySetResult(ref);
                else source.trySetError(task.getException());
            }
        });
        return source.getTask();
    }

    private static Task<DatabaseReference> markSharedTask(Context context, Nugget nugget, int taskId, String status) {
        String uid = getUser(context).getUid();
        Map<String, Object> value = new HashMap<>();
        value.put("status", status);
        value.put("updatedAt", ServerValue.TIMESTAMP);
        // Keys containing slashes make a multi-path update. The task's own status and the user's
        // entry under users/<uid> change together in one atomic write.
        value.put("users/" + uid + "/status", status);
        value.put("users/" + uid + "/createdAt", ServerValue.TIMESTAMP);
        return write(sharedTask(context, nugget, taskId), value);
    }

    public static Task<DatabaseReference> markSharedTaskAsStarted(Context context, Nugget nugget, int taskId) {
        // Writes the literal "Started", not TASK_IN_PROGRESS.
        return markSharedTask(context, nugget, taskId, "Started");
    }

    public static Task<DatabaseReference> markSharedTaskAsPaused(Context context, Nugget nugget, int taskId) {
        return markSharedTask(context, nugget, taskId, TASK_PAUSED);
    }

    public static Task<DatabaseReference> markSharedTaskAsDone(Context context, Nugget nugget, int taskId) {
        return markSharedTask(context, nugget, taskId, TASK_DONE);
    }

    /**
     * The state of each task of a shared list from the given index on, one entry a task; a task
     * never marked is "Open".
     */
    public static Task<List<TaskStatus>> getSharedTaskStatus(Context context, Nugget nugget, final int position) {
        return read(org(context).child("sharedTaskProgress").child(nugget.getKey())).onSuccess(new Continuation<Object, List<TaskStatus>>() {
            @Override
            public List<TaskStatus> then(Task<Object> task) {
                List<TaskStatus> statuses = new ArrayList<>();
                Map<String, Object> tasks = asMap(task.getResult());
                int last = -1;
                // The highest numeric key sets where the list ends; keys that are not numbers are
                // ignored.
                for (String key : tasks.keySet()) {
                    try {
                        last = Math.max(last, Integer.parseInt(key));
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Example: keys 0 and 3 with position 1 give entries 1, 2 and 3, where 1 and 2 are
                // Open. A position past the last key, or no data at all, gives an empty list.
                for (int i = position; i <= last; i++) {
                    TaskStatus status = new TaskStatus();
                    status.setKey(String.valueOf(i));
                    Object value = asMap(tasks.get(String.valueOf(i))).get("status");
                    status.setStatus(value != null ? String.valueOf(value) : TASK_OPEN);
                    statuses.add(status);
                }
                return statuses;
            }
        });
    }

    /**
     * Whether the shared task list is assigned to the user, as checkTaskIsShared tells it.
     */
    public static Task<Boolean> checkSharedTaskIsShared(Context context, Nugget nugget, int position) {
        // The answer depends only on the nugget; the position does not change it.
        return checkTaskIsShared(context, nugget);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        // The database hands back a List instead of a Map for nodes whose keys are mostly
        // consecutive integers, so both shapes are accepted.
        if (value instanceof Map) return (Map<String, Object>) value;
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<Object> list = (List<Object>) value;
            // The List is turned back into index keys, and null gaps are dropped. Any other value,
            // null included, gives an empty map, which lets callers read fields without null
            // checks.
            for (int i = 0; i < list.size(); i++) if (list.get(i) != null) map.put(String.valueOf(i), list.get(i));
            return map;
        }
        return new HashMap<>();
    }

    /** One history remark from its stored entry; the user is resolved by the caller. */
    private static HistoryRemark historyRemark(String key, Object value) {
        Map<String, Object> entry = asMap(value);
        HistoryRemark remark = new HistoryRemark();
        remark.setKey(key);
        // A missing remark becomes ""; missing progress and user id stay null; createdAt is set
        // only when it is numeric.
        remark.setRemarks(entry.get("remarks") != null ? String.valueOf(entry.get("remarks")) : "");
        remark.setProgress(entry.get("progress") != null ? String.valueOf(entry.get("progress")) : null);
        remark.setUserID(entry.get("userID") != null ? String.valueOf(entry.get("userID")) : null);
        if (entry.get("createdAt") instanceof Number) remark.setCreatedAt(((Number) entry.get("createdAt")).longValue());
        List<String> images = new ArrayList<>();
        // Images may be stored as a list or a map of URLs. They are taken in the order the map
        // yields its values.
        for (Object url : asMap(entry.get("images")).values()) images.add(String.valueOf(url));
        remark.setImages(images);
        return remark;
    }

    /** The history remarks under ref, newest first. */
    private static ArrayList<HistoryRemark> historyRemarks(Object value) {
        ArrayList<HistoryRemark> remarks = new ArrayList<>();
        for (Map.Entry<String, Object> e : asMap(value).entrySet()) remarks.add(historyRemark(e.getKey(), e.getValue()));
        Collections.sort(remarks, new Comparator<HistoryRemark>() {
            @Override
            public int compare(HistoryRemark a, HistoryRemark b) {
                // Arguments are swapped to sort by createdAt descending, which puts the newest
                // remark first.
                return Long.compare(b.getCreatedAt(), a.getCreatedAt());
            }
        });
        return remarks;
    }

    /**
     * The remarks the user made on a task of his own list, newest first.
     */
    public static Task<ArrayList<HistoryRemark>> getRemarks(Context context, Nugget nugget, int index) {
        return read(taskRemark(context, nugget, index).child("historyRemarks")).onSuccess(new Continuation<Object, ArrayList<HistoryRemark>>() {
            @Override
            public ArrayList<HistoryRemark> then(Task<Object> task) {
                return historyRemarks(task.getResult());
            }
        });
    }

    /**
     * The remarks of a shared task, newest first, with the images they carry and the ids of
     * their authors (remark by remark, and image by image); null when it has none.
     */
    public static Task<SharedHistoryRemarkWrapper> getSharedHistoryRemarks(Context context, Nugget nugget, int index) {
        return read(sharedTask(context, nugget, index).child("historyRemarks")).onSuccess(new Continuation<Object, SharedHistoryRemarkWrapper>() {
            @Override
            public SharedHistoryRemarkWrapper then(Task<Object> task) {
                SharedHistoryRemarkWrapper wrapper = new SharedHistoryRemarkWrapper();
                for (HistoryRemark remark : historyRemarks(task.getResult())) {
                    wrapper.getSharedHistoryRemarks().add(remark);
                    // remarkUserIds gets one id per remark, while userIds gets one per image, so
                    // each of those lists lines up with its own list: remarks or taskImages.
                    wrapper.getRemarkUserIds().add(remark.getUserID());
                    for (String url : remark.getImages()) {
                        TaskImage image = new TaskImage();
                        image.setUrl(url);
                        image.setCreatedAt(remark.getCreatedAt());
                        wrapper.getTaskImages().add(image);
                        wrapper.getUserIds().add(remark.getUserID());
                    }
                }
                // A task without remarks gives null rather than an empty wrapper.
                return wrapper.getSharedHistoryRemarks().isEmpty() ? null : wrapper;
            }
        });
    }

    /**
     * The current progress and remark of a task of the user's own list ("" when none).
     */
    public static Task<TaskRemark> getRemark(Context context, Nugget nugget, int index) {
        return read(taskRemark(context, nugget, index)).onSuccess(new Continuation<Object, TaskRemark>() {
            @Override
            public TaskRemark then(Task<Object> task) {
                Map<String, Object> value = asMap(task.getResult());
                // Missing progress and remark become "", so the result is never null, even when
                // the read failed.
                return new TaskRemark(value.get("progress") != null ? String.valueOf(value.get("progress")) : "",
                        value.get("remark") != null ? String.valueOf(value.get("remark")) : "");
            }
        });
    }

    private static Map<String, Object> remarkValue(String progress, String remark) {
        Map<String, Object> value = new HashMap<>();
        value.put("progress", progress);
        value.put("remark", remark);
        // updatedAt is filled in by the server, and the task's other children survive the update.
        value.put("updatedAt", ServerValue.TIMESTAMP);
        return value;
    }

    /**
     * Sets the current progress and remark of the task.
     */
    public static Task<DatabaseReference> updateRemark(Context context, Nugget nugget, int index, String progress, String remark) {
        return write(taskRemark(context, nugget, index), remarkValue(progress, remark));
    }

    /**
     * updateRemark without waiting for the server: the write is kept until the database is
     * reached.
     */
    public static void updateRemarkWithoutInternet(Context context, Nugget nugget, int index, String progress, String remark) {
        // The write is not awaited. The database client keeps it locally and sends it once it is
        // connected again.
        taskRemark(context, nugget, index).updateChildren(remarkValue(progress, remark));
    }

    private static Map<String, Object> historyValue(Context context, String progress, String remark) {
        Map<String, Object> value = new HashMap<>();
        value.put("progress", progress);
        // The history entry uses "remarks" where the current value uses "remark"; historyRemark
        // reads the "remarks" field.
        value.put("remarks", remark);
        value.put("createdAt", ServerValue.TIMESTAMP);
        value.put("userID", getUser(context).getUid());
        return value;
    }

    /**
     * Adds a remark to the task's history; the task gives true once it is written.
     */
    public static Task<Boolean> addRemark(Context context, Nugget nugget, int index, String progress, String remark) {
        return write(taskRemark(context, nugget, index).child("historyRemarks").push(), historyValue(context, progress, remark))
                .continueWith(new Continuation<DatabaseReference, Boolean>() {
                    @Override
                    public Boolean then(Task<DatabaseReference> task) {
                        // A failed write turns into false rather than a faulted task, so callers
                        // check the Boolean only.
                        return !task.isFaulted();
                    }
                });
    }

    /**
     * addRemark without waiting for the server.
     */
    public static void addRemarkWithoutInternet(Context context, Nugget nugget, int index, String progress, String remark) {
        // A new push key is made locally, so an entry added offline keeps its place once it is
        // sent.
        taskRemark(context, nugget, index).child("historyRemarks").push().setValue(historyValue(context, progress, remark));
    }

    /** Whether the task has a remark history yet. */
    public static Task<Boolean> isRemarkHistoryAvailable(Context context, Nugget nugget, int index) {
        return read(taskRemark(context, nugget, index).child("historyRemarks")).onSuccess(new Continuation<Object, Boolean>() {
            @Override
            public Boolean then(Task<Object> task) {
                // Any stored value counts; a failed read reads as no history.
                return task.getResult() != null;
            }
        });
    }

    /** The task's current progress, or null when it has none. */
    public static Task<String> isTaskProgressAvailable(Context context, Nugget nugget, int index) {
        return readString(taskRemark(context, nugget, index).child("progress"));
    }

    /** The task's current remark, or null when it has none. */
    public static Task<String> isTaskRemarkAvailable(Context context, Nugget nugget, int index) {
        return readString(taskRemark(context, nugget, index).child("remark"));
    }

    private static Task<String> readString(DatabaseReference ref) {
        return read(ref).onSuccess(new Continuation<Object, String>() {
            @Override
            public String then(Task<Object> task) {
                // A value that is not a string is turned into one; a missing value, or a failed
                // read, gives null.
                return task.getResult() != null ? String.valueOf(task.getResult()) : null;
            }
        });
    }

    /**
     * The images added to a task, oldest first, each with the user who added it.
     */
    public static Task<ArrayList<TaskImage>> getProgressImagesOfSubTask(final Context context, String nuggetKey, int index) {
        // These lists are filled in the first step and paired by index in the second, so both
        // steps must walk the entries in the same order.
        final ArrayList<TaskImage> images = new ArrayList<>();
        final List<String> userIds = new ArrayList<>();
        return read(org(context).child("taskImages").child(nuggetKey).child(String.valueOf(index))).onSuccessTask(new Continuation<Object, Task<List<User>>>() {
            @Override
            public Task<List<User>> then(Task<Object> task) {
                List<Map<String, Object>> entries = new ArrayList<>();
                for (Object value : asMap(task.getResult()).values()) entries.add(asMap(value));
                Collections.sort(entries, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        // Sorted by createdAt ascending, which puts the oldest image first. A
                        // missing or non-numeric time counts as 0 and sorts to the front.
                        return Long.compare(millis(a.get("createdAt")), millis(b.get("createdAt")));
                    }
                });
                for (Map<String, Object> entry : entries) {
                    TaskImage image = new TaskImage();
                    image.setUrl(String.valueOf(entry.get("url")));
                    image.setCreatedAt(millis(entry.get("createdAt")));
                    images.add(image);
                    userIds.add(String.valueOf(entry.get("userID")));
                }
                return getUsers(context, userIds);
            }
        }).onSuccess(new Continuation<List<User>, ArrayList<TaskImage>>() {
            @Override
            public ArrayList<TaskImage> then(Task<List<User>> task) {
                // getUsers keeps the order of the ids, so user i is the one who added image i; an
                // unknown id leaves that image's user null.
                for (int i = 0; i < images.size(); i++) images.get(i).setUser(task.getResult().get(i));
                return images;
            }
        });
    }

    private static long millis(Object value) {
        // Missing or non-numeric values read as 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /**
     * Uploads an image of a task to storage (&lt;org&gt;/&lt;uid&gt;/task_&lt;nugget&gt;_&lt;index&gt;_&lt;millis&gt;)
     * and lists it under the task's images; the task gives its url.
     */
    public static Task<String> uploadImageToSubTask(final Context context, final String nuggetKey, byte[] bytes, final int index, String mimeType) {
        final String bucket = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions().getStorageBucket();
        // Only a MIME type ending in png gives .png; "image/webp" or a null type gives .jpg.
        String extension = mimeType != null && mimeType.endsWith("png") ? ".png" : ".jpg";
        // The name includes the current time in milliseconds, so repeated uploads for one task do
        // not overwrite each other.
        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + bucket).child(UserUtils.getPrimaryOrgId(context)).child(getUser(context).getUid())
                .child("task_" + nuggetKey + "_" + index + "_" + System.currentTimeMillis() + extension);
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        ref.putBytes(bytes).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot snapshot) {
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Uri>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Uri> task) {
                if (!task.isSuccessful()) {
                    source.trySetError(task.getException());
                    return;
                }
                String url = task.getResult().toString();
                Map<String, Object> image = new HashMap<>();
                image.put("url", url);
                image.put("createdAt", ServerValue.TIMESTAMP);
                image.put("userID", getUser(context).getUid());
                // The listing write is not awaited. The URL is returned even if that write later
                // fails.
                org(context).child("taskImages").child(nuggetKey).child(String.valueOf(index)).push().setValue(image);
                source.trySetResult(url);
            }
        });
        return source.getTask();
    }

    /**
     * The labour types of the nugget's labour category, each with a count of 0.
     */
    public static Task<ArrayList<TaskLaborType>> getLaborCategories(Context context, Nugget nugget) {
        // A nugget with no labour category gives null, not an empty list.
        if (nugget.getLabourCategory() == null) return Task.forResult(null);
        return read(org(context).child("laborCategories").child(nugget.getLabourCategory())).onSuccess(new Continuation<Object, ArrayList<TaskLaborType>>() {
            @Override
            public ArrayList<TaskLaborType> then(Task<Object> task) {
                return laborTypes(task.getResult());
            }
        });
    }

    private static ArrayList<TaskLaborType> laborTypes(Object value) {
        ArrayList<TaskLaborType> types = new ArrayList<>();
        for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
            Map<String, Object> entry = asMap(e.getValue());
            TaskLaborType type = new TaskLaborType();
            type.setKey(e.getKey());
            // A labour type stored as a plain string has no fields, so the string itself becomes
            // the label. Example: "k1": "Welding" gives the type Welding under key k1.
            type.setLaborType(entry.get("laborType") != null ? String.valueOf(entry.get("laborType")) : String.valueOf(e.getValue()));
            if (entry.get("count") instanceof Number) type.setCount(((Number) entry.get("count")).intValue());
            types.add(type);
        }
        Collections.sort(types, new Comparator<TaskLaborType>() {
            @Override
            public int compare(TaskLaborType a, TaskLaborType b) {
                // Sorted by label ignoring case, so "drilling" comes before "Welding".
                return a.getLaborType().compareToIgnoreCase(b.getLaborType());
            }
        });
        return types;
    }

    private static DatabaseReference taskLabor(Context context, Nugget nugget, int index, String date) {
        // One node per task index and date string, holding one child per labour key.
        return org(context).child("taskLabor").child(nugget.getKey()).child(getUser(context).getUid()).child(String.valueOf(index)).child(date);
    }

    private static DatabaseReference sharedTaskLabor(Context context, Nugget nugget, int index, String date) {
        return org(context).child("sharedTaskLabor").child(nugget.getKey()).child(String.valueOf(index)).child(date);
    }

    private static Task<ArrayList<TaskLaborType>> readLabor(DatabaseReference ref) {
        return read(ref).onSuccess(new Continuation<Object, ArrayList<TaskLaborType>>() {
            @Override
            public ArrayList<TaskLaborType> then(Task<Object> task) {
                return laborTypes(task.getResult());
            }
        });
    }

    /** The labour the user gave for the task on the date (yyyy-MM-dd), type by type. */
    public static Task<ArrayList<TaskLaborType>> getTaskLaborDetails(Context context, Nugget nugget, int index, String date) {
        return readLabor(taskLabor(context, nugget, index, date));
    }

    /** The labour given for the shared task on the date, type by type. */
    public static Task<ArrayList<TaskLaborType>> getSharedTaskLaborDetails(Context context, Nugget nugget, int index, String date) {
        return readLabor(sharedTaskLabor(context, nugget, index, date));
    }

    /**
     * Each type writes two slash paths under its key, so labour types not in the list keep their
     * stored values for that date.
     */
    private static Task<Boolean> writeLabor(DatabaseReference ref, List<TaskLaborType> laborTypes) {
        Map<String, Object> values = new HashMap<>();
        for (TaskLaborType type : laborTypes) {
            values.put(type.getKey() + "/laborType", type.getLaborType());
            values.put(type.getKey() + "/count", type.getCount());
        }
        return write(ref, values).continueWith(new Continuation<DatabaseReference, Boolean>() {
            @Override
            public Boolean then(Task<DatabaseReference> task) {
                return !task.isFaulted();
            }
        });
    }

    /** Sets the labour the user gave for the task on the date; the task gives true once written. */
    public static Task<Boolean> addTaskLaborDetails(Context context, Nugget nugget, int index, String date, List<TaskLaborType> laborTypes) {
        return writeLabor(taskLabor(context, nugget, index, date), laborTypes);
    }

    public static Task<Boolean> addSharedTaskLaborDetails(Context context, Nugget nugget, int index, String date, List<TaskLaborType> laborTypes) {
        return writeLabor(sharedTaskLabor(context, nugget, index, date), laborTypes);
    }

    /**
     * Sets a shared task's progress; the task gives true once it is written.
     */
    public static Task<Boolean> updateSharedTaskProgress(Context context, Nugget nugget, int position, String progress) {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        org(context).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(position)).child("progress")
                .setValue(progress).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        // A failed write gives false instead of an error.
                        source.trySetResult(task.isSuccessful());
                    }
                });
        return source.getTask();
    }

    /**
     * Uploads the remark's images of a shared task to storage
     * (&lt;org&gt;/&lt;uid&gt;/task_remark_&lt;index&gt;_&lt;millis&gt;.jpg), then writes the
     * history entry with their urls and moves the task's progress (SaveRemarksContinuation).
     */
    public static void uploadSharedTaskRemarkImages(Context context, Nugget nugget, int position, String progress, String remarks,
                                                    List<byte[]> images, OnProgressListener<UploadTask.TaskSnapshot> progressListener) {
        final String bucket = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions().getStorageBucket();
        StorageReference folder = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + bucket).child(UserUtils.getPrimaryOrgId(context)).child(getUser(context).getUid());
        List<Task<String>> urls = new ArrayList<>();
        // The uploads run in parallel. The file name holds the image index and the current time,
        // so images from one remark do not collide.
        for (int i = 0; i < images.size(); i++) {
            final StorageReference ref = folder.child("task_remark_" + i + "_" + System.currentTimeMillis() + ".jpg");
            final TaskCompletionSource<String> url = new TaskCompletionSource<>();
            UploadTask upload = ref.putBytes(images.get(i));
            // The same listener receives progress from every upload, so it sees each file's
            // progress separately, not a single total.
            if (progressListener != null) upload.addOnProgressListener(progressListener);
            upload.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot snapshot) {
                    return ref.getDownloadUrl();
                }
            }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Uri>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Uri> task) {
                    if (task.isSuccessful()) url.trySetResult(task.getResult().toString());
                    else url.trySetError(task.getException());
                }
            });
            // Each URL task is in the same position as its image, since whenAllResult keeps that
            // order.
            urls.add(url.getTask());
        }
        // The continuation runs only after every upload has produced its URL. With no images it
        // runs at once with an empty list.
        Task.whenAllResult(urls).onSuccess(new SaveRemarksContinuation(context, nugget, position, progress, remarks));
    }
}
