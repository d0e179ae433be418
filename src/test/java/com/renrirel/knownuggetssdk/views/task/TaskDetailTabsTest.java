package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.adapter.TaskDetailPagerAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The tabs of a task's detail screen, as TaskDetailView sets them up: remarks and images of a task
 * of the user's own list, the users' states of a shared task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTabsTest extends TaskTestBase {

    @Test
    public void ownTaskShowsItsRemarksNewestFirstAndItsImages() {
        Nugget nugget = taskList("n1", "tasklist", "Check brakes");
        Helper.addRemark(activity, nugget, 0, "10", "Ordered pads");
        ShadowLooper.idleMainLooper();
        Helper.addRemark(activity, nugget, 0, "50", "Pads fitted");
        ShadowLooper.idleMainLooper();
        Helper.uploadImageToSubTask(activity, "n1", new byte[]{1, 2, 3}, 0, "image/jpeg");
        ShadowLooper.idleMainLooper();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = pager(host, nugget, StringResources.remarks, StringResources.images);
        RecyclerView remarks = pager.findViewById(ViewIds.rvRemarks);
        layout(pager);
        assertEquals(2, remarks.getAdapter().getItemCount());
        assertEquals("Pads fitted", text(remarks, 0, ViewIds.tvRemarks));
        assertEquals("Ann Lee", text(remarks, 0, ViewIds.tvAuthorName));
        assertEquals("Ordered pads", text(remarks, 1, ViewIds.tvRemarks));

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView images = pager.findViewById(ViewIds.rvTaskImages);
        layout(pager);
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals("Ann Lee", text(images, 0, ViewIds.tvUploadedBy));
        assertEquals(View.GONE, pager.findViewById(ViewIds.tvNoImages).getVisibility());
    }

    @Test
    public void sharedTaskShowsEachUsersStateByName() {
        Nugget nugget = taskList("s1", "tasklist_shared", "Paint the depot");
        Helper.markSharedTaskAsStarted(activity, nugget, 0);
        ShadowLooper.idleMainLooper();
        // the manager's own mark, as his phone writes it
        org().child("sharedTaskProgress").child("s1").child("0").child("users").child("m1")
                .setValue(map("status", "Done"));
        ShadowLooper.idleMainLooper();
        bolts.Task<java.util.List<com.renrirel.knownuggetssdk.modelClasses.TaskStatus>> states = Helper.getSharedTaskStatus(activity, nugget, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Started", states.getResult().get(0).getStatus());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = pager(host, nugget, StringResources.remarks, StringResources.status);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView statuses = pager.findViewById(ViewIds.rvTaskStatusList);
        layout(pager);
        assertEquals(2, statuses.getAdapter().getItemCount());
        assertEquals("Ann Lee", text(statuses, 0, android.R.id.text1));
        assertEquals("Started", text(statuses, 0, android.R.id.text2));
        assertEquals("Max Boss", text(statuses, 1, android.R.id.text1));
        assertEquals("Done", text(statuses, 1, android.R.id.text2));
    }

    private static ViewPager pager(AppCompatActivity host, Nugget nugget, int... titles) {
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        TaskDetailPagerAdapter adapter = new TaskDetailPagerAdapter();
        ArrayList<String> tabTitles = new ArrayList<>();
        for (int title : titles) tabTitles.add(host.getString(title));
        adapter.setTabTitles(tabTitles);
        adapter.setNugget(nugget);
        adapter.setUser(Helper.getUser(host));
        TaskObject task = new TaskObject();
        task.setTaskID(0);
        task.setTask(nugget.getPayload().getTasks().get(0));
        adapter.setTaskObject(task);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
        return pager;
    }

    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
