/*
 * Shows a nugget's tasks one at a time, with swipes and prev/next arrows for paging and start,
 * pause, finish, photo and remark actions on the current task. initialize must be called before
 * anything else, because it sets nugget, user and activity, inflates the layout and binds the
 * views. It builds taskObjects from either the plain task names or the complex task items. It then
 * loads each task's stored status, drops finished tasks and calls completeNugget. completeNugget
 * either shows the first remaining task or, when none remain, records completion, removes the
 * nugget from the user's feed and leaves the screen. Actions are gated on isAssigned, which a
 * shared-task check fills in asynchronously. Start, pause and finish write through Helper, and
 * only then update the buttons.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskItem;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ConfigIds;
import com.renrirel.knownuggetssdk.ColorIds;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.SwipeGestureListener;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.views.carouselView.CarouselView;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Navigation state is currentIndex into taskObjects plus taskCount. Each TaskObject's taskID keeps
 * the task's original position in the payload, so Helper calls use getTaskID even after finished
 * tasks are removed and positions shift.
 */
public class TaskView extends LinearLayout implements View.OnClickListener {

    ImageView thumbnail;
    CarouselView carousel;
    TextView authorText, timeStamp, taskText, startButton, finishButton, pauseButton, deadlineText, plannedStartText;
    Nugget nugget;
    User user;
    Activity activity;
    OnAddRemarkButtonListener remarkListener;
    public ImageButton uploadButton;
    public ImageButton viewImagesButton;
    public ImageButton addRemarkButton;
    ImageView nextButton;
    ImageView prevButton;
    /**
     * Set as a side effect of getFile, so after a camera capture the host can read the target path
     * via getPath.
     */
    String filePath;

    LinearLayout swipeableView;
    /**
     * attributes for holding the task(s) of the nugget
     */
    private List<String> taskNames = new ArrayList<>();
    private List<TaskItem> complexTasks = new ArrayList<>();
    /**
     * Holds only unfinished tasks once statuses load; the status loader and the finish action both
     * remove entries.
     */
    public List<TaskObject> taskObjects = new ArrayList<>();
    public int currentIndex = 0;
    public int taskCount = 0;
    /**
     * False until checkTaskIsShared completes, so early taps only show the not-assigned toast.
     */
    public boolean isAssigned;

    public TaskView(Context context) {
        super(context);
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the two-argument constructor picks up the host as a remark listener, and only when
        // the context implements the interface.
        if (getContext() instanceof OnAddRemarkButtonListener) {
            remarkListener = (OnAddRemarkButtonListener) getContext();
        }
    }

    /**
     * Steps forward and clamps at the last task. With taskCount 3, index 1 goes to 2: next is
     * hidden, prev shown, and task 2 displayed. A further call makes it 3, clamps back to 2 and
     * redraws task 2. With a single task both arrows end hidden.
     */
    private void showNextTask() {
        if (taskCount > 0) {
            currentIndex++;
            if (currentIndex < taskCount) {
                if (currentIndex == taskCount - 1) {
                    nextButton.setVisibility(GONE);
                } else {
                    nextButton.setVisibility(VISIBLE);
                }
                prevButton.setVisibility(VISIBLE);
                onTaskShown();
                setTaskNugget(currentIndex);
            } else {
                currentIndex = taskCount - 1;
                if (currentIndex == 0) {
                    nextButton.setVisibility(VISIBLE);
                    prevButton.setVisibility(GONE);
                } else {
                    nextButton.setVisibility(GONE);
                    prevButton.setVisibility(VISIBLE);
                }
                setTaskNugget(currentIndex);
            }
            if (taskCount == 1) {
                nextButton.setVisibility(GONE);
                prevButton.setVisibility(GONE);
            }
        }
    }

    private void onTaskShown() {
    }


    /**
     * Steps back and clamps at 0. From index 0 it becomes -1, resets to 0, and shows next while
     * hiding prev. From 2 it goes to 1 with both arrows shown. The final else only resets the
     * index, without redrawing.
     */
    private void showPreviousTask() {
        if (taskCount > 0) {
            currentIndex--;
            if (currentIndex == 0) {
                nextButton.setVisibility(VISIBLE);
                prevButton.setVisibility(GONE);
                onTaskHidden();
                setTaskNugget(0);
            } else if (currentIndex == -1) {
                currentIndex = 0;
                nextButton.setVisibility(VISIBLE);
                prevButton.setVisibility(GONE);
                setTaskNugget(0);
            } else if (currentIndex > 0) {
                nextButton.setVisibility(VISIBLE);
                prevButton.setVisibility(VISIBLE);
                onTaskHidden();
                setTaskNugget(currentIndex);
            } else {
                currentIndex = 0;
            }
            if (taskCount == 1) {
                nextButton.setVisibility(GONE);
                prevButton.setVisibility(GONE);
            }
        }
    }

