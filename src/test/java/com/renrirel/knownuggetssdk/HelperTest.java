package com.renrirel.knownuggetssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;

/**
 * The core rules the SDK's screens rest on, through Helper over the database stand-in: the user
 * and organisation that a sign-in resolves, task states, saved-offline counts and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private Context context;

    @Before
    public void signIn() throws Exception {
        newProcess();
        context = RuntimeEnvironment.getApplication();
        Helper.currentUser = null;
        Helper.currentOrganization = null;
        KNInstanceCredentials credentials = new KNInstanceCredentials();
        credentials.setApiKey("api-1");
        credentials.setAppId("1:22:android:33");
        credentials.setDatabaseUrl("https://demo.example");
        credentials.setStorageBucket("demo.appspot.com");
        credentials.setSenderId("22");
        KnowNuggetsSDK.getInstance().initKNSDK(context, credentials);
        DatabaseReference db = db();
        db.child("users").child("u1").setValue(map("firstName", "Ann", "lastName", "Lee", "organization", "org1", "isActive", true));
        db.child("clientOrganizations").child("org1").child("details").setValue(map("name", "Acme", "city", "Oslo"));
        ShadowLooper.idleMainLooper();
        FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).signInWithCustomToken("u1");
        // The SDK's check of the sign-in resolves the user and the organisation.
        assertTrue(KnowNuggetsSDK.getInstance().isAuthenticated(context));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signInResolvesTheUserAndTheOrganisation() {
        assertEquals("u1", Helper.currentUser.getUid());
        assertEquals("Ann Lee", Helper.currentUser.getFullName());
        assertEquals("org1", UserUtils.getPrimaryOrgId(context));
        assertEquals("Acme", Helper.currentOrganization.getName());

        // A new process finds both in preferences.
        Helper.currentUser = null;
        Helper.currentOrganization = null;
        assertEquals("Ann", UserUtils.getCurrentUser(context).getFirstName());
        assertEquals("Oslo", UserUtils.getCurrentOrganization(context).getCity());
        assertEquals("u1", Helper.getUser(context).getUid());
    }

    @Test
    public void taskStatesFollowTheMarksByTaskIndex() {
        Nugget nugget = nugget("t1", "tasklist");
        List<TaskStatus> statuses = result(Helper.getTaskStatus(context, "t1"));
        assertTrue(statuses.isEmpty());

        result(Helper.markTaskAsStarted(context, nugget, 1));
        statuses = result(Helper.getTaskStatus(context, "t1"));
        assertEquals(2, statuses.size());
        assertEquals("Open", statuses.get(0).getStatus());
        assertEquals("In Progress", statuses.get(1).getStatus());

        result(Helper.markTaskAsPaused(context, nugget, 1));
        result(Helper.markTaskAsDone(context, nugget, 0));
        statuses = result(Helper.getTaskStatus(context, "t1"));
        assertEquals("Done", statuses.get(0).getStatus());
        assertEquals("Paused", statuses.get(1).getStatus());

        Helper.addTaskToCompletedList(context, nugget);
        ShadowLooper.idleMainLooper();
        assertEquals("t1", result(Helper.getCompletedTaskIds(context)).getNuggetIds().get(0));
        assertEquals("a1", result(Helper.getCompletedTaskIds(context)).getAuthorIds().get(0));
        Helper.removeTaskFromCompletedList(context, nugget);
        ShadowLooper.idleMainLooper();
        assertTrue(result(Helper.getCompletedTaskIds(context)).getNuggetIds().isEmpty());
    }

    @Test
    public void savedOfflineCountNeverGoesBelowZero() {
        DatabaseReference count = db().child("clientOrganizations").child("org1").child("nuggets").child("general")
                .child("n1").child("savedOfflineCount");
        Helper.incrementSavedOfflineCount(context, "n1");
        Helper.incrementSavedOfflineCount(context, "n1");
        ShadowLooper.idleMainLooper();
        assertEquals(2L, read(count));
        Helper.decrementSavedOfflineCount(context, "n1");
        Helper.decrementSavedOfflineCount(context, "n1");
        Helper.decrementSavedOfflineCount(context, "n1");
        ShadowLooper.idleMainLooper();
        assertEquals(0L, read(count));
    }

    @Test
    public void bookmarksAreListedAndCountedOnTheNugget() {
        Nugget nugget = nugget("n1", "general");
        assertFalse(result(BookmarkActions.BookmarkManager.isBookmarked(context, nugget)));
        BookmarkActions.BookmarkManager.addBookmark(context, nugget, 0L, true);
        ShadowLooper.idleMainLooper();
        assertTrue(result(BookmarkActions.BookmarkManager.isBookmarked(context, nugget)));
        FeedItem bookmark = result(Helper.getBookmarkedItems(context)).get(0);
        assertEquals("n1", bookmark.getKey());
        assertEquals("general", bookmark.getClassificationType());
        DatabaseReference count = db().child("clientOrganizations").child("org1").child("nuggets").child("general")
                .child("n1").child("bookmarkCount");
        assertEquals(1L, read(count));

        BookmarkActions.BookmarkManager.removeBookmark(context, nugget);
        ShadowLooper.idleMainLooper();
        assertFalse(result(BookmarkActions.BookmarkManager.isBookmarked(context, nugget)));
        assertEquals(0L, read(count));
    }

    @Test
    public void draftsOfTheEarlierStoreMoveOnce() {
        context.getSharedPreferences("KNOW_SDK", Context.MODE_PRIVATE).edit()
                .putStringSet("f1", new java.util.HashSet<>(java.util.Arrays.asList("200", "100"))).apply();
        for (String time : DraftStore.getTimestamps(context, "f1")) {
            DraftStore.migrateEntry(context, "f1", Long.parseLong(time));
            DraftStore.cleanUpEntry(context, "f1", Long.parseLong(time));
        }
        assertTrue(DraftStore.getTimestamps(context, "f1").isEmpty());
        assertEquals(java.util.Arrays.asList("100", "200"), DraftStore.getDrafts(context, "f1"));
        DraftStore.removeDraft(context, "f1", 100L);
        assertEquals(java.util.Arrays.asList("200"), result(DraftStore.fetchDraftTimeStamps(context, "f1")));
    }

    @Test
    public void feedEntriesAreReceivedAndConsumedOnce() {
        Nugget nugget = nugget("n1", "general");
        db().child("clientOrganizations").child("org1").child("userFeed").child("u1").child("general").child("n1")
                .setValue(map("author", "a1", "createdAt", 5L));
        ShadowLooper.idleMainLooper();
        assertFalse(result(Helper.isFeedReceived(context, nugget)));
        Helper.recordReceptionEventForFeed(context, nugget);
        ShadowLooper.idleMainLooper();
        assertTrue(result(Helper.isFeedReceived(context, nugget)));

        Helper.recordNuggetOpenEvent(context, "n1", "FeedView");
        Helper.recordConsumptionEvent(context, nugget);
        ShadowLooper.idleMainLooper();
        assertTrue(result(Helper.isNuggetPresentInFeed(context, nugget)).getConsumedAt() > 0);
        Map<?, ?> events = (Map<?, ?>) read(db().child("clientOrganizations").child("org1").child("events").child("consumption"));
        Map<?, ?> event = (Map<?, ?>) events.values().iterator().next();
        assertEquals("n1", event.get("nuggetId"));
        assertTrue(event.containsKey("sessionId"));
    }

    @Test
    public void commentsComeNewestFirstWithTheirAuthors() {
        Nugget nugget = nugget("n1", "general");
        DatabaseReference comments = db().child("clientOrganizations").child("org1").child("comments").child("n1");
        comments.child("c1").setValue(map("userId", "u1", "comment", "first", "createdAt", 100L));
        comments.child("c2").setValue(map("userId", "u1", "comment", "second", "createdAt", 200L));
        comments.child("c3").setValue(map("userId", "u1", "comment", "third", "createdAt", 300L));
        ShadowLooper.idleMainLooper();

        ArrayList<Comment> page = result(Helper.getComments(context, "n1", 2, 0));
        assertEquals("third", page.get(0).getComment());
        assertEquals("second", page.get(1).getComment());
        ArrayList<Comment> older = result(Helper.getComments(context, "n1", 2, 200));
        assertEquals("second", older.get(0).getComment());
        assertEquals("first", older.get(1).getComment());

        List<User> authors = result(Helper.getCommentedUsers(context, page));
        ArrayList<CommentListItem> items = Helper.getCommentListItems(page, authors);
        assertEquals("Ann", items.get(0).getUser().getFirstName());

        Helper.postComment(context, nugget, "fourth");
        ShadowLooper.idleMainLooper();
        assertEquals("fourth", result(Helper.getComments(context, "n1", 1, 0)).get(0).getComment());
        assertEquals(1L, read(db().child("clientOrganizations").child("org1").child("nuggets").child("general")
                .child("n1").child("comments")));
    }

    private static Nugget nugget(String key, String classificationType) {
        Nugget nugget = new Nugget();
        nugget.setKey(key);
        nugget.setClassificationType(classificationType);
        nugget.setAuthor("a1");
        return nugget;
    }

    private static <T> T result(Task<T> task) {
        for (int i = 0; i < 20 && !task.isCompleted(); i++) ShadowLooper.idleMainLooper();
        assertTrue("task completed", task.isCompleted());
        if (task.isFaulted()) throw new AssertionError(task.getError());
        return task.getResult();
    }

    private static DatabaseReference db() {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp()).getReference();
    }

    private static Object read(DatabaseReference ref) {
        final Object[] value = {null};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /** Forgets what an earlier test left in the process: the SDK singleton, Firebase apps and data. */
    private static void newProcess() throws Exception {
        KnowNuggetsSDK shared = KnowNuggetsSDK.getInstance();
        Constructor<KnowNuggetsSDK> constructor = KnowNuggetsSDK.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        KnowNuggetsSDK fresh = constructor.newInstance();
        for (Field f : KnowNuggetsSDK.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(shared, f.get(fresh));
            }
        }
        FirebaseApp.clearInstancesForTest();
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field f = type.getDeclaredField("instances");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
