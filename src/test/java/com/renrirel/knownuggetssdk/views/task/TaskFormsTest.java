/*
 * Tests the task forms launched from a task list opened through TaskTestBase.
 * TaskRemarkAddActivity saves remarks: own lists write history and the current remark under
 * taskRemarks/<nugget>/u1/<index>, while shared lists write under sharedTaskProgress. It also
 * posts a TaskRemarkAddEvent and refuses a blank remark. TaskRemarkActivity edits a task's
 * percentage and remark and refuses an empty percentage. TaskLaborAddActivity stores the day's
 * labour counts per category and shows them again when reopened. click returns its activity, so
 * that started can read the form that the click launched.
 */
package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.activities.task.TaskLaborAddActivity;
import com.renrirel.knownuggetssdk.activities.task.TaskRemarkActivity;
import com.renrirel.knownuggetssdk.activities.task.TaskRemarkAddActivity;
import com.renrirel.knownuggetssdk.bus.events.TaskRemarkAddEvent;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The task forms, started by the buttons of a task list opened from the feed: add a remark and
 * add labour (TaskDetailView's buttons), edit the remark and percentage (TaskView's remark button).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFormsTest extends TaskTestBase {

    /**
     * Collects each TaskRemarkAddEvent posted while this test instance is registered on the
     * default bus.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(TaskRemarkAddEvent event) {
        events.add(event);
    }

    @Test
    public void addsRemarksToATaskOfTheUsersList() {
        NuggetActivity list = openTaskList("n1", "tasklist", "Check brakes");
        // Unregistering in finally stops the default bus, which outlives the test, from keeping
        // this instance and sending it later events.
        EventBus.getDefault().register(this);
        try {
            TaskRemarkAddActivity screen = started(click(list, ViewIds.fabAddRemark), TaskRemarkAddActivity.class);
            ((EditText) screen.findViewById(ViewIds.etRemark)).setText("Brakes fixed");
            screen.findViewById(ViewIds.tvSave).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.isFinishing());
            // History entries sit under generated keys, so the entry is reached through the map's
            // values. Saving also sets the remark field itself.
            Map<?, ?> history = (Map<?, ?>) read(remarks("n1", "0").child("historyRemarks"));
            assertEquals(1, history.size());
            Map<?, ?> entry = (Map<?, ?>) history.values().iterator().next();
            assertEquals("Brakes fixed", entry.get("remarks"));
            assertEquals("u1", entry.get("userID"));
            assertEquals("Brakes fixed", read(remarks("n1", "0").child("remark")));
            // One save posts exactly one event.
            assertEquals(1, events.size());

            // a blank remark is refused
            TaskRemarkAddActivity again = started(click(list, ViewIds.fabAddRemark), TaskRemarkAddActivity.class);
            ((EditText) again.findViewById(ViewIds.etRemark)).setText("   ");
            // Three spaces count as blank. The form stays open and shows the enter_remarks toast.
            again.findViewById(ViewIds.tvSave).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(again.isFinishing());
            assertEquals(again.getString(com.renrirel.knownuggetssdk.StringResources.enter_remarks), ShadowToast.getTextOfLatestToast());
            // back with nothing typed just closes
            again.onBackPressed();
            assertTrue(again.isFinishing());
            // The refused remark and the back press added no history entry.
            assertEquals(1, ((Map<?, ?>) read(remarks("n1", "0").child("historyRemarks"))).size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void addsARemarkToASharedTask() {
        NuggetActivity list = openTaskList("s1", "tasklist_shared", "Paint the depot");
        TaskRemarkAddActivity screen = started(click(list, ViewIds.fabAddRemark), TaskRemarkAddActivity.class);
        ((EditText) screen.findViewById(ViewIds.etRemark)).setText("First coat done");
        screen.findViewById(ViewIds.tvSave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // On a shared list, the remark goes under sharedTaskProgress/s1/0 rather than under
        // taskRemarks.
        Map<?, ?> history = (Map<?, ?>) read(org().child("sharedTaskProgress").child("s1").child("0").child("historyRemarks"));
        Map<?, ?> entry = (Map<?, ?>) history.values().iterator().next();
        assertEquals("First coat done", entry.get("remarks"));
        assertEquals("u1", entry.get("userID"));
    }

    @Test
    public void aPictureFromTheGalleryStaysOnThePhoneWhenItsRemarkIsSaved() throws Exception {
        NuggetActivity list = openTaskList("s1", "tasklist_shared", "Paint the depot");
        TaskRemarkAddActivity screen = started(click(list, ViewIds.fabAddRemark), TaskRemarkAddActivity.class);
        File picture = new File(screen.getCacheDir(), "depot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(ViewIds.llAttachment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // On this form's sheet, position 0 is used to pick the picture. The request is answered
        // with the cached file's Uri.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) screen.findViewById(ViewIds.etRemark)).setText("Walls done");
        screen.findViewById(ViewIds.tvSave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // Saving the remark leaves the picked file in place.
        assertTrue(picture.exists());
    }

    @Test
    public void editsTheRemarkAndPercentageOfATask() {
        // Task 1 already has progress 20 and a remark, which the form must show when it opens.
        remarks("n1", "1").setValue(map("progress", "20", "remark", "Front done"));
        NuggetActivity list = openTaskList("n1", "tasklist", "Check brakes", "Pump tyres");
        TaskView tasks = taskView(list);
        // nextTask moves to task 1, Pump tyres, and its remark button opens TaskRemarkActivity
        // filled with that task's values.
        tasks.findViewById(ViewIds.nextTask).performClick();
        tasks.findViewById(ViewIds.addRemarkImage).performClick();
        TaskRemarkActivity screen = started(list, TaskRemarkActivity.class);
        EditText percent = screen.findViewById(ViewIds.percentageEditText);
        EditText remark = screen.findViewById(ViewIds.remarkEditText);
        assertEquals("20", percent.getText().toString());
        assertEquals("Front done", remark.getText().toString());
        assertEquals("Pump tyres", ((TextView) screen.findViewById(ViewIds.remarkTaskTitle)).getText().toString());

        percent.setText("");
        // An empty percentage is refused, and the form stays open.
        screen.findViewById(ViewIds.remarkSave).performClick();
        assertFalse(screen.isFinishing());
        percent.setText("60");
        remark.setText("Both done");
        screen.findViewById(ViewIds.remarkSave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // Both values are saved as strings at index 1.
        assertEquals("60", read(remarks("n1", "1").child("progress")));
        assertEquals("Both done", read(remarks("n1", "1").child("remark")));
    }

    @Test
    public void addsTheLabourOfTheDay() {
        // Two categories. Fitter (k2) is expected at position 0.
        org().child("laborCategories").child("workshop").setValue(map(
                "k1", map("laborType", "Welder"), "k2", map("laborType", "Fitter")));
        NuggetActivity tasks = openTaskList("n1", "tasklist", "Check brakes");
        TaskLaborAddActivity screen = started(click(tasks, ViewIds.fabAddLabor), TaskLaborAddActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvLaborType);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder fitter = list.findViewHolderForAdapterPosition(0);
        assertEquals("Fitter", ((TextView) fitter.itemView.findViewById(ViewIds.tvLaborType)).getText().toString());
        ((Spinner) fitter.itemView.findViewById(ViewIds.spCnt)).setSelection(3);
        // Spinner position 3 is stored as count 3.
        ShadowLooper.idleMainLooper();
        screen.findViewById(ViewIds.bSave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // The day's labour is keyed by DateTimeUtils.getCurrentDate() under taskLabor/n1/u1/0.
        String today = DateTimeUtils.getCurrentDate();
        Map<?, ?> labour = (Map<?, ?>) read(org().child("taskLabor").child("n1").child("u1").child("0").child(today));
        assertEquals(1, labour.size());
        // Only the category given a count is stored: one entry, k2 with count 3. Welder was left
        // alone and is absent.
        assertEquals(3L, ((Map<?, ?>) labour.get("k2")).get("count"));

        // the day's labour shows again with its counts
        TaskLaborAddActivity again = started(click(tasks, ViewIds.fabAddLabor), TaskLaborAddActivity.class);
        RecyclerView list2 = again.findViewById(ViewIds.rvLaborType);
        Spinner count = list2.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.spCnt);
        // Reopening the form selects position 3 again for Fitter, read back from the day's stored
        // labour.
        assertEquals(3, count.getSelectedItemPosition());
        // Labour on the user's own list writes nothing under sharedTaskLabor.
        assertNull(read(org().child("sharedTaskLabor")));
    }

    /**
     * Returns the same activity, so that a click can be passed straight to started.
     */
    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return screen;
    }

    private static com.google.firebase.database.DatabaseReference remarks(String nugget, String index) {
        // Every remark path here belongs to user u1.
        return org().child("taskRemarks").child(nugget).child("u1").child(index);
    }
}
