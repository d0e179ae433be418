/*
 * Drives a task list nugget through TaskView inside NuggetActivity and checks the per-task
 * progress the view writes under taskProgress/<nugget>/u1/<index> in the org data. Each test opens
 * the nugget from the tasks feed with openTaskList, may change the stored data, and only then
 * builds the view with taskView, so the view sees those changes when it initializes. The helpers
 * click a control or confirm the finish dialog and then idle the main looper, so writes and screen
 * updates have run before the next assertion.
 */
package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The task list of a nugget tapped in the feed, shown by TaskView in NuggetActivity: step through the tasks, start, pause and finish
 * each; the last one finished completes the nugget and leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskViewTest extends TaskTestBase {

    @Test
    public void stepsThroughTasksStartingPausingAndFinishingEach() {
        // Three tasks sit at indexes 0, 1 and 2, and the status helper reads them by these indexes
        // written as strings.
        NuggetActivity host = openTaskList("n1", "tasklist", "Check brakes", "Pump tyres", "Oil chain");
        // the second task was finished before: it is left out
        org().child("taskProgress").child("n1").child("u1").child("1").setValue(map("status", "Done"));
        // Built after the progress write, so initialize already sees index 1 as done; the view
        // starts on index 0 with only the forward arrow, since no earlier task exists.
        TaskView view = taskView(host);
        assertEquals("Max Boss", text(view, ViewIds.authorText));
        assertEquals("Check brakes", text(view, ViewIds.task));
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.nextTask).getVisibility());
        assertEquals(View.GONE, view.findViewById(ViewIds.prevTask).getVisibility());

        // Starting writes In Progress for index 0 and swaps the start control for pause; pausing
        // writes Paused and brings start back.
        click(view, ViewIds.startTask);
        assertEquals("In Progress", status("n1", "0"));
        assertEquals(View.GONE, view.findViewById(ViewIds.startTask).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.pauseTask).getVisibility());
        click(view, ViewIds.pauseTask);
        assertEquals("Paused", status("n1", "0"));
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.startTask).getVisibility());

        // Next skips index 1, which is done, and lands on the last task, so the forward arrow
        // hides.
        click(view, ViewIds.nextTask);
        assertEquals("Oil chain", text(view, ViewIds.task));
        assertEquals(View.GONE, view.findViewById(ViewIds.nextTask).getVisibility());
        click(view, ViewIds.startTask);
        assertEquals("In Progress", status("n1", "2"));
        // Finishing goes through the confirmation dialog; once index 2 is done the view returns to
        // index 0, the one task still open, and the screen stays open.
        finish(view);
        assertEquals("Done", status("n1", "2"));
        // back to the first task left
        assertEquals("Check brakes", text(view, ViewIds.task));
        assertFalse(host.isFinishing());

        // With all three tasks done the screen finishes, and exactly one entry has been written
        // under the completion events.
        finish(view);
        assertEquals("Done", status("n1", "0"));
        assertTrue(host.isFinishing());
        assertEquals(1, ((java.util.Map<?, ?>) read(org().child("events").child("taskCompletion"))).size());
    }

    @Test
    public void tasksNotAssignedToTheUserOnlyTellSo() {
        NuggetActivity host = openTaskList("n2", "tasklist", "Check brakes");
        // Removing the feed entry before the view is built is what makes the task count as
        // unassigned, so start writes no status and only shows a toast.
        org().child("userFeed").child("u1").child("tasklist").child("n2").removeValue();
        TaskView view = taskView(host);
        click(view, ViewIds.startTask);
        assertEquals(null, status("n2", "0"));
        assertEquals(view.getContext().getString(com.renrirel.knownuggetssdk.StringResources.task_not_assigned_to_you),
                ShadowToast.getTextOfLatestToast());
        // a single task shows no arrows
        assertEquals(View.GONE, view.findViewById(ViewIds.nextTask).getVisibility());
        assertEquals(View.GONE, view.findViewById(ViewIds.prevTask).getVisibility());
    }

    /**
     * Taps finish, confirms with the positive button of the latest dialog, and idles the looper so
     * the status write and the move to the next open task have run.
     */
    private static void finish(TaskView view) {
        click(view, ViewIds.finishTask);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored status of one task for u1; it is null when nothing was written there.
     */
    private static Object status(String nugget, String index) {
        return read(org().child("taskProgress").child(nugget).child("u1").child(index).child("status"));
    }
}