    private void onTaskHidden() {
    }

    private void bindViews() {
        swipeableView = findViewById(ViewIds.swipeableView);
        authorText = findViewById(ViewIds.authorText);
        timeStamp = findViewById(ViewIds.timeStamp);
        taskText = findViewById(ViewIds.task);
        carousel = findViewById(ViewIds.carouselContainer);
        thumbnail = findViewById(ViewIds.ivThumbnail);
        startButton = findViewById(ViewIds.startTask);
        pauseButton = findViewById(ViewIds.pauseTask);
        finishButton = findViewById(ViewIds.finishTask);
        RelativeLayout cardView = findViewById(ViewIds.taskCardView);
        prevButton = findViewById(ViewIds.prevTask);
        nextButton = findViewById(ViewIds.nextTask);
        uploadButton = findViewById(ViewIds.uploadImage);
        viewImagesButton = findViewById(ViewIds.viewImages);
        addRemarkButton = findViewById(ViewIds.addRemarkImage);
        deadlineText = findViewById(ViewIds.deadline);
        plannedStartText = findViewById(ViewIds.plannedStartDate);
        // Dates are epoch milliseconds shown in the device time zone as, e.g., "Mar 05 02:30 PM".
        // Zero or negative means unset and shows "N/A". This reads nugget, so it must not run
        // before initialize assigns it.
        if (nugget.getDeadline() > 0) {
            Date createdTime;
            createdTime = new Date(nugget.getDeadline());
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
            sdf.setTimeZone(TimeZone.getDefault());
            String text = sdf.format(createdTime);
            deadlineText.setText("" + text);
        } else {
            deadlineText.setText("N/A");
        }
        if (nugget.getPlannedStartDate() > 0) {
            Date createdTime;
            createdTime = new Date(nugget.getPlannedStartDate());
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
            sdf.setTimeZone(TimeZone.getDefault());
            String text = sdf.format(createdTime);
            plannedStartText.setText("" + text);
        } else {
            plannedStartText.setText("N/A");
        }


        // All eight controls route to onClick, which tells them apart by view id.
        uploadButton.setOnClickListener(this);
        viewImagesButton.setOnClickListener(this);
        addRemarkButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Always returns to the first remaining task. With 3 tasks of which 2 are done, one remains,
     * so next is hidden along with prev.
     */
    private void completeNugget() {
        currentIndex = 0;
        if (taskObjects.size() > 0) {
            taskCount = taskObjects.size();
            if (taskCount == 1) {
                nextButton.setVisibility(GONE);
            } else {
                nextButton.setVisibility(VISIBLE);
            }
            prevButton.setVisibility(GONE);
            onTaskHidden();
            setTaskNugget(0);
        } else {
            // No tasks left: records consumption and completion, deletes feed/<uid>/<nugget key>
            // from the SDK's Firebase app, and then closes the screen through the activity's back
            // handling.
            Helper.recordConsumptionEvent(getContext(), nugget);
            Helper.recordTaskCompletionEvent(getContext(), nugget.getKey());
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("feed")
                    .child(Helper.getUser().getUid())
                    .child(nugget.getKey())
                    .removeValue();
            activity.onBackPressed();
        }
    }

    private void setTaskNugget(int index) {
        taskText.setText(taskObjects.get(index).getTask().toString());
        // Per-task thumbnails only apply to complex-task nuggets; plain-task nuggets keep the
        // thumbnail or carousel chosen in initialize.
        if (nugget.getPayload().getTasks() == null) {
            setThumbnail(taskObjects.get(index).get_taskItem().getDownloadUrl());
        }
        // Start versus pause follows the shown task's own flag, overriding any button state left
        // by an earlier task.
        if (taskObjects.get(index).isStarted()) {
            startDisabled();
        } else {
            startEnabled();
        }
        uploadButton.setVisibility(VISIBLE);

    }

    public byte[] BitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 50.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public void ImageSelector() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setTitle(StringResources.choose_image_from);
        // Item 0 opens a content picker for images with request code 10. Item 1 launches the
        // camera with request code 100 and writes the photo to a new file from getFile, shared
        // through a FileProvider whose authority is the package name plus ".provider". Results
        // arrive in the activity's onActivityResult under those codes.
        builderSingle.setItems(getContext().getResources().getStringArray(ConfigIds.photo_picker), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        activity.startActivityForResult(Intent.createChooser(intent, getContext().getString(StringResources.select_image)), 10);
                        break;
                    case 1:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                                getContext().getApplicationContext().getPackageName() + ".provider", getFile()));
                        activity.startActivityForResult(cameraIntent, 100);
                        break;
                    default:
                        break;
                }

            }
        });
        builderSingle.show();
    }

    /**
     * Creates the folder if missing, but not the file itself. The name embeds currentTimeMillis so
     * each capture gets a distinct path, and filePath is updated to match.
     */
    public File getFile() {
        File folder = new File("/sdcard/TaskImage");
        if (!folder.exists()) {
            folder.mkdir();
        }

        final String fileName = "image" + System.currentTimeMillis() + ".jpg";
        filePath = "/sdcard/TaskImage/" + fileName;
        File imageFile = new File(folder, fileName);
        return imageFile;
    }

    public String getPath() {
        return filePath;
    }

    public void initialize(Nugget nugget, User user, Activity activity) {
        this.nugget = nugget;
        this.user = user;
        this.activity = activity;
        // Locks the host activity to portrait before inflating.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_tasks, this, true);

        /**
         * bind the views
         */
        bindViews();


        // mark the task list as seen
        if (this.nugget.getPayload().getTasks() != null) {
            // Only plain task lists are marked seen; complex-task nuggets skip this.
            Helper.markTaskListAsSeen(getContext(), this.nugget);
        }
        /**
         * set fonts
         */
        authorText.setTypeface(Typefaces.get(getContext(), Config.FONT_LIGHT));
        timeStamp.setTypeface(Typefaces.get(getContext(), Config.FONT_LIGHT));

        /**
         * set content data
         */
        authorText.setText(this.user.getFullName());
        timeStamp.setText(TimeAgo.getTimeAgo(getContext(), this.nugget.getCreatedAt()));

        /**
         * check whether the task is shared with the logged in user
         */
        Helper.checkTaskIsShared(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                // Runs whenever the check completes; until then onClick rejects every action.
                isAssigned = task.getResult();
                return null;
            }
        });

        /**
         * set image if any or the thumbnail
         */
        if (this.nugget.getPayload().getTasks() != null) {

            // Plain-task nuggets show one shared image area: a carousel when the payload has
            // images, otherwise the nugget thumbnail.
            if (this.nugget.getPayload().getImages() == null) {
                setThumbnail();
            } else {
                setCarousel();
            }

            /** if there are any tasks in this case get them
             * and set them to the ui */
            taskNames.addAll(this.nugget.getPayload().getTasks());
            // IDs are the list positions 0..n-1, matching the index the status loader uses to line
            // statuses up with tasks.
            for (int i = 0; i < taskNames.size(); i++) {
                TaskObject task = new TaskObject();
                task.setTaskID(i);
                task.setTask(taskNames.get(i).toString());
                taskObjects.add(task);
            }
            // Shows next for any non-empty list; navigation and completeNugget later hide it when
            // only one task exists.
            if (taskNames.size() > 0) {
                nextButton.setVisibility(VISIBLE);
            } else {
                nextButton.setVisibility(GONE);
            }
            taskCount = taskObjects.size();
            taskText.setText(taskObjects.get(currentIndex).getTask().toString());
            // Swipe right goes back and swipe left goes forward, mirroring the prev and next
            // arrows.
            swipeableView.setOnTouchListener(new SwipeGestureListener(activity) {
                @Override
                public void onSwipeRight() {
                    showPreviousTask();

                }

                @Override
                public void onSwipeLeft() {
                    showNextTask();
                }
            });


        } else if (this.nugget.getPayload().getComplexTasks() != null) {

            complexTasks.addAll(this.nugget.getPayload().getComplexTasks());
            for (int i = 0; i < complexTasks.size(); i++) {
                TaskObject task = new TaskObject();
                task.setTaskID(i);
                // Complex tasks also keep their TaskItem, which supplies the per-task thumbnail
                // and the remark image URL.
                task.setTask(complexTasks.get(i).getTitle().toString());
                task.set_taskItem(complexTasks.get(i));
                taskObjects.add(task);
            }
            if (complexTasks.size() > 0) {
                nextButton.setVisibility(VISIBLE);
            } else {
                nextButton.setVisibility(GONE);
            }
            taskCount = taskObjects.size();
            taskText.setText(taskObjects.get(currentIndex).getTask().toString());
            swipeableView.setOnTouchListener(new SwipeGestureListener(activity) {
                @Override
                public void onSwipeRight() {
                    showPreviousTask();
                }
                @Override
                public void onSwipeLeft() {
                    showNextTask();
                }
            });

        }

        //on start of nugget get the status of each task and apply to the ui
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getContext().getString(StringResources.please_wait));
        progressDialog.show();
        Helper.getTaskStatus(getContext(), nugget.getKey()).continueWith(new Continuation<List<TaskStatus>, Object>() {
            @Override
            public Object then(Task<List<TaskStatus>> task) throws Exception {
                List<TaskStatus> taskStatuses = task.getResult();
                progressDialog.dismiss();
                List<TaskItem> completedTasks = new ArrayList<>();
                // Status j is applied to taskObjects index j, so the statuses are expected in task
                // order. A finished slot is set to null instead of removed so that later indices
                // still line up during the loop. For statuses [Done, In Progress, Open], task 0
                // goes, task 1 is marked started, and after compaction completeNugget shows the
                // former task 1 with the pause button.
                for (int j = 0; j < taskStatuses.size(); j++) {
                    String status = taskStatuses.get(j).getStatus();
                    switch (status) {
                        case "Done":
                            taskObjects.get(j).setFinished(true);
                            taskObjects.set(j, null);
                            break;
                        case "In Progress":
                            taskObjects.get(j).setStarted(true);
                            startDisabled();
                            break;
                    }
                }

                // Compacts the list by removing every nulled slot in one pass.
                taskObjects.removeAll(Collections.singleton(null));
                completeNugget();
                return null;
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (isAssigned) {
            // Start and pause fill in both t and c; the shared block at the end chains them, so
            // the button change waits for the write.
            Task<DatabaseReference> t = null;
            Continuation<DatabaseReference, Object> c = null;

            if (view.getId() == (ViewIds.startTask)) {
                // currentIndex addresses the compacted list, while getTaskID gives the original
                // payload position used for storage.
                final TaskObject startedTask = taskObjects.get(currentIndex);
                t = Helper.markTaskAsStarted(getContext(), nugget, startedTask.getTaskID());
                c = new Continuation<DatabaseReference, Object>() {
                    @Override
                    public Object then(Task<DatabaseReference> task) throws Exception {
                        startedTask.setStarted(true);
                        startDisabled();
                        return null;
                    }
                };
            } else if (view.getId() == (ViewIds.finishTask)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(StringResources.are_you_sure);
                builder.setMessage(StringResources.confirm_task_as_done);
                builder.setPositiveButton(StringResources.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*
                        Mark the task as done
                         */
                        Task<DatabaseReference> t = null;
                        final TaskObject finishedTask = taskObjects.get(currentIndex);
                        // Removing the finished task and calling completeNugget resets to the
                        // first remaining task, or exits when it was the last.
                        t = Helper.markTaskAsDone(getContext(), nugget, finishedTask.getTaskID());
                        t.continueWith(new Continuation<DatabaseReference, Object>() {
                            @Override
                            public Object then(Task<DatabaseReference> task) throws Exception {
                                finishedTask.setFinished(true);
                                taskObjects.remove(finishedTask);
                                completeNugget();
                                return null;
                            }
                        });
                    }
                });
                builder.setNegativeButton(StringResources.no, null);
                builder.show();
            } else if (view.getId() == (ViewIds.nextTask)) {
                // Navigation returns early; it needs no write.
                showNextTask();
                return;
            } else if (view.getId() == (ViewIds.prevTask)) {
                showPreviousTask();
                return;
            } else if (view.getId() == (ViewIds.pauseTask)) {
                final TaskObject pausedTask = taskObjects.get(currentIndex);
                t = Helper.markTaskAsPaused(getContext(), nugget, pausedTask.getTaskID());
                c = new Continuation<DatabaseReference, Object>() {
                    @Override
                    public Object then(Task<DatabaseReference> task) throws Exception {
                        pausedTask.setStarted(false);
                        startEnabled();
                        return null;
                    }
                };
            } else if (view.getId() == (ViewIds.uploadImage)) {
                ImageSelector();
            } else if (view.getId() == (ViewIds.viewImages)) {
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getContext().getString(StringResources.loading_img));
                progressDialog.show();

            } else if (view.getId() == (ViewIds.addRemarkImage)) {
                // Any exception while building the first call falls back to the nugget thumbnail
                // as the image. Plain-task objects never receive a TaskItem through set_taskItem.
                try {
                    remarkListener.OnAddRemarkButtonIsClicked(user, nugget, taskObjects.get(currentIndex).getTask(),
                            taskObjects.get(currentIndex).get_taskItem().getDownloadUrl(), taskObjects.get(currentIndex).getTaskID());
                } catch (Exception e) {
                    remarkListener.OnAddRemarkButtonIsClicked(user, nugget, taskObjects.get(currentIndex).getTask(),
                            nugget.getThumbnail(), taskObjects.get(currentIndex).getTaskID());
                }
            }
            if (t != null && c != null) {
                t.continueWith(c);
            }
        } else {
            Toast.makeText(getContext(), StringResources.task_not_assigned_to_you, Toast.LENGTH_SHORT).show();
        }

    }

    public void setCarousel() {
        carousel.setVisibility(VISIBLE);

        // The carousel is configured only when the first image's content type, lower-cased, does
        // not contain "gif".
        if (!nugget.getPayload().getImages().get(0).getContentType().toLowerCase().contains("gif")) {
            ImageListener imageListener = new ImageListener() {
                @Override
                public void downloadImage(int position, ImageView imageView) {
                }

                @Override
                public void setImageForPosition(final int position, ImageView imageView) {
                    // A load that throws IllegalArgumentException leaves that page without an
                    // image but still wires the tap.
                    try {
                        FrescoImageLoader.loadWithRetryButton((SimpleDraweeView) imageView, nugget.getPayload().getImages().get(position).getUrl());
                    } catch (IllegalArgumentException e) {
                    }
                    imageView.setAdjustViewBounds(true);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the full-screen viewer at the tapped page with every image URL
                            // of the payload.
                            Intent intent = new Intent(activity, CarouselActivity.class);
                            intent.putExtra("nuggetId", nugget.getKey());
                            ArrayList<String> urls = new ArrayList<>();
                            for (ImageItem i : nugget.getPayload().getImages()) {
                                urls.add(i.getUrl());
                            }
                            intent.putExtra("POS", position);
                            intent.putStringArrayListExtra("urls", urls);
                            getContext().startActivity(intent);
                        }
                    });
                }

                @Override
                public void rotateImage(int position, float degree, ImageView imageView) {

                }
            };
            carousel.setPageCount(nugget.getPayload().getImages().size());
            carousel.setImageListener(imageListener);
            carousel.setFillColor(ColorIds.primaryColor);
            carousel.setStrokeColor(ColorIds.primaryColor);
        }

    }

    /**
     * Uses the nugget thumbnail, falling back to the author's avatar when it is an empty string.
     */
    public void setThumbnail() {
        thumbnail.setVisibility(VISIBLE);
        String imageURL = nugget.getThumbnail();

        try {
            if (imageURL.equals("")) {
                imageURL = user.getAvatar();
            }
            FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnail, imageURL);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Order of preference: the task's download URL, then the nugget placeholder, then the nugget
     * thumbnail.
     */
    public void setThumbnail(String downloadUrl) {
        thumbnail.setVisibility(VISIBLE);
        String thumbnailURL = nugget.getPlaceholder();
        try {
            if (downloadUrl.equals("")) {
                if (!thumbnailURL.equals("")) {
                    FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnail, thumbnailURL);
                } else {
                    FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnail, nugget.getThumbnail());
                }
            } else {
                FrescoImageLoader.loadDefault((SimpleDraweeView) thumbnail, downloadUrl);
            }

        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Swaps start for pause while the current task is in progress.
     */
    public void startDisabled() {
        startButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        pauseButton.setBackground(getResources().getDrawable(DrawableResources.pause_button));
    }

    /**
     * Restores the start button as enabled and white-on-button, and hides pause.
     */
    public void startEnabled() {
        startButton.setEnabled(true);
        startButton.setBackground(getResources().getDrawable(DrawableResources.done_button));
        startButton.setTextColor(Color.WHITE);
        startButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
    }

    /**
     * Host callback for the remark button. mUriIndex receives the task's taskID, and mThumbnail
     * receives the task image URL or the nugget thumbnail.
     */
    public interface OnAddRemarkButtonListener {
        public void OnAddRemarkButtonIsClicked(User user, Nugget nugget, String selectedTask, String mThumbnail, int mUriIndex);
    }
}
