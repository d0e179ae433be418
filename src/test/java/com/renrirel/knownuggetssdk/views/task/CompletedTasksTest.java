/*
 * Drives the completed-tasks screen against a seeded database. Task list nuggets are written under
 * nuggets/tasklist and completion entries under completedTasks/u1, always before the screen is
 * opened, so that its first load sees them. Its RecyclerView is then measured and laid out by hand
 * so that rows exist for the assertions. The first test covers row order, authors, the mute mark,
 * search and clear, removal through the overflow menu, opening a row, and the empty state. The
 * second checks that a long press on a filtered row removes the list that row shows.
 */
package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.CompletedTasksActivity;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Completed tasks: the task lists that the user finished, newest first, with their authors; a
 * search over them, the mute mark, and removing one from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletedTasksTest extends SdkScreenTestBase {

    /**
     * Writes a one-task list nugget. Every list gets the same createdAt of 1000, so createdAt
     * cannot set the order the tests expect; that order comes from the completion entries.
     */
    private void taskList(String key, String name, String author) {
        org().child("nuggets").child("tasklist").child(key).setValue(map("author", author, "name", name,
                "type", "tasklist", "organization", "org1", "createdAt", 1000L, "payload", map("tasks", Arrays.asList("A"))));
    }

    @Test
    public void completedTaskListsAreShownSearchedMutedAndRemoved() {
        signIn();
        taskList("n1", "Bike checks", "u2");
        taskList("n2", "Fence repair", "u3");
        Nugget finished = new Nugget();
        finished.setKey("n2");
        finished.setAuthor("u3");
        // n2 is marked completed through Helper, while n1 is written by hand with refreshedAt 100.
        // The screen is expected to put n2 first, so the entry Helper writes sorts as newer than
        // 100.
        Helper.addTaskToCompletedList(activity, finished);
        org().child("completedTasks").child("u1").child("n1").setValue(map("author", "u2", "refreshedAt", 100L));
        // a completed entry whose nugget is gone is left out
        org().child("completedTasks").child("u1").child("gone").setValue(map("author", "u2", "refreshedAt", 50L));
        // Mutes n1 for u1, so of the two rows only the second one, Bike checks, is expected to
        // show ivMute.
        org().child("mutePref").child("u1").child("issue").child("n1").setValue(true);

        CompletedTasksActivity screen = open("completedTasks", CompletedTasksActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        // Without this idle-and-layout step the database callbacks have not reached the adapter,
        // and getChildAt returns null.
        layout(list);
        // Each row's first two texts are the title and the author's name. The entry named "gone"
        // gets no row, so row 0 is n2 and row 1 is n1.
        assertEquals(Arrays.asList("Fence repair", "Cid Fox"), texts(list.getChildAt(0)).subList(0, 2));
        assertEquals(Arrays.asList("Bike checks", "Bob Ray"), texts(list.getChildAt(1)).subList(0, 2));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(ViewIds.ivMute).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(ViewIds.ivMute).getVisibility());

        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("BOB");
        // The upper-case query BOB matches the author name Bob Ray, so the search ignores case and
        // looks at author names; one row is left.
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.ivClear).getVisibility());
        // ivClear is visible only while there is search text, and clearing brings back both rows.
        screen.findViewById(ViewIds.ivClear).performClick();
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 is Bike checks (n1). Its ivMore opens a confirm dialog, and the positive button
        // deletes n1's completion entry.
        list.getChildAt(1).findViewById(ViewIds.ivMore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // read gives null once the database node has been removed.
        assertNull(read(org().child("completedTasks").child("u1").child("n1")));
        layout(list);
        assertEquals(Arrays.asList("Fence repair"), texts(list.getChildAt(0)).subList(0, 1));
        // a tap opens the list in NuggetActivity, to be viewed only
        View row = list.getChildAt(0);
        // The tap is sent through the list's touch dispatch: ACTION_DOWN at 0 ms and ACTION_UP at
        // 50 ms, 10 px inside the row's top-left corner. The up comes quickly, so the touch is a
        // short tap and not a long press.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NuggetActivity.class.getName(), opened.getComponent().getClassName());
        // The opened nugget is n2, the only row left, and isTaskViewOnly is true.
        assertEquals("n2", ((Nugget) opened.getSerializableExtra("nugget")).getKey());
        assertTrue(opened.getBooleanExtra("isTaskViewOnly", false));

        // Removing all of u1's completion entries while the screen is live hides the list and
        // shows the no_completed_tasks text in its place.
        org().child("completedTasks").child("u1").removeValue();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(screen.getString(com.renrirel.knownuggetssdk.StringResources.no_completed_tasks),
                ((TextView) screen.findViewById(ViewIds.tvEmptyList)).getText().toString());
    }

    @Test
    public void aLongPressOnAFilteredRowRemovesThatTaskList() {
        signIn();
        taskList("n1", "Bike checks", "u2");
        taskList("n2", "Fence repair", "u3");
        org().child("completedTasks").child("u1").child("n1").setValue(map("author", "u2", "refreshedAt", 100L));
        // Without a filter, n2 (refreshedAt 200) would sort above n1 (100). Filtering on bob
        // leaves n1 alone at position 0, so a remove that used the unfiltered position would hit
        // n2 instead.
        org().child("completedTasks").child("u1").child("n2").setValue(map("author", "u3", "refreshedAt", 200L));
        CompletedTasksActivity screen = open("completedTasks", CompletedTasksActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("bob");
        layout(list);
        View row = list.getChildAt(0);
        // Only ACTION_DOWN is sent. Advancing the main looper by one second lets the long-press
        // timeout fire, which shows the confirm dialog.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(read(org().child("completedTasks").child("u1").child("n1")));
        // n2's entry must remain unchanged, with refreshedAt still 200.
        assertEquals(200L, read(org().child("completedTasks").child("u1").child("n2").child("refreshedAt")));
    }

    /**
     * Idles first so that pending data reaches the adapter. measure(0, 0) passes UNSPECIFIED
     * specs, and the fixed 1000 by 2000 bounds leave room for every row to be bound.
     */
    private static void layout(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }
}
