/*
 * Shows a two-column grid of the images for one subtask of a nugget, with a progress container and
 * a no-images text. Images arrive three ways: refreshImagesList fetches them through Helper,
 * setImagesList takes a ready list, and while attached the view receives
 * SharedTaskNewRemarkImageEvent on the main thread and adds the remark's images after loading
 * their author. setNugget and setTaskObject must be called first, since refreshing and image
 * clicks read them. Tapping an image opens CarouselActivity with every image URL.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkImageEvent;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.images.TaskImageAdapter;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskImagesGridView extends LinearLayout implements TaskImageAdapter.ImageClickListener {
    private TextView noImagesText;
    private RecyclerView imagesRecycler;
    /**
     * Package-private so ImageUsersCallback can hide the progress and set images.
     */
    FrameLayout progressContainer;
    TaskImageAdapter imagesAdapter;
    private Nugget nugget;
    private TaskObject taskObject;

    public TaskImagesGridView(Context context) {
        super(context);
        init(context, null);
    }

    public TaskImagesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaskImagesGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void setupAdapter() {
        imagesAdapter = new TaskImageAdapter();
        imagesAdapter.setColumnWidth(UIUtils.getScreenWidth(getActivity()));
        imagesAdapter.setClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imagesAdapter);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(LayoutIds.view_task_images_grid, this, true);
        bindViews(view);
        setupAdapter();

    }

    private void bindViews(View view){
        progressContainer = view.findViewById(ViewIds.flProgress);
        imagesRecycler = view.findViewById(ViewIds.rvTaskImages);
        noImagesText = view.findViewById(ViewIds.tvNoImages);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void addImages(List<TaskImage> images) {
        for (TaskImage image : images) {
            // Each image is passed to prependImage in list order.
            imagesAdapter.prependImage(image);
        }
    }

    private ArrayList<String> extractUrls(List<TaskImage> images) {
        ArrayList<String> urls = new ArrayList<>();
        for (TaskImage image : images) {
            urls.add(image.getUrl());
        }
        return urls;
    }

    final void showImages() {
        imagesRecycler.setVisibility(View.VISIBLE);
        noImagesText.setVisibility(View.GONE);
    }

    final void showNoImages() {
        imagesRecycler.setVisibility(View.GONE);
        noImagesText.setVisibility(View.VISIBLE);
    }

    private Activity getActivity() {
        // Throws ClassCastException when the context is not an Activity, and setupAdapter calls
        // this during construction.
        return (Activity) getContext();
    }

    private void setToAdapter(SharedTaskNewRemarkImageEvent event) {
        if (imagesAdapter != null) {
            // A hidden grid is made visible before adding, since it may be showing the no-images
            // text.
            if (imagesRecycler.getVisibility() == GONE) {
                showImages();
            }
            if (event.getImages() != null && !event.getImages().isEmpty()) {
                if (imagesAdapter != null) {
                    // addImages gets its own copy of the event's images.
                    List<TaskImage> images = new ArrayList<>();
                    images.addAll(event.getImages());
                    addImages(images);

                    imagesRecycler.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window, so events are delivered only while the view is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onImageClicked(TaskImage image, int position) {
        // The full adapter list is sent, so position indexes into the same list of URLs.
        List<TaskImage> images = imagesAdapter.getImages();
        if (images == null || images.isEmpty()) {
            showToast(getContext().getString(StringResources.no_images_found));
        } else {
            ArrayList<String> urls = extractUrls(images);
            Intent intent = new Intent(getContext(), CarouselActivity.class);
            intent.putStringArrayListExtra("urls", urls);
            intent.putExtra("POS", position);
            // nugget must have been set with setNugget before any click.
            intent.putExtra("nuggetId", nugget.getKey());
            getContext().startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewRemarkImagesEvent(final SharedTaskNewRemarkImageEvent event) {
        // The remark's author is loaded once and set on every image and on the remark before they
        // reach the adapter.
        Helper.getUser(getContext(), event.getRemark().getUserID()).continueWith(new Continuation<User, Void>() {
            @Override
            public Void then(Task<User> task) {
                for (int i = 0; i < event.getImages().size(); i++) {
                    ((TaskImage) event.getImages().get(i)).setUser(task.getResult());
                }
                event.getRemark().setUser(task.getResult());
                setToAdapter(event);
                return null;
            }
        });
    }

    public void refreshImagesList() {
        if (nugget != null && taskObject != null) {
            // For type tasklist_shared nothing is fetched and the grid is left unchanged.
            if (!nugget.getType().equals("tasklist_shared")) {
                progressContainer.setVisibility(View.VISIBLE);
                Helper.getProgressImagesOfSubTask(getContext(), nugget.getKey(), taskObject.getTaskID()).continueWith(new Continuation<ArrayList<TaskImage>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<TaskImage>> task) {
                        // The fetched list is reversed in place before display.
                        Collections.reverse(task.getResult());
                        progressContainer.setVisibility(GONE);
                        if (task.getResult().size() > 0) {
                            showImages();
                            imagesAdapter.setImages(task.getResult());
                            imagesAdapter.notifyDataSetChanged();
                        } else {
                            showNoImages();
                        }
                        return null;
                    }
                });
            }
        }
    }

    public void setImagesList(ArrayList<TaskImage> imagesList){
        // Null and empty lists both show the no-images text; the adapter keeps its old images in
        // that case.
        if (imagesList == null){
            showNoImages();
        }
        else if(imagesList.isEmpty()){
            showNoImages();
        }
        else {
            showImages();
            imagesAdapter.setImages(imagesList);
            imagesAdapter.notifyDataSetChanged();
        }
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setTaskObject(TaskObject taskObject) {
        this.taskObject = taskObject;
    }
}
