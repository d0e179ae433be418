/*
 * Checks that the sent-tasks screen lists only the task lists authored by the signed-in user u1,
 * ordered by createdAt with the newest first. It also checks that tapping a row starts
 * NuggetActivity with that row's nugget.
 */
package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.SentTasksActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Sent tasks: the task lists that the user created, newest first, each opening in NuggetActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SentTasksTest extends SdkScreenTestBase {

    /**
     * Writes a shared task list whose single task is its own name. The author and createdAt are
     * the fields that differ between lists.
     */
    private void taskList(String key, String name, String author, long createdAt) {
        org().child("nuggets").child("tasklist").child(key).setValue(map("author", author, "name", name,
                "type", "tasklist_shared", "classificationType", "tasklist", "organization", "org1",
                "createdAt", createdAt, "payload", map("tasks", Arrays.asList(name))));
    }

    @Test
    public void createdTaskListsAreListedAndOpen() {
        signIn();
        taskList("n1", "Fix gate", "u1", 1000L);
        taskList("n2", "Paint wall", "u1", 2000L);
        // n3 is the newest list but belongs to u2, so it must not be counted; two rows remain.
        taskList("n3", "Not mine", "u2", 3000L);

        SentTasksActivity screen = open("sentTasks", SentTasksActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // The message argument prints the row's texts if the check fails. Paint wall (2000) comes
        // before Fix gate (1000).
        assertEquals(texts(list.getChildAt(0)).toString(), true, texts(list.getChildAt(0)).contains("Paint wall"));
        assertEquals(true, texts(list.getChildAt(1)).contains("Fix gate"));

        // Row 1 is Fix gate, so the started intent carries nugget n1.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NuggetActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n1", ((Nugget) opened.getSerializableExtra("nugget")).getKey());
    }
}
