/*
 * Shows one reported issue, read from the host activity's "nugget" extra: a header with title,
 * type, status, severity and location, a paged list of progress updates, and a remark bar with
 * attachment and send buttons. All backend work goes through one lazily created IssueFbHelper. It
 * loads the latest ten updates, then receives newer updates, status changes and severity changes
 * through the IssueLiveListener callbacks, and fetches older pages when the adapter asks. Media
 * travels through chains of request codes started on the host activity, so the host must forward
 * results to onActivityResult: camera or gallery, then the annotation editor, then byte arrays
 * handed to the helper for upload. A Firebase listener mirrors the user's mute preference, and two
 * Handlers post ten-second timeouts that onDetachedFromWindow cancels along with the helper and
 * mute listeners.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DimenRes;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.activities.issue.IssueCloseActivity;
import com.renrirel.knownuggetssdk.audio.AudioPlayerDialog;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.feed.IssueAdapters.IssueUpdatesAdapter;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;
import com.renrirel.knownuggetssdk.issues.helpers.MediaUploadListener;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerBuilder;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerType;
import com.renrirel.knownuggetssdk.mediapicker.internal.entity.CaptureStrategy;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssuePrefetchData;
import com.renrirel.knownuggetssdk.severity.IssueSeverityDialog;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.MuteUtils;
import com.renrirel.knownuggetssdk.utils.FontManager;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.issue.model.IssueFbHelper;
import com.renrirel.knownuggetssdk.views.issue.model.UserIssue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class IssueView extends RelativeLayout implements View.OnClickListener, IssueUpdatesAdapter.ContentListener, IssueFbHelper.IssueLiveListener {

    /**
     * Shortened through Logger.truncateTag, and returned by the static getLogTag so the Bolts
     * lambdas log under the same tag.
     */
    private static final String TAG = Logger.truncateTag("IssueView");

    /**
     * Set by launchVideoCapture to the FileProvider uri of VID_TEMP.mp4 before the camera starts;
     * uploadSavedVideo reads the same file back through VIDEO_TEMP_PATH rather than through this
     * uri.
     */
    private Uri videoCaptureUri;

    /**
     * Names the same file that getOutputMediaFile(2) builds for video capture. It is computed once
     * when the class loads, from the external storage root.
     */
    static final String VIDEO_TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "VID_TEMP.mp4";

    /**
     * Output path handed to ImageAnnotationActivity; handleEditedImage and handleCameraResult read
     * it back when the editor reports is_edited. It is saved and restored across recreation in
     * onSaveInstanceState.
     */
    File editedImageFile;

    /**
     * Full-size photo the camera writes for request code 100; openImageEditor returns early while
     * this is null. Saved across recreation together with editedImageFile.
     */
    File cameraImageFile;

    /**
     * Empty until onIssueSeverityChanged fills it. While this is empty, updateSelectedSeverity
     * writes any picked severity.
     */
    private String selectedSeverity = "";
    /**
     * Colour that goes with selectedSeverity; when it is null or empty, saveSeverityToDatabase
     * writes "#ff0000" instead.
     */
    private String selectedSeverityColor = "";


    /**
     * Gates the "started" branch of onIssueStatusChanged; while false, a "started" status falls
     * through to the final branch instead.
     */
    private boolean startCoachMarkShown = false;

    private ImageView attachmentIcon;

    private ImageView sendIcon;

    private ImageView moreIcon;

    RecyclerView progressRecycler;

    private TextView titleText;

    private TextView statusText;

    private TextView incidentTypeText;

    private TextView reportedOnText;

    private TextView noDataText;

    private TextView locationText;

    private EditText remarkEdit;

    private CardView progressCard;

    private CardView retryCard;

    private IssueFbHelper issueFbHelper;

    /**
     * Newest update loaded so far; listenNewUpdates uses its key as the point after which new
     * updates are delivered.
     */
    private UserIssue latestIssue = new UserIssue();

    /**
     * Oldest update loaded so far; its key is the cursor onLoadMore passes to getOldUpdates, and
     * handleOlderUpdates moves it back one page at a time.
     */
    private UserIssue oldestIssue = new UserIssue();

    private TextView severityText;

    private LinearLayout severityLayout;

    private LinearLayout locationLayout;

    /**
     * Set and cleared by the status callbacks. While true, the options sheet hides the severity
     * row, the gamification popup is skipped and uploads pass the flag on to the helper.
     */
    private boolean isClosed = false;

    private TextView progressTitleText;

    private TextView progressMessageText;

    private Button startButton;

    private Button closeButton;

    private Button cancelButton;

    private Button retryButton;

    private Button reopenButton;

    private Nugget nugget;

    /**
     * Each handler carries only one kind of timeout, so removeCallbacksAndMessages(null) on one
     * clears that timeout and leaves the other running.
     */
    private Handler updatesTimeoutHandler = new Handler();

    private Handler loadMoreTimeoutHandler = new Handler();

    private IssueUpdatesAdapter updatesAdapter;

    /**
     * Updates ordered newest first. getIssueUpdates creates it before registering the live
     * listener, so onNewIssueUpdateAdded always finds it non-null.
     */
    private ArrayList<UserIssue> issueList;

    /**
     * Unregistered on detach when set; ConnectivityReceiver cancels the current upload when the
     * network drops.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Kept so onPause can dismiss the player dialog opened by onPlayAudioClicked.
     */
    private AudioPlayerDialog audioDialog;

    /**
     * The current upload banner. showUploadPopup dismisses and replaces it, and onDestroy
     * dismisses and clears it.
     */
    private PopupWindow popupWindow;
    /**
     * When true, init records a consumption event for the nugget.
     */
    private boolean isFromFeed;
    /**
     * Key of the nugget shown; backend calls are skipped while it is null or empty.
     */
    String issueKey;
    /**
     * Notified when the user shares the issue
     */
    private IssueInteractionListener interactionListener;

    /**
     * Read by uploadNextImage and saveMediaDetail. uploadPhoto declares a local list with the same
     * name, and uploadImageList takes a parameter with that name, so neither of them touches this
     * field.
     */
    ArrayList<byte[]> imageBytesList = new ArrayList<>();

    /**
     * Number of images left in the sequential chain run by uploadNextImage; a value of 1 marks the
     * last image.
     */
    int pendingImageCount = 0;

    /**
     * Upload results collected by saveMediaDetail until there is one for every entry of
     * imageBytesList.
     */
    ArrayList<HashMap<String, Object>> imageDetails = new ArrayList<>();

    /**
     * Storage upload started by uploadNextImage; cancelPhotoUpload and cancelUpload cancel it and
     * do nothing while it is null.
     */
    UploadTask uploadTask;

    private String issueStatusAtStart;

    /**
     * Severities most recently shown in the picker: the fetched list, or the four built-in
     * defaults when the fetch fails.
     */
    private ArrayList<IssueSeverity> severities = new ArrayList<>();

    /**
     * Built once on the first showProgressDialog call and reused after that, together with the
     * three views looked up from its layout.
     */
    private AlertDialog progressDialog;

    /**
     * Kept with issueDatabaseRef so removeMuteListener can detach exactly this listener from that
     * reference.
     */
    private ValueEventListener muteListener;

    private DatabaseReference issueDatabaseRef;

    /**
     * Read from the intent extras. When true, reopenIssue starts the reopen screen for result 411,
     * and that result finishes the host.
     */
    private boolean isFromCompletedTask;


    /**
     * All three constructors delegate to init. The context must be an Activity whose intent
     * carries the nugget; attrs is passed along but init does not read it.
     */
    public IssueView(Context context) {
        super(context);
        init(context, null);
    }

    public IssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initEmptyState() {
    }

    /**
     * Sets the starting buttons: only Close is visible. INVISIBLE keeps the space of Start and
     * Reopen in the layout, unlike the GONE used in showClosedButtons.
     */
    private void hideReopenAndStartButtons() {
        reopenButton.setVisibility(INVISIBLE);
        startButton.setVisibility(INVISIBLE);
        closeButton.setVisibility(VISIBLE);
    }

    private void clearPendingStatus() {
    }

    /**
     * Dims the send icon to 40 percent and makes it unclickable. bindViews calls this first
     * because the remark box starts out empty.
     */
    private void disableSendButton() {
        sendIcon.setAlpha(0.4f);
        sendIcon.setClickable(false);
        sendIcon.setEnabled(false);
    }

    private void addRemarkWatcher() {
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trims before testing, so text of only spaces keeps send disabled; this matches
                // the trim sendRemark applies before it sends.
                if (charSequence.toString().trim().isEmpty()) {
                    disableSendButton();
                } else {
                    enableSendButton();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private void enableSendButton() {
        sendIcon.setAlpha(1);
        sendIcon.setClickable(true);
        sendIcon.setEnabled(true);
    }

    /**
     * The adapter gets its own RecycledViewPool and this view as its ContentListener, so
     * load-more, remark, image and audio taps come back here.
     */
    private void initProgressList() {
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        updatesAdapter = new IssueUpdatesAdapter(pool);
        updatesAdapter.setContentListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // With stacking from the end off, item 0, the newest update, sits at the top; that is
        // where sendRemark and onNewIssueUpdateAdded scroll.
        layoutManager.setStackFromEnd(false);
        progressRecycler.setLayoutManager(layoutManager);
        progressRecycler.setAdapter(updatesAdapter);
    }

    private void init(Context context, AttributeSet attrs) {
        // The cast assumes the context is an Activity; the issue comes from the host intent's
        // extras, not from XML attributes. Missing extras or a missing nugget finish the host
        // instead.
        final Bundle args = ((Activity) getContext()).getIntent().getExtras();
        if (args != null) {
            try {
                // The host may or may not implement IssueInteractionListener; a failed cast is
                // caught, interactionListener stays null and notifyShare then does nothing.
                interactionListener = (IssueInteractionListener) context;
            } catch (Exception e) {
                e.printStackTrace();
            }
            nugget = (Nugget) args.getSerializable("nugget");
            isFromFeed = args.getBoolean("isFromFeed", false);
            isFromCompletedTask = args.getBoolean("isFromCompletedTask",false);
            if (nugget != null) {
                issueKey = nugget.getKey();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                if (inflater != null) {
                    // Inflated straight into this layout. The steps after it run in order:
                    // bindViews fills the view fields that initProgressList, refreshHeader and
                    // getIssueUpdates all depend on.
                    View view = inflater.inflate(LayoutIds.view_issue, this, true);
                    if (view != null) {
                        this.setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
                        bindViews(view);
                        initProgressList();
                        refreshHeader();
                        getIssueUpdates();
                        // Starts the mute listener only after the views are bound, because its
                        // callback looks up the mute icon by id.
                        listenMuteStatus();
                        if (isFromFeed) {
                            Helper.recordConsumptionEvent(getContext(), nugget);
                        }
                    }
                }
            } else {
                ((Activity) getContext()).finish();
            }
        } else {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Every click goes to this view's onClick, which tells the controls apart by id. The last
     * calls set up the remark bar and buttons before any data arrives.
     */
    private void bindViews(View view) {
        progressRecycler = (RecyclerView) view.findViewById(ViewIds.rvIssueProgress);
        titleText = (TextView) view.findViewById(ViewIds.tvIssueTitle);
        statusText = (TextView) view.findViewById(ViewIds.tvIssueStatus);
        incidentTypeText = (TextView) view.findViewById(ViewIds.tvIssueType);
        reportedOnText = (TextView) view.findViewById(ViewIds.tvReportedOn);
        locationText = (TextView) view.findViewById(ViewIds.tvIssueLocation);
        attachmentIcon = (ImageView) view.findViewById(ViewIds.ivAttachment);
        sendIcon = (ImageView) view.findViewById(ViewIds.ivSend);
        remarkEdit = (EditText) view.findViewById(ViewIds.etRemark);
        moreIcon = (ImageView) view.findViewById(ViewIds.ivMore);
        progressCard = (CardView) view.findViewById(ViewIds.cvProgress);
        retryCard = (CardView) view.findViewById(ViewIds.cvRetry);
        noDataText = (TextView) view.findViewById(ViewIds.tvNoData);
        startButton = (Button) view.findViewById(ViewIds.bStart);
        closeButton = (Button) view.findViewById(ViewIds.bClose);
        retryButton = (Button) view.findViewById(ViewIds.bRetry);
        reopenButton = (Button) view.findViewById(ViewIds.bReopen);
        severityText = (TextView) view.findViewById(ViewIds.tvSeverity);
        severityLayout = (LinearLayout) view.findViewById(ViewIds.llSeverity);
        locationLayout = (LinearLayout) view.findViewById(ViewIds.llLocation);

        titleText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        attachmentIcon.setOnClickListener(this);
        sendIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        reopenButton.setOnClickListener(this);

        disableSendButton();
        addRemarkWatcher();
        initEmptyState();
        hideReopenAndStartButtons();
    }

    private void showAttachmentSheet() {
        // A new sheet is built on every tap, so nothing from a previous sheet is reused.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext(), StyleRes.BottomSheetDialogTheme);
        final View sheetView = LayoutInflater.from(getContext()).inflate(LayoutIds.issue_bottom_dialog, null);
        setupAttachmentSheet(sheetView, mBottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    /**
     * Each row starts its action first and then dismisses the sheet. The argument 1 means camera
     * and 2 means gallery for pickImage and pickVideo.
     */
    private void setupAttachmentSheet(View sheetView, final BottomSheetDialog mBottomSheetDialog) {
        LinearLayout llTakePhoto = (LinearLayout) sheetView.findViewById(ViewIds.llTakePhoto);
        LinearLayout llPhotoFromGallery = (LinearLayout) sheetView.findViewById(ViewIds.llPhotoFromGallery);
        LinearLayout llTakeVideo = (LinearLayout) sheetView.findViewById(ViewIds.llTakeVideo);
        LinearLayout llVideoFromGallery = (LinearLayout) sheetView.findViewById(ViewIds.llVideoFromGallery);
        LinearLayout llRecordAudio = (LinearLayout) sheetView.findViewById(ViewIds.llRecordAudio);
        LinearLayout llCancel = (LinearLayout) sheetView.findViewById(ViewIds.llCancel);
        LinearLayout llPdfAttach = (LinearLayout) sheetView.findViewById(ViewIds.llPdfAttach);

        llTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(1);
                mBottomSheetDialog.dismiss();

            }
        });
        llPhotoFromGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(2);
                mBottomSheetDialog.dismiss();

            }
        });
        llTakeVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo(1);
                mBottomSheetDialog.dismiss();

            }
        });
        llVideoFromGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo(2);
                mBottomSheetDialog.dismiss();

            }
        });
        llRecordAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordAudio();
                mBottomSheetDialog.dismiss();

            }
        });
        llCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        llPdfAttach.setOnClickListener(v -> onPdfClicked(mBottomSheetDialog, v));
    }

    // source 1 = camera, otherwise gallery
    private void pickImage(int source) {
        // The checks run in order so that missing both permissions gives one combined dialog. For
        // example, with camera granted and storage denied the first two tests fail and only the
        // storage dialog is shown. Nothing opens until the user grants access and taps again.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withCamera(true);
            permissionBuilder.withStorage(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withCamera(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withStorage(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_storage_perm_message));
        } else {
            if (source == 1) {
                openCameraForImage();
            } else {
                openImagePicker();
            }
        }
    }

    private void openCameraForImage() {
        // createImageFile can return null, and the else branch then shows a toast. The camera
        // writes the full image into this file, and openImageEditor reads it after request code
        // 100.
        cameraImageFile = MediaFileUtils.createImageFile("Issue Progress");
        if (cameraImageFile != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority, the package name plus ".provider", has to match a FileProvider
            // declared for the app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider",
                    cameraImageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Started from the host activity, so the result goes to the host first, which has to
            // pass it to onActivityResult.
            getActivity().startActivityForResult(cameraIntent, 100);
        } else {
            showToastResId(StringResources.cannot_create_file);
        }
    }

    private void recordAudio() {
        // Same permission cascade as pickImage, for the microphone and storage.
        if (!PermissionDialogHelper.checkAudioPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withAudio(true);
            permissionBuilder.withStorage(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_audio_storage_perm_message));
        } else if (!PermissionDialogHelper.checkAudioPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withAudio(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.microphone_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withStorage(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.storage_permission_message));
        } else {
            showAudioConfirm();
        }
    }

    private void showAudioConfirm() {
        try {
            AudioRecordDialog recordDialog = new AudioRecordDialog(getContext(), StyleRes.BottomSheetDialogTheme);
            // With auto start off, recording does not begin by itself. onYesClicked is the only
            // path to an upload, and touches outside the dialog do not close it.
            recordDialog.setAutoStart(false);
            recordDialog.setRecordingFinishedListener(new AudioRecordDialog.RecordingFinishedListener() {
                @Override
                public void onYesClicked() {
                    uploadRecordedAudio();
                }
            });
            recordDialog.setCanceledOnTouchOutside(false);
            recordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadRecordedAudio() {
        String audioPath = AudioRecordDialog.OUTPUT_PATH;
        if (audioPath != null && !audioPath.isEmpty()) {
            // Reads the recorded file off the UI thread. The continuation runs on the UI thread
            // because it shows toasts and the upload banner.
            Task.callInBackground(() -> MediaFileUtils.readFileBytes(new File(AudioRecordDialog.OUTPUT_PATH)))
                    .continueWith((Continuation<byte[], Object>) task -> {
                        if (task.getResult() != null && getIssueFbHelper() != null) {
                            if (issueKey != null && !issueKey.isEmpty()) {
                                showUploadingStatus();
                                // The duration is read from the file before the file is deleted on
                                // the next line; the bytes are already in memory by then, so
                                // deleting it does not affect the upload.
                                getIssueFbHelper().uploadAudioOffline(getContext(), issueKey, task.getResult(),
                                        AppUtils.getMediaDurationSeconds(AudioRecordDialog.OUTPUT_PATH), isClosed);
                                MediaFileUtils.deleteFiles(new File[]{new File(AudioRecordDialog.OUTPUT_PATH)});
                            }
                        } else {
                            // Reached when reading gave no bytes. An empty issueKey skips the
                            // upload without any message.
                            showToast(getContext().getString(StringResources.couldnot_upload_audio));
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            showToast(getContext().getString(StringResources.couldnot_upload_audio));
        }
    }

    // source 1 = camera, otherwise gallery
    private void pickVideo(int source) {
        // Same cascade as pickImage; only the camera-only message differs, naming video.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withCamera(true);
            permissionBuilder.withStorage(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withCamera(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_video_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withStorage(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.video_storage_permission_message));
        } else {
            if (source == 1) {
                launchVideoCapture();
            } else {
                openVideoPicker();
            }
        }
    }

    private void launchVideoCapture() {
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Points the capture at VID_TEMP.mp4, the path VIDEO_TEMP_PATH names; request 200 leads to
        // uploadSavedVideo, which reads that file.
        videoCaptureUri = createFileUri(2);
        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoCaptureUri);
        getActivity().startActivityForResult(videoCaptureIntent, 200);
    }

    private Uri createFileUri(int type) {
        // Only called with type 2, the one type for which getOutputMediaFile returns a file.
        return FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider", getOutputMediaFile(type));
    }

    // Only type 2 (video) has an output file
    private File getOutputMediaFile(int type) {
        return type == 2 ? new File(Environment.getExternalStorageDirectory() + File.separator + "VID_TEMP.mp4") : null;
    }

    private void openImagePicker() {
        // Opens the media picker for up to 10 images, with multi-select and no video. Request 105
        // is handled by handlePdfResult, which uploads the picked images.
        MediaPickerBuilder picker = ImagePicker.from(getActivity()).choose(MediaPickerType.imageTypes(), true);
        picker.capture(true);
        picker.setMultiSelect(true);
        picker.setAllowVideo(false);
        picker.captureStrategy(new CaptureStrategy(true, "com.renrirel.knownuggets.service.provider"));
        picker.maxSelectable(10);
        picker.gridExpectedSize(getResources().getDimensionPixelSize(DimenRes.grid_expected_size));
        picker.setSpanCount(1);
        picker.thumbnailScale(0.85f);
        picker.setShowPreview(false);
        picker.maxSelectable(10);
        picker.setRetainSelection(true);
        picker.forResult(105);
    }

    private void openVideoPicker() {
        // Same picker limited to a single video; request 20 is handled by handleVideoResult.
        MediaPickerBuilder picker = ImagePicker.from(getActivity()).choose(MediaPickerType.videoTypes(), true);
        picker.capture(true);
        picker.setMultiSelect(true);
        picker.setAllowVideo(false);
        picker.captureStrategy(new CaptureStrategy(true, "com.renrirel.knownuggets.service.provider"));
        picker.maxSelectable(1);
        picker.gridExpectedSize(getResources().getDimensionPixelSize(DimenRes.grid_expected_size));
        picker.setSpanCount(1);
        picker.thumbnailScale(0.85f);
        picker.setShowPreview(false);
        picker.maxSelectable(1);
        picker.setRetainSelection(true);
        picker.forResult(20);
    }

    private void openPdfPicker() {
        // Only storage permission is needed, since the system document picker does the browsing.
        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withStorage(true);
            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.storage_permission_message_pdf));
        } else {
            try {
                String[] mimeTypes = {"application/pdf"};
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // From KITKAT onward the type and EXTRA_MIME_TYPES are both set. Below that the
                // mime types are joined with "|" and the last bar is cut off: the one entry gives
                // "application/pdf|", which becomes "application/pdf".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType(mimeTypes[0]);
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    String mimeTypesStr = "";
                    for (int i = 0; i < 1; i++) {
                        mimeTypesStr += mimeTypes[i] + "|";
                    }
                    intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                }

                // Request 113 is handled by uploadPdf with the picked document uri.
                getActivity().startActivityForResult(intent, 113);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One handler for all clicks, chosen by id. bCancel is not in the main layout; it is the
        // cancel button of the progress dialog, which showProgressDialog wires to this listener.
        if (view.getId() == ViewIds.tvIssueTitle) {
            copyTitle();
        } else if (view.getId() == ViewIds.tvIssueLocation) {
            copyLocation();
        } else if (view.getId() == ViewIds.ivAttachment) {
            showAttachmentSheet();
        } else if (view.getId() == ViewIds.ivSend) {
            sendRemark();
        } else if (view.getId() == ViewIds.bStart) {
            startIssue();
        } else if (view.getId() == ViewIds.bClose) {
            confirmClose();
        } else if (view.getId() == ViewIds.ivMore) {
            showOptionsSheet();
        } else if (view.getId() == ViewIds.bRetry) {
            retryUpdates();
        } else if (view.getId() == ViewIds.bCancel) {
            cancelPhotoUpload();
        } else if (view.getId() == ViewIds.bReopen) {
            onReopenClicked();
        }
    }

    private void copyTitle() {
        // Shows the full title text in a simple dialog. It is skipped while the host is finishing,
        // and any exception is swallowed.
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showSimpleDialog(getContext(), titleText.getText().toString());
            }
        } catch (Exception ignored) {

        }
    }

    private void copyLocation() {
        // Same as copyTitle, for the location text.
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showSimpleDialog(getContext(), locationText.getText().toString());
            }
        } catch (Exception ignored) {

        }
    }

    private void sendRemark() {
        // A blank remark only hides the keyboard. Otherwise the remark is added, the box is
        // cleared, and a toast says whether it was added now or will be sent once online.
        hideKeyboard();
        String remark = remarkEdit.getText().toString().trim();
        if (getIssueFbHelper() != null) {
            if (!remark.equals("")) {
                getIssueFbHelper().addRemark(getContext(), issueKey, remark);
                remarkEdit.setText("");

                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showToast(getContext().getString(StringResources.remark_added));
                } else {
                    showToast(getContext().getString(StringResources.remark_added_when_online));
                }

                // Scrolls to position 0 because the list runs newest first, and asks the helper to
                // notify others with "updated".
                progressRecycler.scrollToPosition(0);
                getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueKey, "updated");
                // The gamification popup is shown only while the issue is open.
                if (!isClosed) {
                    getIssueFbHelper().showGamificationPopup(getContext(), nugget);
                }
            }
        }
    }


    private void notifyShare() {
        // Forwards the share request to the host when the host implements the interface.
        if (interactionListener != null) {
            interactionListener.onShareClicked(nugget);
        }
    }

    private void showToastResId(int stringRes) {
        Toast.makeText(getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * A null or empty severity hides the whole badge row, and a non-empty severity shows it
     * again. A missing colour, or one that Color.parseColor
     * cannot parse, falls back to red.
     */
    private void setSeverityBadge(String severity, String color) {
        if (severity != null && !severity.isEmpty()) {
            if (color != null && !color.isEmpty()) {
                int severityColor;
                try {
                    severityColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    severityColor = Color.RED;
                }
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                // Stroke of 1.5 dp and corners of 2 dp are converted to pixels. The stroke width
                // is cut to an int: at density 2.0 it is 3 px, and at 1.5 it is 2.25, cut to 2 px.
                shape.setStroke((int) UIUtils.dp2px(this.getContext().getResources(), 1.5f), severityColor);
                shape.setCornerRadius(UIUtils.dp2px(this.getContext().getResources(), 2f));
                severityText.setBackground(shape);
                severityText.setTextColor(severityColor);
            } else {
                // No colour given: the same outline, drawn in red.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setStroke((int) UIUtils.dp2px(this.getContext().getResources(), 1.5f), Color.RED);
                shape.setCornerRadius(UIUtils.dp2px(this.getContext().getResources(), 2f));
                severityText.setBackground(shape);
                severityText.setTextColor(Color.RED);
            }

            severityLayout.setVisibility(View.VISIBLE);
            severityText.setText(severity);
        } else {
            severityLayout.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            Config.dismissKeyboard(getActivity());
        }
    }

    private void retryUpdates() {
        // Offline taps do nothing and the retry card stays; online, the whole first page is
        // fetched again.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            getIssueUpdates();
        }
    }

    private void startIssue() {
        // Writes the "started" status, passing issueStatusAtStart along, then asks for a "started"
        // notification.
        getIssueFbHelper().updateIssueStatus(getContext(), issueKey, "started", issueStatusAtStart);
        getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueKey, "started");
        if (!isClosed) {
            getIssueFbHelper().showGamificationPopup(getContext(), nugget);
        }
    }

    private void confirmClose() {
        // Closing always asks for confirmation first.
        showCloseDialog();
    }

    private void showCloseDialog() {
        try {
            // Proceed calls closeIssue, which opens IssueCloseActivity for result 410, and an OK
            // result for that code finishes the host. Cancel does nothing.
            if (!getActivity().isFinishing()) {
                DialogUtils.showConfirmDialogWithButtons(getContext(), StringResources.proceed, StringResources.cancel,
                        StringResources.issue_close_alert_title, StringResources.issue_close_alert_message, true, false,
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {
                                closeIssue();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
            }
        } catch (Exception ignored) {

        }
    }

    private void showOptionsSheet() {
        // Built fresh on each tap, so the mute rows reflect isMuted as it is at that moment.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext(), StyleRes.BottomSheetDialogTheme);
        final View sheetView = LayoutInflater.from(getContext()).inflate(LayoutIds.issue_start_complete_dialog, null);
        setupOptionsSheet(sheetView, mBottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    private void setupOptionsSheet(View sheetView, final BottomSheetDialog mBottomSheetDialog) {
        LinearLayout llShare = (LinearLayout) sheetView.findViewById(ViewIds.llShare);
        LinearLayout llUpdateSeverity = (LinearLayout) sheetView.findViewById(ViewIds.llUpdateSeverity);
        LinearLayout llIssueInfo = (LinearLayout) sheetView.findViewById(ViewIds.llIssueInfo);
        LinearLayout llCancel = (LinearLayout) sheetView.findViewById(ViewIds.llCancel);
        LinearLayout llMuteLayout = (LinearLayout) sheetView.findViewById(ViewIds.llMuteLayout);
        LinearLayout llUnMute = (LinearLayout) sheetView.findViewById(ViewIds.llUnMute);

        // Shows only one of the two mute rows, based on isMuted, which the mute listener keeps up
        // to date.
        if (isMuted) {
            llMuteLayout.setVisibility(View.GONE);
            llUnMute.setVisibility(View.VISIBLE);
        } else {
            llMuteLayout.setVisibility(View.VISIBLE);
            llUnMute.setVisibility(View.GONE);
        }

        llCancel.setOnClickListener(v -> dismissSheet(mBottomSheetDialog, v));
        // Severity cannot be changed from the sheet once the issue is closed.
        if (isClosed) {
            if (llUpdateSeverity != null)
                llUpdateSeverity.setVisibility(View.GONE);
        }

        llShare.setOnClickListener(v -> onShareClicked(mBottomSheetDialog, v));
        llUpdateSeverity.setOnClickListener(v -> onSeverityClicked(mBottomSheetDialog, v));
        llIssueInfo.setOnClickListener(v -> onMembersClicked(mBottomSheetDialog, v));

        // The mute row calls startIssueTask, which saves the mute, and the unmute row calls
        // stopIssueTask, which removes it. The Firebase listener then updates isMuted and the
        // icon.
        llMuteLayout.setOnClickListener(v -> onMuteClicked(mBottomSheetDialog, v));
        llUnMute.setOnClickListener(v -> onStartedSheetClicked(mBottomSheetDialog, v));
    }

    private void onStartedSheetClicked(final BottomSheetDialog mBottomSheetDialog, View view) {
        stopIssueTask();
        mBottomSheetDialog.dismiss();
    }

    // Saves the mute preference for this issue
    private void startIssueTask() {
        MuteUtils.saveMute(getContext(), "issue", issueKey);

    }

    // Removes the mute preference for this issue
    private void stopIssueTask() {
        MuteUtils.removeMute(getContext(), "issue", issueKey);
    }


    private void listenMuteStatus() {
        // Without a primary organisation id nothing is registered, so muteListener and
        // issueDatabaseRef stay null and removeMuteListener does nothing.
        String orgKey = UserUtils.getPrimaryOrgId(getContext());
        if (orgKey != null && !orgKey.isEmpty()) {

            // Watches clientOrganizations/{org}/mutePref/{user uid}/issue/{issueKey} in the SDK's
            // own Firebase app instance.
            issueDatabaseRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations")
                    .child(orgKey)
                    .child("mutePref")
                    .child(Helper.getUser(getContext()).getUid())
                    .child("issue")
                    .child(issueKey);

            // keepSynced keeps this location cached locally, so the mute state is also available
            // offline.
            issueDatabaseRef.keepSynced(true);

            muteListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // Any value at the path counts as muted and only a missing node counts as
                    // unmuted; the mute icon is shown or hidden to match.
                    Object obj = snapshot.getValue();
                    if (obj == null) {
                        isMuted = false;
                        findViewById(ViewIds.ivMute).setVisibility(GONE);
                    } else {
                        isMuted = true;
                        findViewById(ViewIds.ivMute).setVisibility(VISIBLE);
                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            };
            issueDatabaseRef.addValueEventListener(muteListener);
        }
    }

    private void removeMuteListener() {
        // Both checks are needed because the listener and the reference are set only when an
        // organisation id was found.
        if (issueDatabaseRef != null) {
            if (muteListener != null) {
                issueDatabaseRef.removeEventListener(muteListener);
            }
        }
    }

    /**
     * Written only by the mute listener; it stays false until the first snapshot arrives.
     */
    private boolean isMuted = false;

    private void onMuteClicked(final BottomSheetDialog mBottomSheetDialog, View view) {
        startIssueTask();
        mBottomSheetDialog.dismiss();
    }

    private void onMembersClicked(final BottomSheetDialog mBottomSheetDialog, View view) {
        loadMembers();
        mBottomSheetDialog.dismiss();
    }

    private void onSeverityClicked(final BottomSheetDialog mBottomSheetDialog, View view) {
        // Dismisses first, then fetches; the picker appears once the fetch finishes, whether it
        // succeeded or not.
        mBottomSheetDialog.dismiss();
        fetchSeverities();
    }

    private void loadMembers() {
        // A faulted or cancelled task opens nothing and shows no message.
        IssueFbHelper.getIssueMembers(getContext(), issueKey).continueWith(new Continuation<ArrayList<User>, Object>() {
            @Override
            public Object then(Task<ArrayList<User>> task) {
                if (!task.isFaulted()) {
                    if (!task.isCancelled()) {
                        openMemberList(task.getResult());
                    }
                }
                return null;
            }
        });

    }

    private void openMemberList(ArrayList<User> members) {
        // The member screen gets the fixed title "Members", the user list, and a flag that turns
        // off taps on users.
        Intent intent = new Intent(getContext(), GroupMemberListActivity.class);
        intent.putExtra("page_title", "Members");
        intent.putExtra("userList", members);
        intent.putExtra("disableUserClick", true);
        getContext().startActivity(intent);
    }

    private void onShareClicked(final BottomSheetDialog mBottomSheetDialog, View view) {
        mBottomSheetDialog.dismiss();
        notifyShare();
    }

    private void onPdfClicked(final BottomSheetDialog mBottomSheetDialog, View view) {
        openPdfPicker();
        mBottomSheetDialog.dismiss();
    }

    private static void dismissSheet(final BottomSheetDialog mBottomSheetDialog, View v) {
        mBottomSheetDialog.dismiss();
    }

    private void fetchSeverities() {
        IssueReportHelper.fetchIssueSeverities(getContext()).continueWith(new Continuation<IssuePrefetchData, Object>() {
            @Override
            public Object then(Task<IssuePrefetchData> task) {
                // Any failure or a null result falls back to the built-in defaults. A fresh list
                // is created first so the defaults are not added a second time to an earlier list.
                if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
                    severities = task.getResult().getSeverityArrayList();
                } else {
                    severities = new ArrayList<>();
                    addDefaultSeverities();
                }
                // The sheet is shown in both cases, so the user always gets a choice.
                showSeveritySheet(severities);
                return null;
            }
        });
    }

    private void showSeveritySheet(ArrayList<IssueSeverity> severityList) {
        try {
            if (severityList != null && !getActivity().isFinishing()) {
                IssueSeverityDialog severityDialog = new IssueSeverityDialog();
                // Sorts in place, ascending by order. For the defaults this gives Low (1), Medium
                // (2), High (3), Critical (4); each order is cast to int before subtracting.
                Collections.sort(severityList, new Comparator<IssueSeverity>() {
                    @Override
                    public int compare(IssueSeverity first, IssueSeverity second) {
                        return (int) first.getOrder() - (int) second.getOrder();
                    }
                });
                // No severity is preselected in the dialog, even when the issue already has one.
                severityDialog.setSelectedSeverity("");
                severityDialog.setSeverities(severityList);
                severityDialog.setOnSeveritySelectedListener(new IssueSeverityDialog.OnSeveritySelectedListener() {
                    @Override
                    public void onSeveritySelected(String severity, int position, String color) {
                        updateSelectedSeverity(severity, color);
                    }
                });
                // Requires the context to be an AppCompatActivity for its fragment manager; any
                // exception, including a failed cast, is swallowed and no picker appears.
                severityDialog.showDialog(((AppCompatActivity) getContext()).getSupportFragmentManager(), "IssueSeverityDialog");
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Writes when no current severity is known or the pick differs from it, ignoring case.
     * For example "High" to "high" writes nothing, while "High" to "Low" updates the issue, saves
     * to the database and may show the gamification popup.
     */
    private void updateSelectedSeverity(String severity, String color) {
        if (selectedSeverity == null || selectedSeverity.isEmpty() || !selectedSeverity.equalsIgnoreCase(severity)) {
            selectedSeverity = severity;
            selectedSeverityColor = color;
            getIssueFbHelper().updateSeverity(getContext(), issueKey, selectedSeverity, selectedSeverityColor);
            saveSeverityToDatabase();
            if (!isClosed) {
                getIssueFbHelper().showGamificationPopup(getContext(), nugget);
            }
        }
    }

    private void saveSeverityToDatabase() {
        // Writes only when both the issue key and a severity are present.
        if (issueKey != null && !issueKey.isEmpty()) {
            if (selectedSeverity != null && !selectedSeverity.isEmpty()) {
                HashMap<String, Object> severityMap;
                if (selectedSeverityColor != null && !selectedSeverityColor.isEmpty()) {
                    severityMap = new HashMap<>();
                    severityMap.put("severity", selectedSeverity);
                    severityMap.put("severityColor", selectedSeverityColor);
                } else {
                    severityMap = new HashMap<>();
                    severityMap.put("severity", selectedSeverity);
                    // A missing colour is stored as red, the same fallback setSeverityBadge uses
                    // for display.
                    severityMap.put("severityColor", "#ff0000");
                }
                // Writes the map under the issue's progress root node, with the flag passed as
                // true.
                getIssueFbHelper().updateIssueSeverityUnderIssueProgressRootNode(getContext(), issueKey, severityMap, true);
            }
        }
    }

    /**
     * Appends four fixed severities with orders 4 down to 1. The caller resets severities first,
     * so the defaults appear only once.
     */
    private void addDefaultSeverities() {

        IssueSeverity severity1 = new IssueSeverity();
        severity1.setName("Critical");
        severity1.setOrder(4L);
        severity1.setColor("#d62a2a");

        IssueSeverity severity2 = new IssueSeverity();
        severity2.setName("High");
        severity2.setOrder(3L);
        severity2.setColor("#f08c33");

        IssueSeverity severity3 = new IssueSeverity();
        severity3.setName("Medium");
        severity3.setOrder(2L);
        severity3.setColor("#5ac7db");

        IssueSeverity severity4 = new IssueSeverity();
        severity4.setName("Low");
        severity4.setOrder(1L);
        severity4.setColor("#56aa4f");

        severities.add(severity1);
        severities.add(severity2);
        severities.add(severity3);
        severities.add(severity4);

    }

    private boolean isCoachMarkShown() {
        // getPreferences is private to the host activity class, so the flag is remembered per
        // activity class, not per issue.
        SharedPreferences prefs = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
        boolean result = prefs.getBoolean("CM_issueview", false);
        return result;

    }


    private void showProgressCard() {
        progressCard.setVisibility(View.VISIBLE);
    }

    private void hideProgressCard() {
        progressCard.setVisibility(View.GONE);
    }

    private void showRetryCard() {
        retryCard.setVisibility(View.VISIBLE);
    }

    private void hideRetryCard() {
        retryCard.setVisibility(View.GONE);
    }

    private void setTitle() {
        // A null or empty name keeps whatever text the layout had; the semibold font is applied in
        // every case.
        if (nugget.getName() != null && !nugget.getName().isEmpty()) {
            titleText.setText(nugget.getName());
        }
        titleText.setTypeface(FontManager.getInstance().getSemiboldFont(getContext()));
    }

    private void setIncidentType() {
        // Hides the type line when the nugget has no incident type.
        if (nugget.getIncidentType() != null && !nugget.getIncidentType().isEmpty()) {
            incidentTypeText.setText(nugget.getIncidentType());
        } else {
            incidentTypeText.setVisibility(View.GONE);
        }
    }

    private void setTimeAndLocation() {
        // A createdAt of zero or less leaves the reported-on text as it was.
        if (nugget.getCreatedAt() > 0) {
            String dateString = DateTimeUtils.formatDateCustomAmPm(nugget.getCreatedAt(), "dd MMM hh:mm a");
            reportedOnText.setText(dateString);
        }
        // An empty location hides the whole row and the text.
        if (nugget.getIncidentLocation() != null && !nugget.getIncidentLocation().isEmpty()) {
            locationLayout.setVisibility(VISIBLE);
            locationText.setText(nugget.getIncidentLocation());
        } else {
            locationLayout.setVisibility(GONE);
            locationText.setVisibility(GONE);
        }
    }

    private void updateStatusLabel() {
        // Matches ignoring case: "OPEN" shows red, "CLOSED" shows green, and any other status,
        // such as "started", hides the label.
        if (nugget.getStatus() != null) {
            statusText.setVisibility(View.VISIBLE);
            if (nugget.getStatus().equalsIgnoreCase("OPEN")) {
                statusText.setText(StringResources.open);
                statusText.setTextColor(ContextCompat.getColor(getContext(), ColorResources.red));
            } else if (nugget.getStatus().equalsIgnoreCase("CLOSED")) {
                statusText.setText(StringResources.closeC);
                statusText.setTextColor(ContextCompat.getColor(getContext(), ColorResources.green_color_picker));
            } else {
                statusText.setVisibility(View.GONE);
            }
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    private void refreshHeader() {
        // Fills the header from the nugget alone; later status and severity callbacks update parts
        // of it again.
        setIncidentType();
        setTitle();
        updateStatusLabel();
        setSeverityBadge(nugget.getSeverity(), nugget.getSeverityColor());
        setTimeAndLocation();
    }

    private void getIssueUpdates() {
        if (getIssueFbHelper() != null) {
            // Creates a new list before the live listener is registered, so callbacks always have
            // a list to insert into.
            issueList = new ArrayList<>();
            if (issueKey != null && !issueKey.isEmpty()) {
                // Registers this view for the status, severity and update callbacks before the
                // instance is set up and the first page is requested.
                getIssueFbHelper().addIssueUpdateListener(this);
                getIssueFbHelper().initFbInstance(issueKey, getContext());
                hideRetryCard();
                showProgressCard();
                // If the fetch takes longer than 10 seconds the timeout hides the progress card
                // and shows the retry card. A late result still hides the card and fills the list.
                startUpdatesTimeout();
                // Asks for the 10 latest updates; handleLatestUpdates treats a full page of 10 as
                // the sign that older ones may exist.
                getIssueFbHelper().getLatestUpdates(getContext(), 10, issueKey).continueWith(new Continuation<ArrayList<UserIssue>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<UserIssue>> task) {
                        hideProgressCard();
                        cancelUpdatesTimeout();
                        if (task.isCancelled() || task.isFaulted()) {
                            showToastResId(StringResources.error_retrieving_data);
                        } else {
                            handleLatestUpdates(task);
                        }
                        return null;
                    }
                });
            }
        }
    }

    private void handleLatestUpdates(Task<ArrayList<UserIssue>> myTask) {
        // An empty or null result shows the no-data text, but the live listener is still attempted
        // afterwards.
        if (myTask.getResult() != null && !myTask.getResult().isEmpty()) {
            showIssueList();
            issueList.clear();
            issueList.addAll(myTask.getResult());
            // After reversing, index 0 becomes latestIssue and the last entry becomes oldestIssue;
            // a fetched list [a, b, c] becomes [c, b, a], with c as latest and a as oldest.
            Collections.reverse(issueList);
            if (updatesAdapter != null) {
                if (issueList.size() > 0) {
                    latestIssue = issueList.get(0);
                    oldestIssue = issueList.get(issueList.size() - 1);
                }
                // The first page asks for 10, so only a full page of 10 adds the load-more row; a
                // shorter page is shown without it.
                if (issueList.size() < 10) {
                    updatesAdapter.setItems(issueList);
                }
                if (issueList.size() >= 10) {
                    updatesAdapter.setItems(issueList);
                    updatesAdapter.enableLoadMore();
                }
                updatesAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyList();
        }
        // Runs in both branches, so new updates can start arriving even after an empty first load.
        listenNewUpdates();
    }

    private void listenNewUpdates() {
        if (getIssueFbHelper() != null) {
            if (issueKey != null && !issueKey.isEmpty()) {
                // No listener is set while latestIssue has no key, because the key marks where new
                // updates start.
                if (latestIssue != null && latestIssue.getKey() != null) {
                    getIssueFbHelper().setNewIssueUpdateListener(getContext(), issueKey, latestIssue.getKey());
                }
            }
        }
    }

    /**
     * Creates the helper on first use and never returns null, so the null checks on it elsewhere
     * always pass.
     */
    final IssueFbHelper getIssueFbHelper() {
        if (issueFbHelper == null) {
            issueFbHelper = new IssueFbHelper();
        }
        return issueFbHelper;
    }

    private void showIssueList() {
        noDataText.setVisibility(View.GONE);
        progressRecycler.setVisibility(View.VISIBLE);
    }

    private void showEmptyList() {
        noDataText.setVisibility(View.VISIBLE);
        progressRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore() {
        if (getIssueFbHelper() != null) {
            // Paging needs the key of the oldest update as its cursor; without one the request is
            // ignored.
            if (oldestIssue != null && oldestIssue.getKey() != null && !oldestIssue.getKey().isEmpty()) {
                if (issueKey != null && !issueKey.isEmpty()) {
                    // Live updates pause while an older page loads and resume when it arrives or
                    // when the 10-second timeout fires.
                    pauseUpdates();
                    startLoadMoreTimeout();
                    getIssueFbHelper().getOldUpdates(getContext(), 10, oldestIssue.getKey(), issueKey).onSuccess(new Continuation<ArrayList<UserIssue>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<UserIssue>> task) {
                            resumeUpdates();
                            cancelLoadMoreTimeout();
                            if (task.isCancelled() || task.isFaulted()) {
                                showToastResId(StringResources.error_retrieving_data);
                            } else {
                                handleOlderUpdates(task);
                            }
                            return null;
                        }
                    });
                }
            }
        }
    }

    private void startLoadMoreTimeout() {
        // Fires once after 10 seconds: it clears itself, resumes live updates and shows a
        // could-not-reach-server toast.
        loadMoreTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelLoadMoreTimeout();
                resumeUpdates();
                showToastResId(StringResources.couldnot_reach_server_msg);
            }
        }, 10000L);
    }

    private void cancelLoadMoreTimeout() {
        // Clears every pending callback on this handler, which only ever holds the load-more
        // timeout.
        if (loadMoreTimeoutHandler != null) {
            loadMoreTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void handleOlderUpdates(Task<ArrayList<UserIssue>> myTask) {
        if (myTask.getResult() != null && !myTask.getResult().isEmpty()) {
            ArrayList<UserIssue> olderUpdates = myTask.getResult();
            // Reversed the same way as the first page, so the last entry is the oldest one and
            // becomes the next cursor.
            Collections.reverse(olderUpdates);
            oldestIssue = olderUpdates.get(olderUpdates.size() - 1);
            if (updatesAdapter != null) {
                // The load-more row is removed, the older items are passed to the adapter and the
                // row is added back. Unlike the first page, any non-empty older page brings the
                // row back.
                updatesAdapter.removeLoadMoreItem();
                updatesAdapter.setItems(olderUpdates);
                updatesAdapter.enableLoadMore();
            }
        } else {
            if (updatesAdapter != null) {
                // An empty page removes the load-more row without adding it back, which ends
                // paging.
                updatesAdapter.removeLoadMoreItem();
            }
        }
    }

    @Override
    public void onNewIssueUpdateAdded(UserIssue issue) {
        // A first update after an empty load swaps the no-data text for the list.
        if (issueList.isEmpty()) {
            showIssueList();
        }
        // Updates already in the list, as contains decides, are ignored; new ones go to the top,
        // where the list is scrolled.
        if (!issueList.contains(issue)) {
            issueList.add(0, issue);
            if (updatesAdapter != null) {
                // An adapter with no items has not been given this list yet, so it is handed the
                // list before the insert is announced.
                if (updatesAdapter.getItemCount() == 0) {
                    updatesAdapter.setItems(issueList);
                }
                updatesAdapter.notifyItemInserted(0);
                progressRecycler.scrollToPosition(0);
            }
        }
    }

    private void pauseUpdates() {
        if (updatesAdapter != null) {
            updatesAdapter.pauseLiveUpdates();
        }
    }

    private void resumeUpdates() {
        if (updatesAdapter != null) {
            updatesAdapter.resumeLiveUpdates();
        }
    }

    @Override
    public void onRemarkClicked(String remark) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showSimpleDialog(getContext(), remark);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPlayAudioClicked(UserIssue issue) {
        // Playback streams from the url, so it is attempted only online; offline, a no-connection
        // dialog is shown.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The first payload entry must be a map with a String "url" and a Long "length"; other
            // shapes make these casts throw.
            String audioUrl = (String) ((HashMap) issue.getPayload().get(0)).get("url");
            long duration = (Long) ((HashMap) issue.getPayload().get(0)).get("length");
            audioDialog = AudioPlayerDialog.create(getContext(), StyleRes.BottomSheetDialogTheme);
            audioDialog.startPlayback(audioUrl, duration);
            audioDialog.show();
            audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
        } else {
            DialogUtils.showResConfirmDialog(getContext(), StringResources.no_internet_connection, StringResources.please_connect_try_again, false, true, null);
        }
    }

    @Override
    public void onImageClicked(List<String> imageUrlList, int position) {
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            Intent intent = new Intent(getContext(), CarouselActivity.class);
            // The cast requires the adapter to pass an ArrayList; the carousel opens at the tapped
            // position.
            intent.putStringArrayListExtra("urls", (ArrayList<String>) imageUrlList);
            intent.putExtra("POS", position);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onIssueStatusChanged(String status) {
        hideRetryCard();
        // The branches are checked in order. "reopened" always wins. After that, a nugget whose
        // own status is CLOSED counts as closed whatever status arrives. "completed" is compared
        // with case, while "open" ignores case.
        if (status.equalsIgnoreCase("reopened")) {
            resetReopenedState();
            // Setting the nugget to "open" also means the CLOSED check above no longer matches on
            // later callbacks.
            markIssueOpen();
        } else if (nugget != null && nugget.getStatus() != null && !nugget.getStatus().isEmpty()
                && nugget.getStatus().equalsIgnoreCase("CLOSED")) {
            // The buttons switch to closed, but the status label is not rewritten here, because
            // the nugget already says CLOSED.
            isClosed = true;
            showClosedButtons();
        } else if (status.equals("completed")) {
            isClosed = true;
            showClosedButtons();
            markIssueClosed();
        } else if (status.equals("started") && startCoachMarkShown) {
            // Reached only while startCoachMarkShown is true.
            moreIcon.setVisibility(VISIBLE);
            showMoreCoachMark();
            hideReopenAndStartButtons();
        } else if (status.equalsIgnoreCase("open")) {
            isClosed = false;
            moreIcon.setVisibility(VISIBLE);
            hideReopenAndStartButtons();
        } else {
            // Any other status ends here, including "started" while startCoachMarkShown is false:
            // the more icon is shown and the coach mark is offered once.
            moreIcon.setVisibility(VISIBLE);
            showMoreCoachMark();
            clearPendingStatus();
        }
    }

    private void markIssueOpen() {
        if (nugget != null) {
            // Lowercase "open" still matches the OPEN check in updateStatusLabel, which ignores
            // case.
            nugget.setStatus("open");
            updateStatusLabel();
        }
    }

    private void markIssueClosed() {
        if (nugget != null) {
            // "Closed" matches the CLOSED check in updateStatusLabel, which ignores case, so the
            // label turns green.
            nugget.setStatus("Closed");
            updateStatusLabel();
        }
    }

    private void resetReopenedState() {
        // Clears isClosed and restores the open layout: more icon shown and only Close visible.
        isClosed = false;
        moreIcon.setVisibility(VISIBLE);
        updateStatusLabel();
        hideReopenAndStartButtons();
    }

    private void showClosedButtons() {
        // Closed layout: Start and Close are removed from the layout and only Reopen is shown.
        startButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        reopenButton.setVisibility(VISIBLE);
    }

    @Override
    public void onUserStatusChanged(HashMap<String, Object> issueUser) {
    }

    /**
     * A null severity falls back to the nugget's own values. Keeping selectedSeverity in step here
     * lets updateSelectedSeverity skip a pick equal to the current one.
     */
    @Override
    public void onIssueSeverityChanged(IssueSeverity selectedSeverity) {
        if (selectedSeverity != null) {
            setSeverityBadge(selectedSeverity.getSeverity(), selectedSeverity.getSeverityColor());
            this.selectedSeverity = selectedSeverity.getSeverity();
            this.selectedSeverityColor = selectedSeverity.getSeverityColor();
        } else {
            setSeverityBadge(nugget.getSeverity(), nugget.getSeverityColor());
            this.selectedSeverity = nugget.getSeverity();
            this.selectedSeverityColor = nugget.getSeverityColor();

        }
    }

    public void onBackPressed() {
    }

    private void disableButton(Button button) {
        // Same 40 percent dimming as disableSendButton, applied to any button.
        button.setAlpha(.4f);
        button.setClickable(false);
        button.setEnabled(false);
    }

    private void enableButton(Button button) {
        button.setAlpha(1.0f);
        button.setClickable(true);
        button.setEnabled(true);
    }

    /**
     * Implemented by the host activity, which init casts to this type; only sharing is reported
     * through it.
     */
    public interface IssueInteractionListener {
        void onShareClicked(Nugget nugget);
    }

    protected void unregisterConnectivity() {
        // Exceptions are swallowed, which also covers unregistering a receiver that was never
        // registered.
        try {
            if (connectivityReceiver != null) {
                getContext().unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaches the helper's update, status and media listeners, and cancels both timeouts, so
        // no callback reaches this view after it leaves the window.
        if (getIssueFbHelper() != null) {
            getIssueFbHelper().removeNewIssueUpdateChildListener();
            getIssueFbHelper().removeIssueListeners();
            getIssueFbHelper().removeImageListener();
            getIssueFbHelper().removeAudioListener();
            getIssueFbHelper().removeVideoListener();
            cancelUpdatesTimeout();
            cancelLoadMoreTimeout();
        }
        // Removed here because the mute listener is registered on a database reference that would
        // otherwise keep calling back.
        removeMuteListener();
        unregisterConnectivity();
    }

    /**
     * Not a View callback; it runs only when the host calls it, and it stops audio playback by
     * dismissing the player.
     */
    public void onPause() {
        if (audioDialog != null) {
            audioDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code flow: 100 (camera) goes to the editor and then 115; 112 is the editor
        // result for a gallery image; 105 is the image picker; 20 is the video picker; 200 is the
        // video camera; 113 is the PDF picker; 410 and 411 finish the host after close or reopen.
        switch (requestCode) {
            case 10:
                handleGalleryResult(data);
                break;
            case 20:
                handleVideoResult(data);
                break;
            case 100:
                openImageEditor();
                break;
            case 105:
                handlePdfResult(data);
                break;
            case 112:
                handleCameraResult(data);
                break;
            case 113:
                // Assumes the result intent carries the document uri.
                uploadPdf(data.getData());
                break;
            case 115:
                handleEditedImage(data);
                break;
            case 200:
                uploadSavedVideo();
                break;
            case 410:
            case 411:
                finishActivity();
                break;
        }
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // Uploads the images picked from the media picker
    private void handlePdfResult(Intent imagesResult) {
        if (imagesResult != null) {
            // Turns the picker result into uris and uploads all of them as images.
            List<Uri> imageUris = ImagePicker.obtainResult(imagesResult);
            uploadImages(imageUris);
        }
    }

    private void handleVideoResult(Intent data) {
        // Only the first picked video is used, since the picker allows a single selection.
        List<Uri> videoUris = ImagePicker.obtainResult(data);
        if (videoUris != null && !videoUris.isEmpty()) {
            Uri videoUri = videoUris.get(0);
            // Reads the video off the UI thread; an IOException becomes null, and the continuation
            // logs it instead of uploading.
            Task.callInBackground((Callable<byte[]>) () -> {
                try {
                    return MediaFileUtils.readBytesFromUri(getContext(), videoUri);
                } catch (IOException e) {
                    return null;
                }
            }).continueWith((Continuation<byte[], Object>) task -> {
                if (task.getResult() != null && task.getResult().length > 0) {
                    uploadVideo(task.getResult());
                } else {
                    Logger.logError(getLogTag(), "Byte array is null or zero length");
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            showToastResId(StringResources.error_loading_video);
        }
    }

    private void uploadPdf(Uri imageUri) {
        // The upload message is shown by default, replaced by the size alert when the file is too
        // large.
        int msg = StringResources.media_being_uploaded;

        String fileName = "";
        try {
            // A failure to read the name is printed and the name stays empty; the upload still
            // goes ahead.
            fileName = getFileName(imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // PDFs above 15 MB are rejected
        if (MediaFileUtils.getFileSize(getContext(), imageUri) > 1.5E7) {
            // A rejected file is not uploaded; only the size alert toast is shown.
            msg = StringResources.chat_pdf_size_alert;
        } else
            getIssueFbHelper().uploadPDF(getContext(), issueKey, imageUri, fileName, MediaFileUtils.getFileSize(getContext(), imageUri));

        showToastResId(msg);
    }

    /**
     * Content uris are asked for their display name. Otherwise, or when the query gives nothing,
     * the last path segment is used: "/docs/report.pdf" gives "report.pdf", and a path with no
     * slash is kept whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    // The cursor is closed in finally, so it is released even when reading the
                    // column throws.
                    cursor.close();
                }
            }
        }
        // Fall back to the last path segment
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private void handleGalleryResult(Intent data) {
        try {
            // A single pick arrives as data; a multi-pick arrives as clip data, and only its first
            // item is edited.
            if (data.getData() != null) {
                Uri imageUri = data.getData();
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_uri", imageUri);
                intent.putExtra("is_gallery_img", true);
                editedImageFile = MediaFileUtils.createEditedImageFile("Issue Progress");
                // The editor is given the source uri, a gallery flag and the path to write its
                // output to; request 112 comes back to handleCameraResult.
                intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
                getActivity().startActivityForResult(intent, 112);
            } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                Uri imageUri = data.getClipData().getItemAt(0).getUri();
                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_uri", imageUri);
                intent.putExtra("is_gallery_img", true);
                editedImageFile = MediaFileUtils.createEditedImageFile("Issue Progress");
                intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
                getActivity().startActivityForResult(intent, 112);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openImageEditor() {
        // Without a camera file there is nothing to edit, so the result is dropped.
        if (cameraImageFile == null) {
            return;
        }
        // Scanning adds the raw photo to the media store before the editor opens it; request 115
        // comes back to handleEditedImage.
        scanMediaFile(cameraImageFile);
        Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
        intent.putExtra("image_path", Uri.fromFile(cameraImageFile).getPath());
        editedImageFile = MediaFileUtils.createEditedImageFile("Issue Progress");
        intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
        getActivity().startActivityForResult(intent, 115);
    }

    private void handleEditedImage(Intent data) {
        if (data == null) {
            return;
        }

        // Uses the edited copy when the editor reports a change, and the raw camera file
        // otherwise.
        boolean isEdited = data.getBooleanExtra("is_edited", false);
        if (isEdited) {
            scanMediaFile(editedImageFile);
            // Decodes with a scale factor of 3 and compresses to JPEG at quality 50; a bitmap that
            // fails to decode uploads nothing.
            Bitmap bitmap = ImageUtils.decodeScaled(Uri.fromFile(editedImageFile).getPath(), 3);
            if (bitmap != null) {
                uploadPhoto(ImageUtils.compressToJpeg(bitmap, 50));
            }
        } else {
            scanMediaFile(cameraImageFile);
            Bitmap bitmap = ImageUtils.decodeScaled(Uri.fromFile(cameraImageFile).getPath(), 3);
            if (bitmap != null) {
                uploadPhoto(ImageUtils.compressToJpeg(bitmap, 50));
            }
        }
    }

    private void scanMediaFile(File file) {
        // A null file is logged instead of scanned.
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            Logger.logError(TAG, "scanFile() failed because file is null");
        }
    }

    private void handleCameraResult(Intent data) {
        if (data == null) {
            return;
        }

        // Gallery flow: an edited image is read from editedImageFile, and an unedited one from the
        // uri the editor returns under orig_img_uri. Both are rotated upright and compressed at
        // JPEG quality 70.
        boolean isEdited = data.getBooleanExtra("is_edited", false);
        if (isEdited) {
            Bitmap bitmap = BitmapFactory.decodeFile(editedImageFile.getPath());
            bitmap = ImageUtils.fixOrientation(bitmap);
            byte[] bytes = ImageUtils.compressToJpeg(bitmap, 70);
            uploadPhoto(bytes);
        } else {
            Uri originalImageUri = (Uri) data.getParcelableExtra("orig_img_uri");
            // try-with-resources closes the stream even when decoding throws; an IOException is
            // printed and nothing is uploaded.
            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(originalImageUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                bitmap = ImageUtils.fixOrientation(bitmap);
                byte[] bytes = ImageUtils.compressToJpeg(bitmap, 70);
                uploadPhoto(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadVideo(byte[] videoBytes) {
        if (videoBytes == null) {
            showToast(getContext().getString(StringResources.couldnot_upload_video));
            return;
        }

        if (VIDEO_TEMP_PATH != null && !VIDEO_TEMP_PATH.isEmpty()) {
            // The bytes are already in memory, so the temporary capture file can be removed before
            // the upload starts.
            MediaFileUtils.deleteFiles(new File[]{new File(VIDEO_TEMP_PATH)});
        }

        if (getIssueFbHelper() != null && issueKey != null && !issueKey.isEmpty()) {
            showUploadingStatus();
            // The upload banner shows first; the helper gets the closed flag along with the bytes.
            getIssueFbHelper().uploadVideoOffline(getContext(), issueKey, videoBytes, isClosed);
        }
    }

    private void uploadSavedVideo() {
        // Reads the captured file off the UI thread; empty or missing bytes are logged rather than
        // uploaded.
        Task.callInBackground(() -> MediaFileUtils.readFileBytes(new File(VIDEO_TEMP_PATH)))
                .continueWith((Continuation<byte[], Object>) task -> {
                    if (task.getResult() != null && task.getResult().length > 0) {
                        uploadVideo(task.getResult());
                    } else {
                        Logger.logError(getLogTag(), "Byte array is null or zero length");
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The super state is wrapped in a Bundle with the two file paths, so a recreated host can
        // still find the camera and editor output when the result arrives.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedImageFile);
        bundle.putSerializable("cameraFile", cameraImageFile);
        return bundle;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps only Bundles written by onSaveInstanceState; the inner super state is then
        // passed on so the parent restores its own state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editedImageFile = (File) bundle.getSerializable("editedFile");
            cameraImageFile = (File) bundle.getSerializable("cameraFile");
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    private void closeIssue() {
        Intent intent = new Intent(getContext(), IssueCloseActivity.class);
        final Bundle args = new Bundle();
        args.putSerializable("nugget", nugget);
        intent.putExtras(args);
        if (getActivity() != null) {
            // Result 410 finishes the host when the close screen returns OK.
            getActivity().startActivityForResult(intent, 410);
        }
    }

    private void reopenIssue() {
        Intent intent = new Intent(getContext(), IssueCloseActivity.class);
        final Bundle args = new Bundle();
        args.putSerializable("nugget", nugget);
        args.putBoolean("isReopenIssue", true);
        intent.putExtras(args);
        if (getActivity() != null) {
            // Only when opened from a completed task does reopening wait for result 411, which
            // then finishes the host; otherwise the screen is just started.
            if(isFromCompletedTask)
                getActivity().startActivityForResult(intent, 411);
            else
                getActivity().startActivity(intent);

        }
    }

    private void startUpdatesTimeout() {
        // Fires once after 10 seconds if the first page has not arrived: it swaps the progress
        // card for the retry card.
        updatesTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelUpdatesTimeout();
                hideProgressCard();
                showRetryCard();
            }
        }, 10000L);
    }

    private void cancelUpdatesTimeout() {
        // Clears every pending callback on this handler, which only holds the first-page timeout.
        if (updatesTimeoutHandler != null) {
            updatesTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onReopenClicked() {
        reopenIssue();
    }

    private void uploadPhoto(byte[] imageBytes) {
        if (imageBytes == null) {
            showToast(getContext().getString(StringResources.couldnot_upload_image));
            return;
        }
        // The file move runs before the upload and takes the camera file and the edited file as
        // its two arguments.
        MediaFileUtils.moveFile(getContext(), cameraImageFile, editedImageFile);
        if (getIssueFbHelper() != null && issueKey != null && !issueKey.isEmpty()) {
            showUploadingStatus();
            // The single image is wrapped in a new local list, because the helper's uploadImages
            // takes a list.
            ArrayList<byte[]> imageBytesList = new ArrayList<>();
            imageBytesList.add(imageBytes);
            getIssueFbHelper().uploadImages(getContext(), issueKey, imageBytesList
                    , isClosed);
        }
    }

    private void showUploadingStatus() {
        // Online, a banner in the primary dark colour says media is uploading; offline, a red
        // banner says it will upload once connected.
        boolean isOnline = NetworkUtils.isNetworkAvailable(getContext());
        int titleRes;
        int messageRes;
        if (isOnline) {
            titleRes = StringResources.uploading_normal;
            messageRes = StringResources.media_being_uploaded;
        } else {
            titleRes = StringResources.no_internet_connection;
            messageRes = StringResources.media_will_upload_when_internet_connected;
        }
        showUploadPopup(titleRes, messageRes, isOnline);
    }

    private void uploadImages(List<Uri> imageUri) {
        // A null or empty uri list only shows a toast.
        if (imageUri == null || imageUri.isEmpty()) {
            showToast(getContext().getString(StringResources.couldnot_upload_image));
            return;
        }
        if (getIssueFbHelper() != null) {
            // Reading every picked image into bytes happens off the UI thread; the upload and the
            // toasts happen on it.
            Task.callInBackground(() -> getIssueFbHelper().getArrayOfByteArray(getContext(), imageUri))
                    .continueWith((Continuation<ArrayList<byte[]>, Object>) task -> {
                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            uploadImageList(task.getResult());
                        } else {
                            showToast(getContext().getString(StringResources.couldnot_upload_image));
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void uploadImageList(ArrayList<byte[]> imageBytesList) {

        // Empty lists are ignored without a message, since uploadImages has already reported that
        // case.
        if (imageBytesList == null || imageBytesList.isEmpty()) {
            return;
        }

        if (issueKey != null && !issueKey.isEmpty()) {
            showUploadingStatus();
            getIssueFbHelper().uploadImages(getContext(), issueKey, imageBytesList
                    , isClosed);
        }

    }

    /**
     * Uploads imageBytesList one image at a time, starting the next one from the completion
     * callback of the one before.
     */
    private void uploadNextImage(int position) {
        MediaUploadListener uploadListener = new MediaUploadListener() {
            @Override
            public void onMediaUploadProgress(double progress) {
                if (progressMessageText != null) {
                    // Shows the image number and a rounded percentage: at position 1 of 3 images
                    // with progress 45.4 the counter reads "(2/3) 45".
                    progressMessageText.setText(String.format("%s (%d/%d) %d%s",
                            getContext().getString(StringResources.uploading_normal),
                            position + 1,
                            imageBytesList.size(),
                            Math.round(progress),
                            getContext().getString(StringResources.uploaded_percent)));
                }
            }

            @Override
            public void onMediaUploaded(HashMap<String, Object> imageDetail) {
                Logger.logDebug("Url image", (String) imageDetail.get("url"));
                // With pendingImageCount 3, the first completion lowers it to 2 and starts
                // position 1, the second lowers it to 1 and starts position 2, and the third sees
                // 1 and finishes. The finish dismisses the dialog, shows a toast and sends an
                // "updated" notification; the count is not lowered there.
                if (pendingImageCount == 1) {
                    dismissProgressDialog();
                    showToastResId(StringResources.image_upload_completed);
                    getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueKey, "updated");
                } else if (pendingImageCount != 0) {
                    pendingImageCount--;
                    uploadNextImage(position + 1);
                }
                // Each result is saved after the next upload has been started.
                saveMediaDetail(imageDetail);
            }

            public void onMediaUploadPaused(UploadTask taskSnapshot) {

            }

            @Override
            public void onMediaUploadCancelled() {
                dismissProgressDialog();
            }

            @Override
            public void onMediaUploadError() {
                dismissProgressDialog();
            }
        };

        if (issueKey != null && !issueKey.isEmpty()) {
            if (getIssueFbHelper() != null) {
                // The old listener is removed first, so only this image's callbacks drive the
                // chain.
                getIssueFbHelper().removeImageListener();
                getIssueFbHelper().addImageListener(uploadListener);
                uploadTask = null;
                uploadTask = getIssueFbHelper().uploadMultipleImage(getContext(), issueKey, imageBytesList.get(position), position);
                // From here on, cancelling shows the photo-specific message instead of the default
                // file message.
                uploadCancelledMessage = StringResources.you_have_cancelled_photo_upload;
            }
        }


    }

    private void saveMediaDetail(HashMap<String, Object> imageDetail) {

        // With several images, results are collected and written together once their count equals
        // the list size; with 3 images the write happens after the third. A single image is
        // written at once.
        if (imageBytesList.size() > 1) {
            if (imageDetails != null) {
                imageDetail.put("type", "image");
                imageDetails.add(imageDetail);
            }
            if (imageDetails != null && imageDetails.size() == imageBytesList.size())
                getIssueFbHelper().updateIssueImageDetail(getContext(), issueKey, imageDetails, false);
        } else if (imageBytesList.size() == 1) {
            imageDetail.put("type", "image");
            getIssueFbHelper().updateIssueMediaDetail(getContext(), issueKey, imageDetail, false);
        }
    }

    private void cancelPhotoUpload() {
        // Reached from the progress dialog's cancel button. The dialog closes in every case; the
        // cancellation notice appears only when an upload task exists.
        dismissProgressDialog();
        if (uploadTask != null) {
            uploadTask.cancel();
            try {
                if (!((Activity) getContext()).isFinishing()) {
                    DialogUtils.showResConfirmDialog(getContext(), StringResources.upload_cancelled, uploadCancelledMessage, false, false,
                            new DialogUtils.ConfirmDialogListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Default cancel message; uploadNextImage switches it to the photo message.
     */
    int uploadCancelledMessage = StringResources.you_have_cancelled_file_upload;


    private void showCoachMark(String title, String description, int viewId) {
        // Points a tap target at the view with the given id, with white text on the primary colour
        // and a transparent target. It can be dismissed, and a tap on the target only does the
        // default action.
        Activity activity = ((Activity) getContext());

        TapTarget firstTarget = TapTarget.forView(findViewById(viewId), title, description);

        firstTarget.outerCircleColor(ColorResources.kncolorPrimary);
        firstTarget.outerCircleAlpha(0.96f);
        firstTarget.targetCircleColor(ColorResources.colorWhite);
        firstTarget.titleTextSize(28);
        firstTarget.titleTextColor(ColorResources.colorWhite);
        firstTarget.descriptionTextSize(18);
        firstTarget.descriptionTextColor(ColorResources.colorWhite);
        firstTarget.textColor(ColorResources.colorWhite);
        firstTarget.textTypeface(Typeface.SANS_SERIF);
        firstTarget.drawShadow(true);
        firstTarget.cancelable(true);
        firstTarget.tintTarget(false);
        firstTarget.transparentTarget(true);
        firstTarget.targetRadius(45);


        TapTargetView.showFor(activity, firstTarget, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
            }
        });
    }

    public void showMoreCoachMark() {
        // The flag is saved as soon as the coach mark is shown, so it appears at most once per
        // host activity class.
        if (!isCoachMarkShown()) {
            showCoachMark(getContext().getString(StringResources.issue_more_title),
                    getContext().getString(StringResources.issue_more_message), ViewIds.ivMore);
            markCoachMarkShown();
        }
    }

    private void markCoachMarkShown() {
        SharedPreferences pref = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putBoolean("CM_issueview", true);
        edit.apply();
    }

    final void showProgressDialog(int titleRes) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {

                // Built only on the first call; later calls only change the title and show the
                // same dialog again. It cannot be cancelled from outside, so the cancel button is
                // the way out.
                if (progressDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(LayoutIds.custom_progress_alert, null);
                    builder.setView(view); // set the layout view in alert dialog
                    progressTitleText = (TextView) view.findViewById(ViewIds.tvProgressTitle);
                    progressMessageText = (TextView) view.findViewById(ViewIds.tvProgressMessage);
                    cancelButton = (Button) view.findViewById(ViewIds.bCancel);
                    cancelButton.setVisibility(View.VISIBLE);
                    // This view handles the button, and onClick sends bCancel to
                    // cancelPhotoUpload.
                    cancelButton.setOnClickListener(this);
                    progressDialog = builder.create();
                }
                if (progressTitleText != null) {
                    progressTitleText.setText(titleRes);
                }
                progressDialog.show();
            }
        } catch (Exception ignored) {

        }
    }

    final void dismissProgressDialog() {
        // Safe to call before the dialog exists; it then does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    static String getLogTag() {
        return TAG;
    }

    final void setProgressTextInDialog(final double progress) {
        if (progressMessageText != null) {
            // Shows a rounded percentage: progress 37.6 is shown as 38 followed by "%...".
            progressMessageText.setText(String.format("%s %d%%...", getContext().getString(StringResources.uploaded), Math.round(progress)));
        }
    }

    private void showUploadPopup(int titleRes, int messageRes, boolean isSuccess) {
        try {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (inflater != null) {
                View popup = inflater.inflate(LayoutIds.issue_media_upload_popup, null);
                if (isSuccess) {
                    popup.findViewById(ViewIds.rlRoot).setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.kncolorPrimaryDark));
                } else {
                    popup.findViewById(ViewIds.rlRoot).setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.red));
                }
                TextView title = (TextView) popup.findViewById(ViewIds.tvPopupTitle);
                TextView message = (TextView) popup.findViewById(ViewIds.tvPopupMessage);
                title.setText(titleRes);
                message.setText(messageRes);

                // Only one banner is shown at a time; a newer call closes the one before.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
                // Spans the full width at the top of the window, without taking focus, so the
                // remark box keeps working.
                popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(this, Gravity.TOP, 0, 0);

                // Dismisses the banner after 6000 ms through a handler that holds this view
                // weakly.
                PopupWindowTimeOutHandler handler = new PopupWindowTimeOutHandler(this);
                handler.sendMessageDelayed(new Message(), 6000);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Static, with a weak reference, so a pending dismiss message does not keep a detached view in
     * memory; a view that has been collected is skipped.
     */
    private static class PopupWindowTimeOutHandler extends Handler {
        private WeakReference<IssueView> viewRef;

        PopupWindowTimeOutHandler(IssueView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            IssueView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.popupWindow != null) {
                view.popupWindow.dismiss();
            }
        }
    }

    /**
     * Dismisses any banner still on screen and drops the reference; the host has to call it.
     */
    public void onDestroy() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * Assumes the context is an Activity, as init does.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * On a connectivity broadcast with no network, the current upload is cancelled; errors while
     * handling it are printed.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    cancelUpload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelUpload() {
        // Only acts while an upload task exists: it closes the dialog, cancels the task and tells
        // the user to reconnect and try again.
        if (uploadTask != null) {
            dismissProgressDialog();
            uploadTask.cancel();
            try {
                if (!((Activity) getContext()).isFinishing()) {
                    DialogUtils.showResConfirmDialog(getContext(), StringResources.upload_cancelled, StringResources.please_connect_try_again, false, false, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onOkClicked() {

                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
                }
            } catch (Exception ignored) {

            }
        }
    }
}
