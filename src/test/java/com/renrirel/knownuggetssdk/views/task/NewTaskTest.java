/*
 * Exercises the new-task screen from an empty form to delivery. A send with no title only shows a
 * dialog. A send with a title, a description and a gallery picture stores a tasklist_shared nugget
 * and its first remark, then finishes the screen and starts ShareActivity. The share screen is
 * built from that same intent, one user is picked, and only that user's feed receives the nugget.
 * pickFromGallery is shared by both tests and goes through the attachment sheet the way a user
 * does.
 */
package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.NewTaskActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Create and assign a task: a title, a description and a picture make a shared task list nugget
 * whose first remark holds the description and the uploaded picture; the share screen that follows
 * sends it to the picked users' feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTaskTest extends SdkScreenTestBase {

    @Test
    public void createdTaskWithPictureIsAssignedThroughTheShareScreen() throws Exception {
        signIn();
        NewTaskActivity screen = open("newTask", NewTaskActivity.class);
        // no title: a dialog, and nothing is created
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Sent after two seconds of posted work have run, with an empty title. This only raises a
        // dialog.
        screen.findViewById(ViewIds.tvSend).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The refused send wrote nothing under nuggets/tasklist.
        assertNull(read(org().child("nuggets").child("tasklist")));

        ((EditText) screen.findViewById(ViewIds.etTitle)).setText("Fix gate");
        ((EditText) screen.findViewById(ViewIds.etDescription)).setText("Hinge is loose");
        pickFromGallery(screen);
        // A picked picture makes the thumbnail box visible before any send.
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.rlThumbnail).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(ViewIds.tvSend).performClick();
        // Ten idle passes drain work that posts further work, so that the nugget, its remark and
        // the share intent all exist before they are read.
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper();

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The nuggetId extra is the key the new nugget was stored under, and the reads below use
        // it.
        String key = share.getStringExtra("nuggetId");
        Map<?, ?> nugget = (Map<?, ?>) read(org().child("nuggets").child("tasklist").child(key));
        assertEquals("u1", nugget.get("author"));
        assertEquals("Fix gate", nugget.get("name"));
        assertEquals("tasklist_shared", nugget.get("type"));
        // The task list's first task repeats the title.
        assertEquals("Fix gate", ((List<?>) ((Map<?, ?>) nugget.get("payload")).get("tasks")).get(0));
        // The first remark of task 0 sits under sharedTaskProgress. Its remarks hold the
        // description, and it has exactly one uploaded image.
        Map<?, ?> remarks = (Map<?, ?>) read(org().child("sharedTaskProgress").child(key).child("0").child("historyRemarks"));
        Map<?, ?> first = (Map<?, ?>) remarks.values().iterator().next();
        assertEquals("Hinge is loose", first.get("remarks"));
        assertEquals(1, ((List<?>) first.get("images")).size());

        // ShareActivity is built from the started intent, so it receives the same nuggetId.
        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView users = sharing.findViewById(ViewIds.rvUsersList);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        // Selects the first user row before sending.
        users.getChildAt(0).findViewById(ViewIds.llSelect).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        sharing.findViewById(ViewIds.tvSend).performClick();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        assertEquals("u1", read(org().child("userFeed").child("u2").child("tasklist").child(key).child("author")));
        // u2, the selected row, gets the nugget in its feed under its key with author u1. u3 gets
        // nothing, so only picked users receive it.
        assertNull(read(org().child("userFeed").child("u3")));
    }

    @Test
    public void leavingTheScreenKeepsThePickedGalleryPicture() throws Exception {
        signIn();
        // The SDK's open call starts the screen on the base activity. The controller is built from
        // that intent so that the test can drive the screen's lifecycle.
        call("open", map("screen", "newTask"));
        ActivityController<NewTaskActivity> controller =
                Robolectric.buildActivity(NewTaskActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        NewTaskActivity screen = controller.get();
        File image = pickFromGallery(screen);
        controller.pause().stop().destroy();
        // The picked file lives in the cache dir and must still exist after pause, stop and
        // destroy.
        assertTrue(image.exists());
    }

    /** Picks a picture through the attachment sheet's gallery entry, as a user does. */
    private static File pickFromGallery(NewTaskActivity screen) throws Exception {
        // Writes a 40 by 30 PNG into the screen's cache dir to act as the gallery's picture.
        File image = new File(screen.getCacheDir(), "gate.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Grants camera and storage permissions up front, so the attachment sheet proceeds without
        // asking for them.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(ViewIds.llAttachment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Position 1 of the sheet's list is the gallery entry. The picker request it starts is
        // answered with RESULT_OK and the file's Uri as data.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return image;
    }
}
