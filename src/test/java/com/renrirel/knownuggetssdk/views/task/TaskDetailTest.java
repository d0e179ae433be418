/*
 * Works through a task list on the task detail screen in two hosts: NuggetActivity, and
 * TaskNuggetActivity started from a PlaylistActivity. Clicks go through small helpers that idle
 * the main looper after each click. Each task's state is then read back from
 * taskProgress/n1/u1/<index>/status. In both tests, finishing the last task finishes the screen
 * and writes a completedTasks entry whose author is m1. NuggetActivity also removes the list from
 * u1's feed. The playlist path records one taskCompletion event and finishes the playlist as well.
 */
package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TaskNuggetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

/**
 * The task detail screen (TaskDetailView in NuggetActivity, a task list tapped in the feed, or
 * in TaskNuggetActivity inside a playlist tapped in the feed): start, pause and finish each task; the last
 * one finished takes the list out of the feed into the completed tasks and leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest extends TaskTestBase {

    @Test
    public void tasksAreStartedPausedAndFinishedUntilTheListIsCompleted() {
        // Two tasks, at index 0 and index 1.
        NuggetActivity screen = openTaskList("n1", "tasklist", "Check brakes", "Pump tyres");
        assertEquals("Check brakes", text(screen, ViewIds.tvTaskTitle));

        // Start sets In Progress and shows the pause button. Pause sets Paused and shows the start
        // button again.
        click(screen, ViewIds.bStart);
        assertEquals("In Progress", status("0"));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.bPause).getVisibility());
        click(screen, ViewIds.bPause);
        assertEquals("Paused", status("0"));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.bStart).getVisibility());

        // Finishing task 0 leaves the screen open and moves on, so the second finish completes
        // task 1.
        finish(screen);
        assertEquals("Done", status("0"));
        assertFalse(screen.isFinishing());
        finish(screen);
        assertEquals("Done", status("1"));
        // Task 1 was the last one, so the screen finishes, n1 leaves u1's feed, and
        // completedTasks/u1/n1 takes the list's author, m1.
        assertTrue(screen.isFinishing());
        assertNull(read(org().child("userFeed").child("u1").child("tasklist").child("n1")));
        assertEquals("m1", ((Map<?, ?>) read(org().child("completedTasks").child("u1").child("n1"))).get("author"));
    }

    @Test
    public void aTaskListInAPlaylistIsWorkedInTaskNuggetActivity() {
        taskList("n1", "tasklist", "Check brakes");
        org().child("nuggets").child("tasklist").child("n1").child("createdAt").setValue(1000L);
        // The playlist holds only n1. Five idle passes let it load the nugget and start
        // TaskNuggetActivity for it.
        PlaylistActivity player = openFromFeed("p1", map("name", "Weekly", "type", "playlist",
                "classificationType", "playlist", "payload", map("nuggetIds", Arrays.asList(map("nuggetId", "n1")))),
                PlaylistActivity.class);
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        TaskNuggetActivity screen = started(player, TaskNuggetActivity.class);
        assertEquals("Check brakes", text(screen, ViewIds.tvTaskTitle));

        click(screen, ViewIds.bStart);
        assertEquals("In Progress", status("0"));
        finish(screen);
        assertEquals("Done", status("0"));
        // the list is consumed, completed, and the playlist left
        assertEquals(1, ((Map<?, ?>) read(org().child("events").child("taskCompletion"))).size());
        assertEquals("m1", ((Map<?, ?>) read(org().child("completedTasks").child("u1").child("n1"))).get("author"));
        assertTrue(screen.isFinishing());
        assertTrue(player.isFinishing());
    }

    /**
     * Presses bComplete, then the dialog's positive button, then idles so that the status write
     * lands.
     */
    private static void finish(Activity screen) {
        click(screen, ViewIds.bComplete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored state of n1's task at the given index for u1.
     */
    private static Object status(String index) {
        return read(org().child("taskProgress").child("n1").child("u1").child(index).child("status"));
    }
}
