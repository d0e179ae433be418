/*
 * Shows one task nugget's detail screen: its title, dates, start, pause and complete buttons, a
 * floating menu for adding images, remarks or labor, and a two-tab pager with remarks plus either
 * images or status. setTaskDetail is the entry point. It fetches the user and organization, and
 * then setTaskDetailAfterGettingUser builds taskObjects from the payload, reads task statuses and
 * chains the remark and image loads into setupViewPager. The hosting Activity must implement
 * TaskDetailViewListener and forward onActivityResult, because the camera (100), gallery (10) and
 * annotation (115) results all come back through it. taskObjects, selectedTaskIndex and the tab
 * counts are shared by the click handlers, the EventBus subscribers and the upload callbacks,
 * while a Handler posting 10-second timeouts hides the progress card if loading stalls.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.AnimIds;
import com.renrirel.knownuggetssdk.ConfigIds;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.bus.events.TaskImageAddEvent;
import com.renrirel.knownuggetssdk.bus.events.TaskRemarkAddEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.feed.adapter.TaskDetailPagerAdapter;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.SharedHistoryRemarkWrapper;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskItem;
import com.renrirel.knownuggetssdk.modelClasses.TaskObject;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.FontManager;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskDetailView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = TaskDetailView.class.getSimpleName();
    /**
     * Complex task items copied from the payload, used only when it has no plain task strings;
     * each one becomes a TaskObject whose ID is its index.
     */
    private List<TaskItem> complexTasks = new ArrayList<>();
    /**
     * One entry per sub-task, with an ID equal to its position in the payload list. Completing a
     * task removes its entry, and the screen finishes once the list is empty; status loading may
     * instead set an entry to null without shrinking the list.
     */
    public List<TaskObject> taskObjects = new ArrayList<>();
    /**
     * Index into taskObjects of the task that every action works on. Nothing in this class assigns
     * it, so it stays 0 unless a caller sets it.
     */
    public int selectedTaskIndex;
    /**
     * JPEG bytes produced from the most recent camera, edited or gallery image, just before
     * upload.
     */
    public byte[] imageBytes;
    /**
     * Holds the MIME type read from the most recent gallery URI; that value is passed to the
     * upload as its content type.
     */
    public String lastImagePath;
    /**
     * Static, so every instance shares it. initViews sets it to true and the timeout handler
     * clears it. While it is true, onClick skips the network check.
     */
    public static boolean isFirstLoad = true;
    private FrameLayout background;
    private CardView progressBar;
    private TaskDetailViewListener listener;
    private File cameraImageFile;
    private File editedImageFile;
    private AlertDialog.Builder dialogBuilder;
    private Nugget nugget;
    private User user;
    private Organization organization;
    private Activity activity;
    /**
     * Stays -1 until an assignment check returns and is then set to 1; onClick uses -1 to show a
     * loading toast instead of the not-assigned message.
     */
    private int sharedCheckState = -1;
    /**
     * Result of the assignment check. When isAssignmentRequired is true, onClick refuses every
     * click until this becomes true.
     */
    private boolean isAssignedToUser;
    private boolean isAssignmentRequired;
    /**
     * Set once the assignment check returns, if the nugget has a labour category.
     */
    private boolean hasLabour;
    private boolean isFromPlaylist = false;
    private boolean isConsumptionTask;
    /**
     * Key for the consumption event. When it is null or empty, finishing records a completion
     * event instead.
     */
    private String consumptionKey;
    /**
     * Origin supplied by the caller. The value SentTaskView suppresses gamification feedback and,
     * for non-shared lists, the extra consumption event.
     */
    private String source = "";
    /**
     * When false, finishing a consumption task skips recording the consumption event.
     */
    private boolean recordConsumption = true;
    /**
     * Posts delayed messages that hide the progress card; its pending messages are cleared when
     * the view detaches.
     */
    private TimeOutHandler timeoutHandler = new TimeOutHandler(this);
    // views
    private Toolbar toolbar;
    private TextView titleText;
    private TextView readMoreText;
    private TextView createdAtText;
    private TextView deadlineText;
    private LinearLayout fabAddImageLayout;
    private LinearLayout fabAddLaborLayout;


    private Button startButton;
    private Button pauseButton;
    private Button completeButton;
    private Button completeActiveButton;

    private FloatingActionButton mainFab;
    private LinearLayout buttonsLayout;
    private LinearLayout fabLayout;
    private FloatingActionButton addImageFab;
    private FloatingActionButton addRemarkFab;
    private FloatingActionButton addLaborFab;
    private TextView addImageLabel;
    private TextView addRemarkLabel;
    private TextView addLaborLabel;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TaskDetailPagerAdapter pagerAdapter;

    /**
     * Tab counts. They are set when data loads and raised by add events and finished uploads.
     */
    private int remarkCount;
    private int imageCount;
    /**
     * Handed to the pager adapter; both stay null until their fetch succeeds.
     */
    private ArrayList<HistoryRemark> remarks;
    private ArrayList<TaskImage> images;
    private TextView startDateText;
    private TextView authorNameText;

    /**
     * Loaded once in initViews and played on the main FAB when the menu opens or closes.
     */
    private Animation rotateForward, rotateBackward;

    /**
     * True while the FAB menu is showing. animateFAB toggles it, and a page change closes the
     * menu.
     */
    private boolean fabOpen;

    /**
     * Holds the view through a weak reference so that a pending 10-second message does not keep a
     * detached view alive. A message that arrives after the view was collected does nothing.
     */
    static class TimeOutHandler extends Handler {
        private WeakReference<TaskDetailView> viewRef;

        public TimeOutHandler(TaskDetailView view) {
            this.viewRef = new WeakReference<TaskDetailView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskDetailView detailView = viewRef.get();
            if (detailView == null) {
                return;
            }

            // Only a card that is still showing when the timeout fires ends the first-load phase;
            // after that, onClick starts checking the network.
            if ((detailView.progressBar.getVisibility() != GONE) && (detailView.progressBar.getVisibility() != INVISIBLE)) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
            }

            // Hides the card whether or not loading has finished, so a stalled request still
            // leaves the screen usable after 10 seconds.
            detailView.progressBar.setVisibility(INVISIBLE);

        }
    }

    /**
     * Every constructor routes into init, which requires the context to implement
     * TaskDetailViewListener.
     */
    public TaskDetailView(Context context) {
        super(context);
        init(context, null);
    }

    public TaskDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaskDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs after the layout is inflated, so every lookup here resolves against view_task_detail.
     * All tappable views share this view as their listener and are told apart by ID in
     * handleClick.
     */
    private void initViews() {

        toolbar = findViewById(ViewIds.toolbar);
        titleText = findViewById(ViewIds.tvTaskTitle);
        readMoreText = findViewById(ViewIds.tv_read_more);
        deadlineText = findViewById(ViewIds.tvDeadline);
        startDateText = findViewById(ViewIds.tvStartDate);
        tabLayout = findViewById(ViewIds.tlTasks);
        viewPager = findViewById(ViewIds.vpTasks);

        startButton = findViewById(ViewIds.bStart);
        pauseButton = findViewById(ViewIds.bPause);
        completeButton = findViewById(ViewIds.bComplete);
        completeActiveButton = findViewById(ViewIds.bCompleteActive);

        mainFab = findViewById(ViewIds.fabMain);

        fabAddImageLayout = findViewById(ViewIds.llFabAddImage);
        fabAddLaborLayout = findViewById(ViewIds.llFabAddLabor);

        addImageFab = findViewById(ViewIds.fabAddImage);
        addRemarkFab = findViewById(ViewIds.fabAddRemark);
        addLaborFab = findViewById(ViewIds.fabAddLabor);
        addImageLabel = findViewById(ViewIds.tvAddImageLabel);
        addRemarkLabel = findViewById(ViewIds.tvAddRemarkLabel);
        addLaborLabel = findViewById(ViewIds.tvAddLaborLabel);
        buttonsLayout = findViewById(ViewIds.llBtn);
        fabLayout = findViewById(ViewIds.llFab);
        background = findViewById(ViewIds.flBackground);
        progressBar = findViewById(ViewIds.progressBar);

        authorNameText = findViewById(ViewIds.tvAuthorName);
        createdAtText = findViewById(ViewIds.tvCreatedAt);

        rotateForward = AnimationUtils.loadAnimation(getContext(), AnimIds.rotate_forward);
        rotateBackward = AnimationUtils.loadAnimation(getContext(), AnimIds.rotate_backward);

        background.setOnClickListener(this);
        mainFab.setOnClickListener(this);
        addImageFab.setOnClickListener(this);
        addImageLabel.setOnClickListener(this);
        addRemarkFab.setOnClickListener(this);
        addRemarkLabel.setOnClickListener(this);
        addLaborFab.setOnClickListener(this);
        addLaborLabel.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        completeActiveButton.setOnClickListener(this);

        // A single builder is kept for showDialog, which overwrites its message and button on
        // every call.
        dialogBuilder = new AlertDialog.Builder(getContext());
        // Resets the static flag for this new screen, so clicks made before the first timeout skip
        // the network check.
        isFirstLoad = true;
        setupToolbar();
    }

    /**
     * Entry point, which must be called before any click that needs nugget or taskObjects. Passing
     * isAssigned as true hides the bottom buttons and the FAB row. Loading then continues
     * asynchronously in setTaskDetailAfterGettingUser once the user and organization arrive.
     */
    public void setTaskDetail(Nugget task, boolean isAssigned, boolean isAssignmentRequired, boolean isFromPlaylist,
                              boolean isConsumption, boolean recordConsumptionEvent, boolean isAssignedUser,
                              String consumption_key, String src, Activity activity) {

        nugget = task;
        this.activity = activity;
        this.isAssignmentRequired = isAssignmentRequired;
        this.isFromPlaylist = isFromPlaylist;
        this.isConsumptionTask = isConsumption;
        consumptionKey = consumption_key;
        this.recordConsumption = recordConsumptionEvent;
        source = src;

        setDetailsInToolbar(task);

        setButtonsVisible(isAssigned, isAssignmentRequired);

        // The progress card stays up until the pager is built or a timeout fires.
        showProgress();
        // Looks up the signed-in user by the UID of the locally cached user and then fetches the
        // organization. A null user shows an error toast and ends the chain without an
        // organization.
        Helper.getUser(getContext(), Helper.getUser(getContext()).getUid())
                .continueWithTask(new Continuation<User, Task<Organization>>() {
                    @Override
                    public Task<Organization> then(Task<User> task) throws Exception {
                        if (task.isCompleted()) {
                            if (task.getResult() == null) {
                                // something is not right
                                showToast(getContext().getString(StringResources.error_retrieving_data));
                                return null;
                            }
                            user = task.getResult();
                            String primary_org_id = task.getResult().getOrganization();
                            return Helper.getOrganization(getContext());
                        }
                        return null;
                    }
                }).onSuccess(new Continuation<Organization, Object>() {
            @Override
            public Object then(Task<Organization> task) throws Exception {
                organization = task.getResult();

                // isAssigned is captured from setTaskDetail and passed on as isSent, which decides
                // how a Done status is handled.
                setTaskDetailAfterGettingUser(isAssigned);
                return null;
            }
        });

        // First 10-second timeout; it hides the progress card even if the chain above never
        // completes.
        Message handlerMessage = new Message();
        timeoutHandler.sendMessageDelayed(handlerMessage, 10000);
    }

    /**
     * Rewrites a tab's label with the current count and gives it a bold font and the active icon.
     * For tasklist, position 0 is remarks and position 1 is images. For tasklist_shared only
     * position 0 (remarks) is changed, because its second tab shows status without a count. Any
     * other position or type leaves the tab as it is.
     */
    private void updateTabTitle(int position) {
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null && tab.getCustomView() != null) {
                TextView tabNameText = tab.getCustomView().findViewById(ViewIds.tvTabName);
                tabNameText.setTypeface(FontManager.getInstance().getBoldFont(getContext()));
                ImageView tabImageView = tab.getCustomView().findViewById(ViewIds.ivTabImage);
                if (nugget.getType().equalsIgnoreCase("tasklist")) {
                    if (position == 1) {
                        tabNameText.setText(String.format("%s %s%s%s", getContext().getString(StringResources.images),
                                getContext().getString(StringResources.open_paranthesis),
                                String.valueOf(imageCount), getContext().getString(StringResources.close_paranthesis)));
                        tabImageView.setImageResource(DrawableResources.images_active);
                    } else if (position == 0) {
                        tabNameText.setText(String.format("%s %s%s%s", getContext().getString(StringResources.remarks),
                                getContext().getString(StringResources.open_paranthesis),
                                String.valueOf(remarkCount), getContext().getString(StringResources.close_paranthesis)));
                        tabImageView.setImageResource(DrawableResources.remark_active);
                    }
                } else if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                    if (position == 0) {
                        tabNameText.setText(String.format("%s %s%s%s", getContext().getString(StringResources.remarks),
                                getContext().getString(StringResources.open_paranthesis),
                                String.valueOf(remarkCount), getContext().getString(StringResources.close_paranthesis)));
                        tabImageView.setImageResource(DrawableResources.remark_active);
                    }
                }

            }
        }
    }

    /**
     * Handles the annotation editor's result (request 115). If the editor reports is_edited, the
     * edited file is used; otherwise the original camera file is used. The chosen file is scanned,
     * decoded with decodeScaled(…, 3), turned into bytes with compressToJpeg(…, 50), deleted and
     * then uploaded as image/jpeg. A null intent, or a file that does not decode, ends without an
     * upload, and the file is kept.
     */
    private void handleCameraResult(int resultCode, Intent data) {
        Bitmap bitmap;
        if (resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            boolean isEdited = data.getBooleanExtra("is_edited", false);
            if (isEdited) {
                scanFile(editedImageFile);
                bitmap = ImageUtils.decodeScaled(editedImageFile.getPath(), 3);
                if (bitmap != null) {
                    imageBytes = ImageUtils.compressToJpeg(bitmap, 50);
                    // The file is deleted only after compression; the upload works from
                    // imageBytes, not from the file.
                    deleteFile(Uri.fromFile(editedImageFile));
                    uploadImageToSubTask(imageBytes, "image/jpeg");
                }
            } else {
                if (cameraImageFile != null) {
                    scanFile(cameraImageFile);
                    bitmap = ImageUtils.decodeScaled(Uri.fromFile(cameraImageFile).getPath(), 3);
                    if (bitmap != null) {
                        imageBytes = ImageUtils.compressToJpeg(bitmap, 50);
                        deleteFile(Uri.fromFile(cameraImageFile));
                        uploadImageToSubTask(imageBytes, "image/jpeg");
                    }
                }
            }
        }
    }

    /**
     * Throws a RuntimeException unless the context implements TaskDetailViewListener, because
     * add-remark and add-labor clicks are forwarded to it. Inflating with attachToRoot set to true
     * must come before initViews so that its lookups find the child views.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context instanceof TaskDetailViewListener) {
            listener = (TaskDetailViewListener) context;
        } else {
            throw new RuntimeException(getContext().toString() + " must implement TaskDetailViewListener");
        }
        LayoutInflater.from(getContext())
                .inflate(LayoutIds.view_task_detail, this, true);

        initViews();
    }

    /**
     * Handles a gallery result (request 10). A single-pick URI in getData takes priority;
     * otherwise only the first ClipData item is used, so a multi-select uploads just one image.
     * The bitmap is decoded from the content resolver, compressed with compressToJpeg(…, 50) and
     * uploaded with the MIME type of the URI. An unreadable stream is logged and nothing is
     * uploaded.
     */
    private void handleGalleryResult(Intent data) {
        if (data != null) {
            Bitmap bitmap = null;
            if (data.getData() != null) {
                Uri uri = data.getData();
                Uri uri2 = data.getData();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try {
                    bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(uri2));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    lastImagePath = MediaFileUtils.getMimeType(getContext(), uri);
                    imageBytes = ImageUtils.compressToJpeg(bitmap, 50);
                    uploadImageToSubTask(imageBytes, lastImagePath);
                }
            } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                ClipData.Item multipleItem = data.getClipData().getItemAt(0);
                Uri multipleUri = multipleItem.getUri();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try {
                    bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(multipleUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    lastImagePath = MediaFileUtils.getMimeType(getContext(), multipleUri);
                    imageBytes = ImageUtils.compressToJpeg(bitmap, 50);
                    uploadImageToSubTask(imageBytes, lastImagePath);
                }
            }
        }
    }

    /**
     * Deletes the file at the URI's path if it exists and logs whether the deletion worked; a
     * missing file is skipped without a log entry.
     */
    private void deleteFile(Uri myUri) {
        String path = myUri.getPath();
        File file = new File(path);

        if (file.exists()) {
            boolean deleted = file.delete();
            String message = "";
            if (deleted)
                message = "deleted successfully";
            else
                message = "failed";

            Log.d(TAG, message);
        }
    }

    /**
     * Dispatches a click that has passed onClick's checks. Start, pause and complete return early
     * and leave the FAB menu as it is. The add-image, add-remark and add-labor options, the
     * background, and the main FAB on non-shared tasks all fall through to refreshFab, which
     * toggles the menu, so choosing an option from the open menu also closes it. On
     * tasklist_shared the main FAB opens the remark flow directly. Any other view ID returns
     * without action.
     */
    private void handleClick(View view) {
        if (view.getId() == ViewIds.fabMain) {
            // Without a nugget type the FAB does nothing, because the shared-versus-list choice
            // below depends on it.
            if (nugget == null || nugget.getType() == null || nugget.getType().isEmpty()) {
                return;
            }
            if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                onAddRemark();
                return;
            }
        } else if (view.getId() == ViewIds.fabAddImage || view.getId() == ViewIds.tvAddImageLabel) {
            showImageChooser();
        } else if (view.getId() == ViewIds.fabAddRemark || view.getId() == ViewIds.tvAddRemarkLabel) {
            onAddRemark();
        } else if (view.getId() == ViewIds.fabAddLabor || view.getId() == ViewIds.tvAddLaborLabel) {
            onAddLabor();
        } else if (view.getId() == ViewIds.bStart) {
            startTask();
            return;
        } else if (view.getId() == ViewIds.bPause) {
            pauseTask();
            return;
        } else if (view.getId() == ViewIds.bComplete || view.getId() == ViewIds.bCompleteActive) {
            showCompleteConfirm();
            return;
        } else if (view.getId() != ViewIds.flBackground) {
            return;
        }
        refreshFab();
    }

    /**
     * Styles one tab's custom view, using a bold font for the selected tab and a regular one
     * otherwise. A count of -1 means the label has no count. With count 3, the label is the text
     * string, a space, the open-parenthesis string, 3 and the close-parenthesis string. Tabs
     * without a custom view are skipped.
     */
    private void setTabContent(TabLayout.Tab tab, boolean isActive, int count, int text, int image) {
        if (tab != null && tab.getCustomView() != null) {
            TextView tabNameText = tab.getCustomView().findViewById(ViewIds.tvTabName);
            ImageView tabImageView = tab.getCustomView().findViewById(ViewIds.ivTabImage);
            if (isActive) {
                tabNameText.setTypeface(FontManager.getInstance().getBoldFont(getContext()));
            } else {
                tabNameText.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
            }
            if (count != -1) {
                tabNameText.setText(String.format("%s %s%s%s", getContext().getString(text),
                        getContext().getString(StringResources.open_paranthesis),
                        String.valueOf(count), getContext().getString(StringResources.close_paranthesis)));
            } else {
                tabNameText.setText(getContext().getString(text));
            }
            tabImageView.setImageResource(image);
        }
    }

    /**
     * Reacts to a new image, either from an EventBus event or from a finished upload (null). It
     * moves the pager to page 1: on tasklist_shared only from page 2, and otherwise from page 0 or
     * 2. A null event adds 1 to imageCount, while an event adds its count only when that count is
     * positive. For example, imageCount 4 and an event with count 2 gives 6.
     */
    private void onImageAdded(TaskImageAddEvent taskImageAddEvent) {
        if (viewPager != null) {
            if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                if (viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1, true);
                }
            } else {
                if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1, true);
                }
            }
            if (taskImageAddEvent != null) {
                if (taskImageAddEvent.getCount() > 0) {
                    imageCount = imageCount + taskImageAddEvent.getCount();
                }
            } else {
                imageCount = imageCount + 1;
            }
            // to update title manually
            if (!nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                // On tasklist_shared, tab 1 is status and has no image count to update.
                updateTabTitle(1);
            }

            // Refreshes the pager so its pages rebind; a null adapter means the pager has not been
            // built yet.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the media scanner to index the file so that it shows up in galleries; a null file is
     * only logged.
     */
    private void scanFile(File files) {
        if (files != null) {
            MediaScannerConnection.scanFile(getContext(),
                    new String[]{files.getAbsolutePath()}, null, null);
        } else {
            Logger.logError(TAG, "scanFile() failed because file is null");
        }
    }

    /**
     * Shows the full task text in a dialog titled with the task-title string; its OK button only
     * dismisses the dialog.
     */
    private void showDialog(String message) {
        dialogBuilder.setMessage(message);
        dialogBuilder.setNeutralButton(StringResources.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle(getContext().getString(StringResources.task_title));
        alertDialog.show();
    }

    /**
     * Last step of the shared-task load. Users are paired with images by index, so the user list
     * must line up with taskImages and be at least as long. imageCount is taken from the size of
     * the user list. The list is reversed in place, which also reverses the caller's list, and
     * then the pager is built.
     */
    private void loadImageUsers(final ArrayList<TaskImage> taskImages, ArrayList<String> imageUserIds) {

        Helper.getUsers(getContext(), imageUserIds).onSuccess(new Continuation<List<User>, Void>() {
            @Override
            public Void then(Task<List<User>> task) throws Exception {
                for (int i = 0; i < taskImages.size(); i++) {
                    taskImages.get(i).setUser(task.getResult().get(i));
                }
                hideProgress();
                imageCount = task.getResult().size();
                images = taskImages;
                Collections.reverse(images);
                setupViewPager();
                return null;
            }
        });
    }

    /**
     * Middle step of the shared-task chain. It attaches users to remarks by index, stores the
     * remarks and their count, and then loads the image users. Because onSuccess skips the
     * continuation when the user fetch fails, a failure stops the chain here, and only a timeout
     * hides the progress card.
     */
    private void loadRemarkUsers(final ArrayList<HistoryRemark> remarkObjects,
                                 final ArrayList<TaskImage> imageObjects,
                                 ArrayList<String> remarkUserIds, final ArrayList<String> imageUserIds) {

        Helper.getUsers(getContext(), remarkUserIds).onSuccess(new Continuation<List<User>, Void>() {
            @Override
            public Void then(Task<List<User>> task) throws Exception {
                for (int i = 0; i < remarkObjects.size(); i++) {
                    remarkObjects.get(i).setUser(task.getResult().get(i));
                }
                remarkCount = remarkObjects.size();
                remarks = remarkObjects;
                loadImageUsers(imageObjects, imageUserIds);
                return null;
            }
        });

    }

    /**
     * Hides the action buttons and the FAB row when isAssigned is true, and shows both otherwise.
     */
    private void setButtonsVisible(boolean isAssigned, boolean isAssignmentRequired) {
        if (!isAssigned) {
            buttonsLayout.setVisibility(VISIBLE);
            fabLayout.setVisibility(VISIBLE);
        } else {
            buttonsLayout.setVisibility(GONE);
            fabLayout.setVisibility(GONE);
        }
    }

    /**
     * Estimates truncation by comparing the text's single-line pixel width with the line count
     * times the measured width. For example, 500 px of text over 2 lines of 300 px gives 500 ≥
     * 600, which is false. Before layout, the line count and width are 0, so any text counts as
     * ellipsized.
     */
    private boolean isTextEllipsized(TextView textView, String task) {
        TextPaint textPaint = textView.getPaint();
        float textWidth = textPaint.measureText(task);
        return (textWidth >= textView.getLineCount() * textView.getMeasuredWidth());
    }

    /**
     * Installs the toolbar as the host activity's action bar, with a back arrow that calls
     * closeActivity, and keeps the soft keyboard hidden. A context that is not an
     * AppCompatActivity throws inside the try, and the toolbar is left unconfigured.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setNavigationIcon(DrawableResources.ic_arrow_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
            }

            if (getAppCompactActivity().getWindow() != null)
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception exp) {
        }
    }

    /**
     * Restyles both tabs after a page change: the selected position becomes bold with the active
     * icon, and the other becomes regular with the inactive icon. Any position other than 0 is
     * treated as the second tab and paired with position - 1 for remarks. Shared tasks pair
     * remarks with status, which has no count; other tasks pair remarks with images.
     */
    private void updateTabs(int position) {
        if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
            if (position == 0) {
                setTabContent(tabLayout.getTabAt(position), true, remarkCount, StringResources.remarks,
                        DrawableResources.remark_active);
                setTabContent(tabLayout.getTabAt(position + 1), false, -1, StringResources.status,
                        DrawableResources.ic_task_status_inactive);
            } else {
                setTabContent(tabLayout.getTabAt(position - 1), false, remarkCount, StringResources.remarks,
                        DrawableResources.remark_inactive);
                setTabContent(tabLayout.getTabAt(position), true, -1, StringResources.status,
                        DrawableResources.ic_task_status_active);
            }
        } else if (position == 0) {
            setTabContent(tabLayout.getTabAt(position), true, remarkCount, StringResources.remarks,
                    DrawableResources.remark_active);
            setTabContent(tabLayout.getTabAt(position + 1), false, imageCount, StringResources.images,
                    DrawableResources.images_inactive);
        } else {
            setTabContent(tabLayout.getTabAt(position - 1), false, remarkCount, StringResources.remarks,
                    DrawableResources.remark_inactive);
            setTabContent(tabLayout.getTabAt(position), true, imageCount, StringResources.images,
                    DrawableResources.images_active);
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Finishes this activity. When the screen was opened from a playlist or as a consumption task,
     * it also finishes the live PlaylistActivity instance. Any exception, such as the one from a
     * non-AppCompat context, is swallowed.
     */
    private void closeActivity() {
        try {
            if (isFromPlaylist || isConsumptionTask) {
                if (PlaylistActivity.instance != null) {
                    PlaylistActivity.instance.finish();
                }
            }
            getAppCompactActivity().finish();
        } catch (Exception exp) {
        }
    }

    /**
     * Handles a camera capture result (request 100). It scans the captured file, creates a new
     * edited-image file and opens ImageAnnotationActivity with both paths under request 115, whose
     * result reaches handleCameraResult. Nothing happens if cameraImageFile is null.
     */
    private void handleAnnotationResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (cameraImageFile != null) {

                scanFile(cameraImageFile);
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_path", Uri.fromFile(cameraImageFile).getPath());

                editedImageFile = MediaFileUtils.createEditedImageFile("Task Progress");
                intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
                activity.startActivityForResult(intent, 115);
            }
        }
    }

    /**
     * Builds the pager once the remarks and images are loaded. It reads taskObjects.get(0), so the
     * list must not be empty. Shared tasks get remarks and status titles and keep 2 offscreen
     * pages; other tasks get remarks and images and keep 1.
     */
    private void setupViewPager() {

        ArrayList<String> tabTitles = new ArrayList<>();
        if (nugget.getType().equals("tasklist_shared")) {
            tabTitles.add(0, getContext().getString(StringResources.remarks));
            tabTitles.add(1, getContext().getString(StringResources.status));
        } else {
            tabTitles.add(0, getContext().getString(StringResources.remarks));
            tabTitles.add(1, getContext().getString(StringResources.images));
        }

        pagerAdapter = new TaskDetailPagerAdapter();
        pagerAdapter.setTabTitles(tabTitles);
        pagerAdapter.setNugget(nugget);
        pagerAdapter.setUser(user);
        pagerAdapter.setTaskObject(taskObjects.get(0));
        pagerAdapter.setRemarks(remarks);
        pagerAdapter.setImages(images);
        viewPager.setAdapter(pagerAdapter);


        if (nugget.getType().equals("tasklist_shared")) {
            viewPager.setOffscreenPageLimit(2);

        } else {
            viewPager.setOffscreenPageLimit(1);
        }
        // Passing false stops the TabLayout from rebuilding its tabs when the adapter changes, so
        // the custom views from setupTabs survive notifyDataSetChanged. This is also why titles
        // are updated by hand elsewhere.
        tabLayout.setupWithViewPager(viewPager, false);

        // Must follow setupWithViewPager, which creates the tabs that setupTabs fills with custom
        // views.
        setupTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe closes an open FAB menu before the tabs are restyled.
                if (fabOpen) {
                    hideFabs();
                    fabOpen = false;
                }
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Inflates a custom view for each page and picks its style by comparing the page title with
     * the remarks, images and status strings. Remarks starts bold with the active icon, matching
     * page 0 being selected first, while images and status start regular and inactive. A title
     * that matches none of them keeps the regular font.
     */
    private void setupTabs() {

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            LinearLayout tab = (LinearLayout) LayoutInflater.from(getContext()).inflate(LayoutIds.task_tab, null);
            TextView nameText = tab.findViewById(ViewIds.tvTabName);
            ImageView imageView = tab.findViewById(ViewIds.ivTabImage);
            nameText.setTypeface(Typefaces.get(getContext(), Config.FONT_REGULAR));
            if (pagerAdapter.getPageTitle(i).toString().equalsIgnoreCase(getContext().getString(StringResources.remarks))) {
                nameText.setText(String.format("%s %s%s%s", pagerAdapter.getPageTitle(i), getContext().getString(StringResources.open_paranthesis),
                        String.valueOf(remarkCount), getContext().getString(StringResources.close_paranthesis)));
                nameText.setTypeface(FontManager.getInstance().getBoldFont(getContext()));
                imageView.setImageResource(DrawableResources.remark_active);
            } else if (pagerAdapter.getPageTitle(i).toString().equalsIgnoreCase(getContext().getString(StringResources.images))) {
                nameText.setText(String.format("%s %s%s%s", pagerAdapter.getPageTitle(i), getContext().getString(StringResources.open_paranthesis),
                        String.valueOf(imageCount), getContext().getString(StringResources.close_paranthesis)));
                nameText.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
                imageView.setImageResource(DrawableResources.images_inactive);
            } else if (pagerAdapter.getPageTitle(i).toString().equalsIgnoreCase(getContext().getString(StringResources.status))) {
                nameText.setText(getContext().getString(StringResources.status));
                nameText.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
                imageView.setImageResource(DrawableResources.ic_task_status_inactive);
            }

            TabLayout.Tab tabLayoutAt = tabLayout.getTabAt(i);
            if (tabLayoutAt != null)
                tabLayoutAt.setCustomView(tab);
        }
    }

    /**
     * Closes the menu: it rotates the main FAB back, hides the dimmed background, and makes the
     * options invisible and unclickable. The labor option is changed only for a Construction
     * organization, the only case in which showFabs reveals it.
     */
    private void hideFabs() {
        mainFab.startAnimation(rotateBackward);
        background.setVisibility(GONE);
        addImageFab.setVisibility(INVISIBLE);
        addImageFab.setClickable(false);
        addImageLabel.setVisibility(INVISIBLE);
        addRemarkFab.setVisibility(INVISIBLE);
        addRemarkFab.setClickable(false);
        addRemarkLabel.setVisibility(INVISIBLE);

        if (organization != null) {
            if (organization.getOrganizationType() != null &&
                    !organization.getOrganizationType().isEmpty() &&
                    organization.getOrganizationType().equalsIgnoreCase("Construction")) {
                addLaborFab.setVisibility(INVISIBLE);
                addLaborFab.setClickable(false);
                addLaborLabel.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Opens the menu. The labor option appears only when the organization type is Construction,
     * ignoring case. Until the organization has loaded, only the image and remark options show.
     */
    private void showFabs() {
        mainFab.startAnimation(rotateForward);
        background.setVisibility(VISIBLE);
        addImageFab.setVisibility(VISIBLE);
        addImageFab.setClickable(true);
        addImageLabel.setVisibility(VISIBLE);
        addRemarkFab.setVisibility(VISIBLE);
        addRemarkFab.setClickable(true);
        addRemarkLabel.setVisibility(VISIBLE);

        if (organization != null) {
            if (organization.getOrganizationType() != null &&
                    !organization.getOrganizationType().isEmpty() &&
                    organization.getOrganizationType().equalsIgnoreCase("Construction")) {
                addLaborFab.setVisibility(VISIBLE);
                addLaborFab.setClickable(true);
                addLaborLabel.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Casts the context, which throws ClassCastException for any other kind of context; both
     * setupToolbar and closeActivity catch it.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Last step of the non-shared load. It fetches the progress images for the first task's ID,
     * stores them reversed along with their count, and builds the pager. The continuation runs
     * once the fetch finishes, whether it succeeded or not.
     */
    private void getImages() {
        Helper.getProgressImagesOfSubTask(getContext(), nugget.getKey(), taskObjects.get(0).getTaskID())
                .continueWith(new Continuation<ArrayList<TaskImage>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<TaskImage>> task) throws Exception {
                        hideProgress();
                        imageCount = task.getResult().size();
                        images = task.getResult();
                        Collections.reverse(images);
                        setupViewPager();
                        return null;
                    }
                });
    }

    /**
     * First step of the non-shared load. An empty or null result keeps the existing remarks and
     * count, and getImages always follows.
     */
    private void getRemarks() {
        Helper.getRemarks(getContext(), nugget, 0).continueWith(new Continuation<ArrayList<HistoryRemark>, Object>() {
            @Override
            public Object then(Task<ArrayList<HistoryRemark>> task) throws Exception {
                if (task.getResult() != null && task.getResult().size() > 0) {
                    remarkCount = task.getResult().size();
                    remarks = task.getResult();
                }
                getImages();
                return null;
            }
        });
    }

    /**
     * Loads shared remarks together with their images and user ids. A null result, or one without
     * remarks, still builds the pager and hides the progress card.
     */
    private void getSharedTaskRemarks() {
        Helper.getSharedHistoryRemarks(getContext(), nugget, 0).continueWith(new Continuation<SharedHistoryRemarkWrapper, Object>() {
            @Override
            public Object then(Task<SharedHistoryRemarkWrapper> task) throws Exception {
                if (task.getResult() != null && task.getResult().getSharedHistoryRemarks().size() > 0) {
                    // Remark user IDs and image user IDs are passed separately, so each list is
                    // matched to its own objects by index.
                    loadRemarkUsers(task.getResult().getSharedHistoryRemarks(), task.getResult().getTaskImages(),
                            task.getResult().getRemarkUserIds(), task.getResult().getUserIds());
                } else {
                    hideProgress();
                    setupViewPager();
                }
                return null;
            }
        });
    }

    /**
     * Called for Done and Completed statuses, after which no task action remains available.
     */
    private void hideBottomLayout() {
        buttonsLayout.setVisibility(GONE);
        fabLayout.setVisibility(GONE);
    }

    /**
     * State for a started task: pause replaces start, and the active complete button replaces the
     * plain one.
     */
    private void showPauseButton() {
        startButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        completeButton.setVisibility(GONE);
        completeActiveButton.setVisibility(VISIBLE);
    }

    /**
     * State for a task that is not running: start and the plain complete button are shown.
     */
    private void showStartButton() {
        startButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        completeActiveButton.setVisibility(GONE);
        completeButton.setVisibility(VISIBLE);
    }

    /**
     * The dialog cannot be cancelled, and its OK button acts as a back press, so the user leaves
     * the screen when there is no connection.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringResources.no_internet_connection);
        builder.setMessage(StringResources.please_connect_try_again);
        builder.setNeutralButton(StringResources.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        builder.setCancelable(false);

        builder.show();
    }

    private void refreshFab() {
        animateFAB();
    }

    /**
     * Checks the camera and storage permissions first. If either is missing, it shows a permission
     * dialog whose message names what is missing, and no picker opens. With both granted, it lists
     * the photo_picker_choices array: item 0 opens the camera (request 100) and item 1 opens the
     * gallery (request 10), both started on the host activity.
     */
    private void showImageChooser() {
        PermissionDialogHelper.PermissionDialogBuilder builder;
        PermissionDialogHelper permissionDialogHelper;
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) &&
                !PermissionDialogHelper.checkStoragePermission(getContext())) {
            builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.task_remark_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.task_remark_storage_permission_message));
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(StringResources.choose_image_from);
            String[] items = getContext().getResources().getStringArray(ConfigIds.photo_picker_choices);
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    switch (which) {
                        case 0:
                            // The file is kept in cameraImageFile so the capture and annotation
                            // steps can find it, including after a state restore.
                            cameraImageFile = MediaFileUtils.createImageFile("Task Progress");

                            if (cameraImageFile == null) {
                                showToast(getContext().getString(StringResources.cannot_create_file));
                                break;
                            }
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera app writes to a content URI from the FileProvider whose
                            // authority is the package name followed by .provider, so the app must
                            // declare that provider.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().
                                            getPackageName() + ".provider", cameraImageFile));
                            activity.startActivityForResult(intent, 100);
                            break;
                        case 1:
                            Intent browseIntent = new Intent();
                            String browseActionIntent;
                            browseActionIntent = Intent.ACTION_GET_CONTENT;
                            browseIntent.setAction(browseActionIntent);
                            String browseType;
                            browseType = "image/*";
                            browseIntent.setType(browseType);
                            intent = Intent.createChooser(browseIntent, getContext().getString(StringResources.select_image));
                            activity.startActivityForResult(intent, 10);
                            break;
                    }

                }
            });

            // Any exception from show() is printed, and the chooser then does not appear.
            try {
                alertDialog.show();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the host listener with a null user, empty keys and a count of 0. An empty
     * taskObjects list shows an error toast instead, while a null list passes the check.
     */
    private void onAddLabor() {
        if (listener != null) {
            if (taskObjects != null && taskObjects.size() == 0) {
                // something is wrong
                showToast(getContext().getString(StringResources.something_went_wrong));
                return;
            }
            listener.onAddLaborClicked(null, nugget, "", "", 0);
        }
    }

    /**
     * Uses the same guard and arguments as onAddLabor, but opens the remark flow.
     */
    private void onAddRemark() {
        if (listener != null) {
            if (taskObjects != null && taskObjects.size() == 0) {
                // something is wrong
                showToast(getContext().getString(StringResources.something_went_wrong));
                return;
            }
            listener.onAddRemarkClicked(null, nugget, "", "", 0);
        }
    }

    /**
     * Writes the started state for the selected task and updates the UI straight away without
     * waiting for the write; the continuation ignores the outcome. Shared tasks use the shared
     * marker and also switch pages through showImagesTab. An empty taskObjects list shows an error
     * toast.
     */
    private void startTask() {
        if (nugget.getType().equals("tasklist_shared")) {
            if (taskObjects != null && taskObjects.size() == 0) {
                // something is wrong
                showToast(getContext().getString(StringResources.something_went_wrong));
                return;
            }
            Helper.markSharedTaskAsStarted(getContext(), nugget, taskObjects.get(selectedTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });

            taskObjects.get(selectedTaskIndex).setStarted(true);

            showPauseButton();
            showImagesTab();
        } else {
            if (taskObjects != null && taskObjects.size() == 0) {
                // something is wrong
                showToast(getContext().getString(StringResources.something_went_wrong));
                return;
            }
            Helper.markTaskAsStarted(getContext(), nugget, taskObjects.get(selectedTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });

            taskObjects.get(selectedTaskIndex).setStarted(true);

            showPauseButton();
        }
    }

    /**
     * Writes the paused state and shows the start button again, while the local TaskObject keeps
     * started set to true. Shared tasks also switch pages through showImagesTab. The write's
     * outcome is ignored.
     */
    private void pauseTask() {
        if (taskObjects != null && taskObjects.size() == 0) {
            // something is wrong
            showToast(getContext().getString(StringResources.something_went_wrong));
            return;
        }

        if (!nugget.getType().equals("tasklist_shared")) {
            Helper.markTaskAsPaused(getContext(), nugget, taskObjects.get(selectedTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });
            showStartButton();
        } else {
            Helper.markSharedTaskAsPaused(getContext(), nugget, taskObjects.get(selectedTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });
            showStartButton();
            showImagesTab();
        }
    }

    /**
     * Asks for confirmation with the mark_task_as_done and cannot_upload_image_submit strings
     * joined together. Yes leads through onCompleteConfirmed and onCompleteTask to
     * completeCurrentTask; no only dismisses the dialog.
     */
    private void showCompleteConfirm() {
        if (taskObjects != null && taskObjects.size() == 0) {
            // something is wrong
            showToast(getContext().getString(StringResources.something_went_wrong));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.are_you_sure);
        builder.setMessage(getContext().getString(StringResources.mark_task_as_done) + getContext().getString(StringResources.cannot_upload_image_submit));
        builder.setPositiveButton(StringResources.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCompleteConfirmed();
            }
        });
        builder.setNegativeButton(StringResources.no, null);
        builder.show();
    }

    private void onCompleteConfirmed() {
        onCompleteTask();
    }

    /**
     * Fills in the author and the age. An empty author keeps the layout's text, and a feed
     * creation time of 0 or less falls back to the nugget's createdAt.
     */
    private void setDetailsInToolbar(Nugget task) {
        if (task != null) {
            if (task.getAuthorName() != null && !task.getAuthorName().isEmpty()) {
                authorNameText.setText(task.getAuthorName());
            }
            long createdAt = task.getFeedCreatedAt();
            if (createdAt > 0) {
                createdAtText.setText(TimeAgo.getTimeAgo(getContext(), task.getFeedCreatedAt()));
            } else {
                createdAtText.setText(TimeAgo.getTimeAgo(getContext(), task.getCreatedAt()));
            }

        }
    }

    /**
     * Second phase of setTaskDetail, which runs once the user and organization are loaded. It
     * fills in the dates, marks the list as seen, starts the assignment check, builds taskObjects,
     * sets the title and labor option, reads the statuses and starts the remark and image loads.
     * isSent is the isAssigned value from setTaskDetail and changes what a Done status does.
     */
    private void setTaskDetailAfterGettingUser(boolean isSent) {

        // A value of 0 or less means no date is set, and the label then reads the prefix string
        // followed by NA; the planned start date below follows the same rule.
        if (nugget.getDeadline() > 0) {
            String d = DateTimeUtils.formatShortDateTime(nugget.getDeadline());
            deadlineText.setText(String.format("%s %s", getContext().getString(StringResources.due_on), d));
        } else {
            deadlineText.setText(String.format("%s %s", getContext().getString(StringResources.due_on), "NA"));
        }

        if (nugget.getPlannedStartDate() > 0) {
            String plannedStart = DateTimeUtils.formatShortDateTime(nugget.getPlannedStartDate());
            startDateText.setText(String.format("%s %s", getContext().getString(StringResources.planned_start), plannedStart));
        } else {
            startDateText.setText(String.format("%s %s", getContext().getString(StringResources.planned_start), "NA"));
        }

        // Only non-shared lists that have plain tasks are marked as seen.
        if (!nugget.getType().equals("tasklist_shared")) {
            if (nugget.getPayload().getTasks() != null)
                Helper.markTaskListAsSeen(getContext(), nugget);
        }

        // Both checks set sharedCheckState to 1 and isAssignedToUser from the result, which
        // onClick reads. When the non-shared check returns null, it hides the progress card and
        // leaves the state at -1, so clicks keep showing the loading toast.
        if (isAssignmentRequired) {
            if (nugget.getType().equals("tasklist_shared")) {
                Helper.checkSharedTaskIsShared(getContext(), nugget, 0)
                        .continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                sharedCheckState = 1;
                                isAssignedToUser = task.getResult();
                                if (nugget.getLabourCategory() != null) {
                                    hasLabour = true;
                                }
                                return null;
                            }
                        });

                // Another timeout, so the card hides even if the check never returns.
                Message handlerMessage = new Message();
                timeoutHandler.sendMessageDelayed(handlerMessage, 10000);
            } else {
                Helper.checkTaskIsShared(getContext(), nugget)
                        .continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                if (task.getResult() == null) {
                                    hideProgress();
                                    return null;
                                }
                                sharedCheckState = 1;
                                isAssignedToUser = task.getResult();
                                if (nugget.getLabourCategory() != null) {
                                    hasLabour = true;
                                }
                                return null;
                            }
                        });
                Message handlerMessage = new Message();
                timeoutHandler.sendMessageDelayed(handlerMessage, 10000);
            }
        }
        // Posted on every path, so a load that requires assignment queues three timeouts in total
        // and one that does not queues two; each of them just hides the card.
        Message handlerMessage = new Message();
        timeoutHandler.sendMessageDelayed(handlerMessage, 10000);

        // Plain task strings take priority, and complex tasks are used only when that list is null
        // or empty. Entries are appended with ID i, so tasks [a, b] get IDs 0 and 1.
        if (nugget.getPayload().getTasks() != null && !nugget.getPayload().getTasks().isEmpty()) {
            for (int i = 0; i < nugget.getPayload().getTasks().size(); i++) {
                TaskObject taskObject = new TaskObject();
                taskObject.setTaskID(i);
                taskObject.setTask(nugget.getPayload().getTasks().get(i));
                taskObjects.add(taskObject);
            }

            final int size = taskObjects.size();

            // An external ID becomes a prefix, so an ext ID of 12 and a task of Paint display as
            // 12: Paint.
            if (nugget != null && nugget.getExtId() != null && !nugget.getExtId().isEmpty()) {
                titleText.setText(nugget.getExtId() + ": " + taskObjects.get(selectedTaskIndex).getTask());
            } else {
                titleText.setText(taskObjects.get(selectedTaskIndex).getTask());
            }
            // Read-more appears only when the text seems truncated, and its dialog shows the full
            // task text.
            if (!isTextEllipsized(titleText, taskObjects.get(selectedTaskIndex).getTask())) {
                readMoreText.setVisibility(INVISIBLE);
            } else {
                readMoreText.setVisibility(VISIBLE);
                readMoreText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (taskObjects.get(selectedTaskIndex) != null
                                && taskObjects.get(selectedTaskIndex).getTask() != null) {
                            showDialog(taskObjects.get(selectedTaskIndex).getTask());
                        }
                    }
                });
            }

        } else {
            // Complex tasks keep their item inside the TaskObject and use its title as the task
            // text.
            if (nugget.getPayload().getComplexTasks() != null) {
                complexTasks.addAll(nugget.getPayload().getComplexTasks());
                for (int i = 0; i < complexTasks.size(); i++) {
                    TaskObject taskObject = new TaskObject();
                    taskObject.setTaskID(i);
                    taskObject.setTask(complexTasks.get(i).getTitle());
                    taskObject.set_taskItem(complexTasks.get(i));
                    taskObjects.add(taskObject);
                }

                final int size = taskObjects.size();

                titleText.setText(taskObjects.get(selectedTaskIndex).getTask());
                if (!isTextEllipsized(titleText, taskObjects.get(selectedTaskIndex).getTask())) {
                    readMoreText.setVisibility(INVISIBLE);
                } else {
                    readMoreText.setVisibility(VISIBLE);
                    readMoreText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(taskObjects.get(selectedTaskIndex).getTask());
                        }
                    });
                }
            }
        }

        // The labor option is shown for Construction organizations that have a labour category and
        // hidden when the type is empty or missing. Other types, or a null organization, keep the
        // layout's default.
        if (organization != null) {
            if (organization.getOrganizationType() != null &&
                    !organization.getOrganizationType().isEmpty()) {
                if (organization.getOrganizationType().equalsIgnoreCase("Construction")) {
                    if (nugget.getLabourCategory() != null) {
                        fabAddLaborLayout.setVisibility(VISIBLE);
                    } else {
                        fabAddLaborLayout.setVisibility(GONE);
                    }
                }
            } else {
                fabAddLaborLayout.setVisibility(GONE);
            }
        }

        if (!nugget.getType().equals("tasklist_shared")) {
            // Statuses are matched to taskObjects by position. Done marks the task finished and
            // hides the bottom bar; when isSent is false it also sets that entry to null and
            // leaves the screen with a back press. Completed only hides the bar. In Progress marks
            // the task started and shows pause. Any other string is ignored.
            Helper.getTaskStatus(getContext(), nugget.getKey())
                    .continueWith(new Continuation<List<TaskStatus>, Object>() {
                        @Override
                        public Object then(Task<List<TaskStatus>> task) throws Exception {
                            List<TaskStatus> taskStatuses = task.getResult();
                            for (int i = 0; i < taskStatuses.size(); i++) {
                                String status = taskStatuses.get(i).getStatus();
                                switch (status){
                                    case "Done":
                                        taskObjects.get(i).setFinished(true);
                                        if (!isSent) {
                                            taskObjects.set(i, null);
                                            activity.onBackPressed();
                                        }
                                        hideBottomLayout();
                                        break;
                                    case "Completed":
                                        hideBottomLayout();
                                        break;
                                    case "In Progress":
                                        taskObjects.get(i).setStarted(true);
                                        showPauseButton();
                                        break;
                                }
                            }
                            return null;
                        }
                    });
            // Images can be added only on non-shared lists, whose remarks and images load through
            // getRemarks and then getImages.
            fabAddImageLayout.setVisibility(VISIBLE);
            getRemarks();
        } else {
            // Shared statuses use Started instead of In Progress, and a Done status clears the
            // entry but stays on the screen.
            Helper.getSharedTaskStatus(getContext(), nugget, 0)
                    .continueWith(new Continuation<List<TaskStatus>, Object>() {
                        @Override
                        public Object then(Task<List<TaskStatus>> task) throws Exception {
                            List<TaskStatus> taskStatuses = task.getResult();
                            for (int i = 0; i < taskStatuses.size(); i++) {
                                String status = taskStatuses.get(i).getStatus();
                                switch (status){
                                    case "Done":
                                        taskObjects.get(i).setFinished(true);
                                        if (!isSent) {
                                            taskObjects.set(i, null);
                                        }
                                        hideBottomLayout();
                                        break;
                                    case "Started":
                                        taskObjects.get(i).setStarted(true);
                                        showPauseButton();
                                        break;
                                }
                            }
                            return null;
                        }
                    });
            // Shared tasks hide the add-image option and load their remarks through
            // getSharedTaskRemarks.
            fabAddImageLayout.setVisibility(GONE);
            getSharedTaskRemarks();
        }
    }

    /**
     * Package-private and final so callbacks such as CompleteCurrentTaskCallback can call it. It marks the
     * selected task done and removes it from taskObjects. The screen finishes only when the list
     * becomes empty: with 3 tasks, one completion leaves 2 and the screen stays.
     */
    final void completeCurrentTask() {
        if (!nugget.getType().equals("tasklist_shared")) {
            // The write runs on its own, and the local state below changes at once without waiting
            // for it.
            Helper.markTaskAsDone(getContext(), nugget, taskObjects.get(selectedTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });

            taskObjects.get(selectedTaskIndex).setFinished(true);
            // remove(int) removes by position, so the next task slides into selectedTaskIndex;
            // with index 0 and tasks [A, B, C], B becomes the current task.
            taskObjects.remove(selectedTaskIndex);

            finishIfAllDone();
        } else {
            // The shared branch differs only in its marker and in the finishing method it calls.
            Helper.markSharedTaskAsDone(getContext(), nugget, taskObjects.get(selectedTaskIndex).getTaskID())
                    .continueWith(new Continuation<DatabaseReference, Object>() {
                        @Override
                        public Object then(Task<DatabaseReference> task) throws Exception {
                            return null;
                        }
                    });

            taskObjects.get(selectedTaskIndex).setFinished(true);
            taskObjects.remove(selectedTaskIndex);

            finishIfAllSharedDone();
        }

    }

    /**
     * Shows gamification feedback unless the source is null or SentTaskView, then completes the
     * task without waiting for that feedback, whose OK callback does nothing.
     */
    private void onCompleteTask() {
        if (source != null && !source.equalsIgnoreCase("SentTaskView")) {
            String msg = getContext().getString(StringResources.gam_task_complete);
            GamificationUtils.showGamificationFeedback(getContext(), nugget, "toast", msg, "completed",
                    new GamificationUtils.OkCallback() {
                        @Override
                        public void onOkClicked() {

                        }
                    });
        }

        completeCurrentTask();
    }

    /**
     * Runs only once taskObjects is empty. A consumption task with a non-empty key records a
     * consumption event if recordConsumption is true. Otherwise a completion event is recorded,
     * plus a consumption event when the source is not SentTaskView. The task is then removed from
     * the user's feed, added to the completed list, and the screen is left with a back press.
     */
    private void finishIfAllDone() {
        if (taskObjects.isEmpty()) {
            if (isConsumptionTask && consumptionKey != null && !consumptionKey.isEmpty()) {
                if (recordConsumption) {
                    Helper.recordConsumptionEvent(getContext(), nugget, consumptionKey);
                }
            } else {
                Helper.recordTaskCompletionEvent(getContext(), nugget.getKey());
                if (nugget != null && !source.equals("SentTaskView")) {
                    Helper.recordConsumptionEvent(getContext(), nugget);
                }
            }

            String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());

            // The path runs through clientOrganizations, the primary organization ID, userFeed,
            // the user's UID and tasklist to the nugget key; removing that node drops the task
            // from this user's feed.
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations")
                    .child(primaryOrgId)
                    .child("userFeed")
                    .child(Helper.getUser(getContext()).getUid())
                    .child("tasklist")
                    .child(nugget.getKey())
                    .removeValue();

            Helper.addTaskToCompletedList(getContext(), nugget);
            activity.onBackPressed();
        }
    }

    /**
     * Same as finishIfAllDone, except that the non-consumption branch records only the completion
     * event.
     */
    private void finishIfAllSharedDone() {
        if (taskObjects.isEmpty()) {
            if (isConsumptionTask && consumptionKey != null && !consumptionKey.isEmpty()) {
                if (recordConsumption) {
                    Helper.recordConsumptionEvent(getContext(), nugget, consumptionKey);
                }
            } else {
                Helper.recordTaskCompletionEvent(getContext(), nugget.getKey());
            }
            String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations")
                    .child(primaryOrgId)
                    .child("userFeed")
                    .child(Helper.getUser(getContext()).getUid())
                    .child("tasklist")
                    .child(nugget.getKey())
                    .removeValue();

            Helper.addTaskToCompletedList(getContext(), nugget);
            activity.onBackPressed();
        }
    }

    /**
     * Switches to page index 2 if another page is showing, refreshes that tab's title and rebinds
     * the pages.
     */
    private void showImagesTab() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() != 2) {
                viewPager.setCurrentItem(2, true);
            }
            updateTabTitle(2);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Uses GONE, unlike the timeout's INVISIBLE; the timeout's first-load check treats both as
     * hidden.
     */
    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Used for upload progress messages, which are placed at the top centre of the screen.
     */
    protected void showToastWithGravity(String message, int gravity) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Flips the menu between shown and hidden and records the new state in fabOpen.
     */
    public void animateFAB() {

        if (fabOpen) {
            hideFabs();

            fabOpen = false;
        } else {
            showFabs();

            fabOpen = true;
        }
    }

    /**
     * The host activity must forward its results here, because every picker is started on that
     * activity. Cancelled or failed results are ignored. The requests chain together: 100
     * (capture) opens the annotation editor, whose 115 result is decoded and uploaded, and 10
     * uploads a gallery pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // camera capture
            case 100:
                handleAnnotationResult(resultCode);
                break;
            // gallery pick
            case 10:
                handleGalleryResult(data);
                break;
            // image annotation editor
            case 115:
                handleCameraResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Receives TaskImageAddEvent and TaskRemarkAddEvent on the main thread while attached, and
        // is paired with the unregister call on detach.
        EventBus.getDefault().register(this);
    }

    /**
     * Gate for every tappable view. After the first-load phase, a missing network shows the
     * blocking dialog. When assignment is required and the user is not assigned, the click is
     * refused: while the check is pending (state -1) a loading toast appears, and afterwards a
     * not-assigned toast. Otherwise handleClick dispatches the click.
     */
    @Override
    public void onClick(View v) {
        if (!isFirstLoad) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                showNoInternetDialog();
                return;
            }
        }

        if (isAssignmentRequired && !isAssignedToUser) {
            if (sharedCheckState == -1) {
                showToast(getContext().getString(StringResources.loading_text));
                return;
            }
            showToast(getContext().getString(StringResources.task_not_assigned_to_you));
        } else {
            handleClick(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Drops pending timeouts so that none fires after the view has left the window.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Accepts the Bundle written by onSaveInstanceState. It puts the saved task back at index 0
     * and restores the capture and edited files, so a pending camera or annotation result can
     * still be processed, then unwraps the superclass state. A state that is not a Bundle goes
     * straight to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            TaskObject obj = (TaskObject) bundle.getSerializable("task_object");
            if (obj != null)
                taskObjects.add(0, obj);
            String file_path = bundle.getString("image_file_path");
            String task_id = bundle.getString("nugget_key");
            cameraImageFile = (File) bundle.getSerializable("imageFile");
            editedImageFile = (File) bundle.getSerializable("editedFile");
            int task_object_id = bundle.getInt("task_id");
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Saves the selected task and, when a capture is pending, the files, path, nugget key and task
     * ID; the superclass state is nested under super_state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        if (!taskObjects.isEmpty()) {
            bundle.putSerializable("task_object", taskObjects.get(selectedTaskIndex));
        }
        if (cameraImageFile != null) {
            bundle.putSerializable("imageFile", cameraImageFile);
            bundle.putSerializable("editedFile", editedImageFile);
            bundle.putString("image_file_path", cameraImageFile.getPath());
            bundle.putString("nugget_key", nugget.getKey());
            if (!taskObjects.isEmpty()) {
                bundle.putInt("task_id", taskObjects.get(selectedTaskIndex).getTaskID());
            }
        }
        return bundle;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskImageAddEvent(TaskImageAddEvent taskImageAddEvent) {
        onImageAdded(taskImageAddEvent);
    }

    /**
     * Switches to the remarks page, adds one to remarkCount for each event and refreshes tab 0's
     * title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskRemarkAddEvent(TaskRemarkAddEvent taskRemarkAddEvent) {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 2) {
                viewPager.setCurrentItem(0, true);
            }
            remarkCount = remarkCount + 1;
            updateTabTitle(0);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uploads to the selected task. One toast appears at the start and another reports the result.
     * On success the task is marked uploaded and onImageAdded(null) adds one to imageCount; a
     * faulted or cancelled upload changes nothing else.
     */
    public void uploadImageToSubTask(byte[] imageBytes, String mimeType) {
        showToastWithGravity(getContext().getString(StringResources.image_uploading_continue_taking_images), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Helper.uploadImageToSubTask(getContext(), nugget.getKey(), imageBytes,
                taskObjects.get(selectedTaskIndex).getTaskID(), mimeType)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        if (task.isFaulted() || task.isCancelled()) {
                            showToastWithGravity(getContext().getString(StringResources.upload_failed), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            return null;
                        }
                        showToastWithGravity(getContext().getString(StringResources.image_upload_completed), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        taskObjects.get(selectedTaskIndex).setUploaded(true);
                        onImageAdded(null);
                        return null;
                    }
                });
    }

    /**
     * Same flow as uploadImageToSubTask, but it takes an explicit nugget key and sub-task ID and
     * marks no TaskObject as uploaded.
     */
    public void uploadImageToSubTaskV1(byte[] imageBytes, String mimeType, String taskKey, int subTaskId) {
        showToastWithGravity(getContext().getString(StringResources.image_uploading_continue_taking_images), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Helper.uploadImageToSubTask(getContext(), taskKey, imageBytes,
                subTaskId, mimeType)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        if (task.isFaulted() || task.isCancelled()) {
                            showToastWithGravity(getContext().getString(StringResources.upload_failed), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            return null;
                        }
                        showToastWithGravity(getContext().getString(StringResources.image_upload_completed), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        onImageAdded(null);
                        return null;
                    }
                });
    }

    /**
     * Must be implemented by the context that hosts this view, which init enforces. This view
     * always passes a null user, an empty task key and sub-task index, and a count of 0.
     */
    public interface TaskDetailViewListener {
        void onAddRemarkClicked(User user, Nugget nugget, String taskKey, String subTaskIndex, int taskCount);

        void onAddLaborClicked(User user, Nugget nugget, String taskKey, String subTaskIndex, int taskCount);
    }

}
