package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.FeedActivity;
import com.dorbelia.know_nuggets_package.TasksFeedActivity;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Payload;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

/**
 * The app as SdkScreenTestBase starts it, with Ann Lee (u1, emp-1) signed in and the manager Max
 * Boss (m1, emp-9) listed in organisation org1.
 */
public abstract class TaskTestBase extends SdkScreenTestBase {

    @Before
    public void signInAnn() {
        seedUser("u1", "emp-1", "Ann", "Lee");
        seedUser("m1", "emp-9", "Max", "Boss");
        ShadowLooper.idleMainLooper();
        signIn();
        KnowNuggetsSDK.getInstance().initialiseFresco(activity);
    }

    private void seedUser(String uid, String identifier, String first, String last) {
        Map<String, Object> user = map("identifier", identifier, "organization", "org1", "firstName", first,
                "lastName", last, "isActive", true, "avatar", "");
        db().child("users").child(uid).setValue(user);
        org().child("users").child(uid).setValue(user);
    }

    /** A task list nugget by m1 with the given tasks, stored and delivered to u1's feed. */
    protected static Nugget taskList(String key, String type, String... tasks) {
        Nugget nugget = new Nugget();
        nugget.setKey(key);
        nugget.setAuthor("m1");
        nugget.setName("Bike checks");
        nugget.setType(type);
        nugget.setClassificationType("tasklist");
        nugget.setThumbnail("file:///thumb.png");
        nugget.setPlaceholder("");
        nugget.setCreatedAt(System.currentTimeMillis());
        Payload payload = new Payload();
        payload.setTasks(Arrays.asList(tasks));
        nugget.setPayload(payload);
        org().child("nuggets").child("tasklist").child(key).setValue(map("author", "m1", "type", type,
                "name", "Bike checks", "payload", map("tasks", Arrays.asList(tasks))));
        org().child("userFeed").child("u1").child("tasklist").child(key).setValue(map("author", "m1"));
        ShadowLooper.idleMainLooper();
        return nugget;
    }

    /** The task list of taskList(...), opened from u1's feed in NuggetActivity. */
    protected NuggetActivity openTaskList(String key, String type, String... tasks) {
        taskList(key, type, tasks);
        return openFromFeed(key, map("type", type, "name", "Bike checks", "classificationType", "tasklist",
                "labourCategory", "workshop", "payload", map("tasks", Arrays.asList(tasks))), NuggetActivity.class);
    }

    /**
     * The task list nugget of a NuggetActivity shown in a TaskView, the view whose remark button
     * NuggetActivity listens to (no layout of the tree holds one).
     */
    protected static TaskView taskView(NuggetActivity screen) {
        TaskView view = new TaskView(screen, null);
        screen.setContentView(view);
        User author = new User();
        author.setFirstName("Max");
        author.setLastName("Boss");
        view.initialize((Nugget) screen.getIntent().getSerializableExtra("nugget"), author, screen);
        ShadowLooper.idleMainLooper();
        return view;
    }

    /**
     * Puts the nugget in u1's feed of its kind (a task list in the tasks feed, else the general
     * one), opens that feed through the channel and taps it.
     */
    protected <T extends Activity> T openFromFeed(String key, Map<String, Object> nugget, Class<T> screen) {
        nugget.putAll(map("author", "m1", "createdAt", 1000L, "organization", "org1"));
        String kind = "tasklist".equals(nugget.get("classificationType")) ? "tasklist" : "general";
        org().child("nuggets").child(kind).child(key).setValue(nugget);
        org().child("userFeed").child("u1").child(kind).child(key).setValue(map("author", "m1",
                "classificationType", kind, "createdAt", 1000L));
        Activity feed = kind.equals("tasklist") ? open("tasks", TasksFeedActivity.class) : open("feed", FeedActivity.class);
        RecyclerView items = feed.findViewById(ViewIds.rvFeed);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 5000);
        // row 0 of the general feed is the pinned strip
        items.getChildAt(kind.equals("tasklist") ? 0 : 1).findViewById(ViewIds.cvItem).performClick();
        return started(feed, screen);
    }

    /** Builds the Activity that from started last, checking it is of the given class. */
    protected static <T extends Activity> T started(Activity from, Class<T> screen) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T built = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return built;
    }
}
