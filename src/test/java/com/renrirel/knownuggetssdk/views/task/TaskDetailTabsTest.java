/*
 * Tests the tabs of a task list's detail screen opened through the TaskTestBase helpers. The
 * remarks tab lists a task's remarks with the newest first. The images tab counts uploads in its
 * tab label, including a gallery upload whose first attempt fails, and opens a tapped image in
 * CarouselActivity. On a shared list, the status tab shows each user's state by display name.
 * Pages live inside a ViewPager, so the pager is laid out with exact sizes before its
 * RecyclerViews are looked up, and rows are read through their adapter positions.
 */
package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The tabs of a task's detail screen (a task list tapped in the feed): remarks and images of a task
 * of the user's own list (an image added from the gallery, then shown in the carousel), the users'
 * states of a shared task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTabsTest extends TaskTestBase {

    @Test
    public void ownTaskShowsItsRemarksNewestFirstAndAnImageAddedFromTheGallery() throws Exception {
        Nugget nugget = taskList("n1", "tasklist", "Check brakes");
        // The idle between the two addRemark calls lets the first one land first. The second one,
        // Pads fitted, is then expected at position 0.
        Helper.addRemark(activity, nugget, 0, "10", "Ordered pads");
        ShadowLooper.idleMainLooper();
        Helper.addRemark(activity, nugget, 0, "50", "Pads fitted");
        NuggetActivity screen = openTaskList("n1", "tasklist", "Check brakes");
        ViewPager pager = screen.findViewById(ViewIds.vpTasks);
        // The first layout creates the pager's page so that rvRemarks can be found. The second
        // layout binds its rows, since text reads view holders that exist only after layout.
        layout(pager);
        RecyclerView remarks = pager.findViewById(ViewIds.rvRemarks);
        layout(pager);
        assertEquals(2, remarks.getAdapter().getItemCount());
        assertEquals("Pads fitted", text(remarks, 0, ViewIds.tvRemarks));
        assertEquals("Ann Lee", text(remarks, 0, ViewIds.tvAuthorName));
        assertEquals("Ordered pads", text(remarks, 1, ViewIds.tvRemarks));

        // add an image: the gallery, as the image button offers it; the storage refuses the first
        // one (a file stands where its folder goes), which is told and not counted
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file is made at the storage folder path for org1. createNewFile must return
        // true, which proves the blocker is in place before the first pick.
        File folder = new File(screen.getFilesDir(), "firebase-storage/demo.appspot.com/org1");
        folder.getParentFile().mkdirs();
        org.junit.Assert.assertTrue(folder.createNewFile());
        addFromGallery(screen);
        assertEquals("Upload failed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // With the blocker removed, the second pick uploads.
        org.junit.Assert.assertTrue(folder.delete());
        addFromGallery(screen);
        // Tab 1's label counts images. "Images (1)" shows that only the successful upload was
        // counted.
        assertEquals("Images (1)", ((TextView) ((com.google.android.material.tabs.TabLayout) screen.findViewById(ViewIds.tlTasks))
                .getTabAt(1).getCustomView().findViewById(ViewIds.tvTabName)).getText().toString());
        // Moves to the images page, then lays it out twice, for the same reason as on the remarks
        // tab.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        layout(pager);
        RecyclerView images = pager.findViewById(ViewIds.rvTaskImages);
        layout(pager);
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals("Ann Lee", text(images, 0, ViewIds.tvUploadedBy));
        // Once there is an image, tvNoImages is hidden.
        assertEquals(View.GONE, pager.findViewById(ViewIds.tvNoImages).getVisibility());

        // a tap shows it full screen in the carousel
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.cvItem).performClick();
        // started returns the CarouselActivity the tap launched. Its carousel holds the single
        // image and starts on page 0.
        ImageCarousel carousel = started(screen, CarouselActivity.class).findViewById(ViewIds.imageCarousel);
        assertEquals(1, carousel.getPageCount());
        assertEquals(0, carousel.getCurrentItem());
    }

    @Test
    public void sharedTaskShowsEachUsersStateByName() {
        // the manager's own mark, as his phone writes it
        org().child("sharedTaskProgress").child("s1").child("0").child("users").child("m1")
                .setValue(map("status", "Done"));
        // Opens shared list s1, on which m1 already has Done, as written just above.
        NuggetActivity screen = openTaskList("s1", "tasklist_shared", "Paint the depot");
        // Starting task 0 records u1 as Started. Three idle passes let that write and the status
        // list's refresh finish.
        screen.findViewById(ViewIds.bStart).performClick();
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(ViewIds.vpTasks);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        layout(pager);
        RecyclerView statuses = pager.findViewById(ViewIds.rvTaskStatusList);
        layout(pager);
        // Two rows: u1 is shown as Ann Lee with Started, and m1 as Max Boss with Done. Each row's
        // name and state are in text1 and text2.
        assertEquals(2, statuses.getAdapter().getItemCount());
        assertEquals("Ann Lee", text(statuses, 0, android.R.id.text1));
        assertEquals("Started", text(statuses, 0, android.R.id.text2));
        assertEquals("Max Boss", text(statuses, 1, android.R.id.text1));
        assertEquals("Done", text(statuses, 1, android.R.id.text2));
    }

    /**
     * Picks a 4 by 4 PNG through position 1 of the sheet that fabAddImage opens. Five idle passes
     * let the upload and the list update finish before the caller checks them.
     */
    private static void addFromGallery(NuggetActivity screen) throws Exception {
        screen.findViewById(ViewIds.fabAddImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File png = File.createTempFile("pads", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
    }

    /**
     * Exact 480 by 800 specs give the pager and its current page a fixed size. The idle afterwards
     * runs work posted during layout.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
     * callers must lay out the list first.
     */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
