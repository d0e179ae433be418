/*
 * Builds one page view per tab title of a task's detail screen. It picks the page's kind by
 * comparing the title, ignoring case, with the localized remarks and images strings; any other
 * title gets a status list. The setters only store data and instantiateItem reads it when a page
 * is built, so nugget and the rest must be set before the pager asks for pages. Whether the
 * nugget's type is "tasklist_shared" decides if a page is fed the stored lists or refreshes its
 * own. Each page view is its own key, added on instantiate and removed on destroy.
 */
package com.renrirel.knownuggetssdk.feed.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.task.TaskImagesGridView;
import com.renrirel.knownuggetssdk.views.task.TaskRemarksListView;
import com.renrirel.knownuggetssdk.views.task.TaskStatusListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a task's detail screen, one page a title: remarks, images, or (shared tasks) the
 * users' states. Own task lists read their remarks and images afresh each time a page is built;
 * shared ones show those the screen loaded and hear new remarks as they come. Pages are built
 * anew on every data change.
 */
public class TaskDetailPagerAdapter extends PagerAdapter {

    /**
     * The titles both count the pages and pick each page's kind; an empty list means no pages.
     */
    private List<String> tabTitles = new ArrayList<>();
    private Nugget nugget;
    private TaskObject taskObject;
    private User user;
    private ArrayList<TaskImage> images;
    private ArrayList<HistoryRemark> remarks;

    public void setTabTitles(List<String> tabTitles) {
        this.tabTitles = tabTitles;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setTaskObject(TaskObject taskObject) {
        this.taskObject = taskObject;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setImages(ArrayList<TaskImage> images) {
        this.images = images;
    }

    public void setRemarks(ArrayList<HistoryRemark> remarks) {
        this.remarks = remarks;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String title = tabTitles.get(position);
        // Only the exact type string "tasklist_shared" counts as shared; any other type, null
        // included, takes the refresh path.
        boolean shared = "tasklist_shared".equals(nugget.getType());
        View page;
        if (title.equalsIgnoreCase(container.getContext().getString(StringResources.remarks))) {
            TaskRemarksListView remarksView = new TaskRemarksListView(container.getContext());
            remarksView.setData(nugget, user);
            if (shared) {
                // The shared path passes the stored remarks as they are, which stay null if
                // setRemarks was never called.
                remarksView.setRemarksList(remarks);
            } else {
                remarksView.refreshRemarksList();
            }
            page = remarksView;
        } else if (title.equalsIgnoreCase(container.getContext().getString(StringResources.images))) {
            TaskImagesGridView imagesView = new TaskImagesGridView(container.getContext());
            imagesView.setNugget(nugget);
            imagesView.setTaskObject(taskObject);
            if (shared) {
                // Likewise the stored images, which stay null until setImages is called.
                imagesView.setImagesList(images);
            } else {
                imagesView.refreshImagesList();
            }
            page = imagesView;
        } else {
            TaskStatusListView statusView = new TaskStatusListView(container.getContext());
            statusView.setData(nugget);
            page = statusView;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages,
        // so new titles or data reach them.
        return POSITION_NONE;
    }
}
