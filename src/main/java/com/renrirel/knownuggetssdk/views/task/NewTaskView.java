/*
 * Screen view for composing a task: the user enters a title and optional description, attaches one
 * photo from the camera (with an annotation step) or the gallery, and may pick a due date. It
 * expects the host activity to forward onActivityResult and onDestroy; request codes route results
 * into handlers that track the chosen image in shared fields (imageUri, cameraImagePath,
 * editedImageFile, isFromCamera). Sending copies those fields into the single task object at index
 * 0, then chains server calls: createNugget yields nuggetId, uploadTaskAt creates the task entry,
 * and with an image attached uploadTaskImage reads, uploads and saves it. Every successful path
 * ends in openShareScreen, which finishes the activity and launches sharing; failures show alerts.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.ConfigIds;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.data.tasks.NuggetUploader;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.modelClasses.CreateTaskObject;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.dialogHelper.DatePickerHelper;
import com.renrirel.knownuggetssdk.upload.UploadListener;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also serves as the click listener for every tappable child wired in initViews, dispatching by
 * view id.
 */
public class NewTaskView extends RelativeLayout implements View.OnClickListener {

    /**
     * Destination file the camera app writes into; set by launchCamera, read by the camera and
     * annotation handlers, deleted by cleanupTempFiles.
     */
    private File cameraImageFile;
    /**
     * Path of the attached camera image (original or annotated), copied into the task object so
     * its bytes can be read from disk; cleared by removeAttachment and also deleted during
     * cleanup.
     */
    private String cameraImagePath;
    /**
     * Target file for the annotation screen's output, created for each camera capture and used
     * when the result reports is_edited.
     */
    private File editedImageFile;
    private LinearLayout attachmentLayout;
    private RelativeLayout thumbnailLayout;
    private TextView dueDateLabel;
    private TextView dueDateText;
    private TextView sendButton;
    private ImageView removeDateIcon;
    /**
     * URI that createTask copies into the task object; null means no attachment and decides which
     * upload branch uploadTaskAt takes.
     */
    private Uri imageUri;
    private Toolbar toolbar;
    /**
     * Gallery-chosen URI, kept so the edit handler can fall back to it when no edited copy is
     * returned.
     */
    private Uri selectedImageUri;
    private SimpleDraweeView thumbnailImage;
    /**
     * Passed to readImageBytes together with cameraImagePath to tell it whether the attachment
     * came from the camera.
     */
    private boolean isFromCamera;
    private EditText titleEditText;
    private EditText descriptionEditText;
    /**
     * Holds the entry of the latest accepted send at index 0.
     */
    private List<CreateTaskObject> taskObjects = new ArrayList<>();
    /**
     * Server key returned by createNugget; used for the task entry, the gamification nugget and
     * the share screen extras.
     */
    private String nuggetId;
    /**
     * Set from the constructor's context; launches the pickers and camera for results and is used
     * to dismiss the keyboard.
     */
    private Activity activity;
    private AlertDialog progressDialog;
    private TextView progressTitleText;
    private TextView progressMessageText;
    private Button cancelUploadButton;
    /**
     * Elapsed realtime of the last accepted click, for the one-second debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Set to null by onDestroy, which is why the upload callbacks null-check it before use.
     */
    private NuggetUploader uploader = new NuggetUploader();

    /* Cancels saving the nugget when the upload is cancelled */
    private CancellationTokenSource cancellationTokenSource;

    /**
     * A year of 0 means no due date; resetDueDate writes 0 and getDueDateMillis then returns 0.
     */
    private int year;
    /**
     * Stored straight into Calendar.MONTH, so it is treated as zero-based.
     */
    private int month;
    private int day;
    /**
     * Package-visible so TimePickHandler can write the picked time into it.
     */
    int hour;
    int minute;

    /**
     * Inflation and wiring happen only in this constructor; the context is cast to Activity, so a
     * non-Activity context throws ClassCastException here.
     */
    public NewTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity) context;

        LayoutInflater.from(getContext()).inflate(LayoutIds.view_new_task, this, true);

        initViews();
        setupToolbar();
    }


    /**
     * Only stores the activity: no layout is inflated and no view fields are bound.
     */
    public NewTaskView(Context context) {
        super(context);
        activity = (Activity)context;
    }

    /**
     * Binds the child views and routes their clicks to onClick; the date-remove icon starts hidden
     * because no due date is set yet.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        dueDateLabel = (TextView) findViewById(ViewIds.tvSelectDueDateLabel);
        dueDateText = (TextView) findViewById(ViewIds.tvSelectDueDate);
        sendButton = (TextView) findViewById(ViewIds.tvSend);
        titleEditText = (EditText) findViewById(ViewIds.etTitle);
        descriptionEditText = (EditText) findViewById(ViewIds.etDescription);
        attachmentLayout = (LinearLayout) findViewById(ViewIds.llAttachment);
        thumbnailLayout = (RelativeLayout) findViewById(ViewIds.rlThumbnail);
        thumbnailImage = (SimpleDraweeView) findViewById(ViewIds.ivThumbnail);
        removeDateIcon = (ImageView) findViewById(ViewIds.ivRemoveDate);
        ImageView removeImage = (ImageView) findViewById(ViewIds.ivRemove);

        removeDateIcon.setVisibility(GONE);

        attachmentLayout.setOnClickListener(this);
        removeImage.setOnClickListener(this);
        dueDateLabel.setOnClickListener(this);
        dueDateText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        removeDateIcon.setOnClickListener(this);
    }

    /**
     * Failures, including a ClassCastException when the context is not an AppCompatActivity, are
     * swallowed so the view still works without the action bar setup.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);

            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                // The up arrow finishes the activity rather than navigating to a parent screen.
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeScreen();
                    }
                });
            }

            if (getAppCompactActivity().getWindow() != null) {
                // Keeps the soft keyboard hidden when the screen opens.
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {

        // Debounce: clicks within 1000 ms of the last accepted one are dropped. For example, after
        // a click accepted at 5000 ms, a tap at 5600 is ignored and one at 6000 passes, since 6000
        // - 5000 is not below 1000. Only accepted clicks move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // Attachment taps go through the permission check first; the due-date label and the date
        // text both open the picker.
        if (view.getId() == ViewIds.llAttachment) {
            checkAttachmentPermissions();
        } else if (view.getId() == ViewIds.ivRemove) {
            removeAttachment();
        } else if (view.getId() == ViewIds.tvSend) {
            createTask();
        } else if (view.getId() == ViewIds.tvSelectDueDateLabel || view.getId() == ViewIds.tvSelectDueDate) {
            onDueDateClicked();
        } else if (view.getId() == ViewIds.ivRemoveDate) {
            resetDueDate();
        }
    }

    /**
     * The host activity has to call this, because every launch here goes through
     * activity.startActivityForResult. Unknown request codes are ignored. isFromCamera is set
     * before each handler so the later byte read knows where the image came from.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 24: // camera photo
                isFromCamera = true;
                handleCameraResult(resultCode, data);
                break;
            case 25: // gallery photo
                isFromCamera = false;
                handleGalleryResult(resultCode, data);
                break;
            case 23: // picked images
                handlePickedImages(data);
                break;
            case 112: // edited gallery photo
                isFromCamera = false;
                handleEditResult(resultCode, data);
                break;
            case 115: // annotated camera photo
                isFromCamera = true;
                handleAnnotationResult(resultCode, data);
                break;
        }
    }

    /**
     * After annotation, attaches the edited file when the result reports is_edited and the
     * original capture otherwise; a cancelled annotation also falls back to the original. An OK
     * result with no intent returns without setting a thumbnail.
     */
    private void handleAnnotationResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            if (data.getBooleanExtra("is_edited", false)) {
                scanFile(editedImageFile);
                setImageThumbnail(Uri.fromFile(editedImageFile));
                // Keeps cameraImagePath on the file actually shown, so the upload reads that same
                // file.
                cameraImagePath = editedImageFile.getPath();
            } else {
                scanFile(cameraImageFile);
                setImageThumbnail(Uri.fromFile(cameraImageFile));
                cameraImagePath = cameraImageFile.getPath();
            }

        } else {
            scanFile(cameraImageFile);
            setImageThumbnail(Uri.fromFile(cameraImageFile));
            cameraImagePath = cameraImageFile.getPath();
        }
    }

    /**
     * Picks the thumbnail: the edited file when is_edited is set, otherwise the original gallery
     * URI; a non-OK result with no gallery URI returns without changes.
     */
    private void handleEditResult(int resultCode, Intent data) {
        Uri resultImageUri;

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            if (data.getBooleanExtra("is_edited", false)) {
                resultImageUri = Uri.fromFile(editedImageFile);
            } else {
                resultImageUri = selectedImageUri;
            }

        } else if (selectedImageUri != null) {
            resultImageUri = selectedImageUri;
        } else {
            return;
        }

        setImageThumbnail(resultImageUri);
        imageUri = Uri.fromFile(editedImageFile);
    }

    /**
     * Requests whichever of the camera and storage permissions is missing, with a message matching
     * the case: both missing, only camera, or only storage. With both granted it goes straight to
     * the image source chooser.
     */
    private void checkAttachmentPermissions() {

        hideKeyboard();

        PermissionDialogHelper.PermissionDialogBuilder permissionBuilder;

        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withCamera(true);
            permissionBuilder.withStorage(true);

            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withCamera(true);

            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.task_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            permissionBuilder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            permissionBuilder.withStorage(true);

            permissionBuilder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.task_storage_permission_message));
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Item positions follow the photo_picker_choices array: 0 launches the camera, 1 opens a
     * system chooser for any image type with request code 25, and any other position does nothing.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

        String[] options = getContext().getResources()
                .getStringArray(ConfigIds.photo_picker_choices);

        alertBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                switch (pos) {
                    case 0: // Camera
                        launchCamera();
                        break;
                    case 1: // Gallery
                        Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickPhotoIntent.setType("image/*");
                        activity.startActivityForResult(Intent.createChooser(pickPhotoIntent, "Select Image"), 25);
                        break;
                }
            }
        });

        alertBuilder.show();
    }

    /**
     * Does nothing when no app can handle image capture. Otherwise creates the destination file
     * and hands the camera a FileProvider URI whose authority is the app's package name plus
     * .provider, which has to match the provider the app declares.
     */
    private void launchCamera() {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (photoCaptureIntent.resolveActivity(getContext().getPackageManager()) != null) {

            cameraImageFile = MediaFileUtils.createImageFile("New Task");

            if (cameraImageFile != null) {
                cameraImagePath = cameraImageFile.getAbsolutePath();
                imageUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraImageFile);
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                photoCaptureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Below Lollipop the grant flag on the intent does not reach the EXTRA_OUTPUT URI,
                // so every matching camera app is granted read and write access explicitly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(photoCaptureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                activity.startActivityForResult(photoCaptureIntent, 24);
            } else {
                showToast(getContext().getString(StringResources.cannot_create_file));
            }
        }
    }

    /**
     * A successful capture is added to the media store and sent to ImageAnnotationActivity with
     * the capture path and a fresh edited-file path under code 115; the thumbnail appears only
     * once annotation returns. A cancelled capture clears the attachment.
     */
    private void handleCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (cameraImageFile == null) {
                return;
            }

            scanFile(cameraImageFile);

            Intent annotationIntent = new Intent(getContext(), ImageAnnotationActivity.class);

            annotationIntent.putExtra("image_path", Uri.fromFile(cameraImageFile).getPath());

            editedImageFile = MediaFileUtils.createEditedImageFile("New Task");

            annotationIntent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());

            activity.startActivityForResult(annotationIntent, 115);
        } else {
            removeAttachment();
        }
    }

    /**
     * Uses the single data URI when present, otherwise the first ClipData item; the same URI
     * becomes both selectedImageUri and imageUri. Errors are only printed.
     */
    private void handleGalleryResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                if (data.getData() != null) {
                    selectedImageUri = data.getData();
                    imageUri = selectedImageUri;
                } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {

                    // Only the first item of a multi-select result is used.
                    ClipData.Item item = data.getClipData().getItemAt(0);
                    selectedImageUri = item.getUri();
                    imageUri = selectedImageUri;
                }
                setImageThumbnail(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes only the first URI from ImagePicker's result; an empty list or a failure leaves the
     * attachment unchanged.
     */
    private void handlePickedImages(Intent data) {
        List<Uri> list;

        if (data != null) {
            try {
                list = ImagePicker.obtainResult(data);
                if (list != null && !list.isEmpty()) {
                    setImageThumbnail(list.get(0));
                    imageUri = list.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Brings back the add-attachment area and forgets the image; files on disk are not deleted
     * here.
     */
    private void removeAttachment() {
        //Reset views
        attachmentLayout.setVisibility(VISIBLE);
        thumbnailLayout.setVisibility(GONE);

        imageUri = null;
        cameraImagePath = null;
    }

    private void onDueDateClicked() {
        showDatePicker();
    }

    /**
     * A blank or whitespace-only title shows a confirm dialog and sends nothing. Otherwise the
     * description, image URI and camera path are copied into one task object; clearing first keeps
     * the list at a single entry, so index 0 refers to this send.
     */
    private void createTask() {
        if (!titleEditText.getText().toString().trim().equals("") && !titleEditText.getText().toString().trim().isEmpty()) {

            CreateTaskObject taskObject = new CreateTaskObject();

            taskObject.setTaskDescription(descriptionEditText.getText().toString().trim());
            taskObject.setUri(imageUri);
            taskObject.setCameraImagePath(cameraImagePath);

            taskObjects.clear();
            taskObjects.add(taskObject);

            createNugget();

        } else {
            showConfirmDialog(StringResources.ir_title_title, StringResources.nugget_title_message);
        }
    }

    /**
     * Creates the task entry under nuggetId, then chooses the next step from the entry at index: a
     * description without an image logs it and finishes, any image goes to uploadTaskImage, and
     * neither finishes directly. Finishing means onTaskCreated, which ends at the share screen.
     */
    private void uploadTaskAt(final int index) {

        // Local nugget carrying only the key, used by the log and upload calls that follow.
        final Nugget nugget = new Nugget();
        nugget.setKey(nuggetId);

        NuggetUploader.createTaskNugget(getContext(), nuggetId, titleEditText.getText().toString().trim(), null, index)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> taskNugget) throws Exception {
                        // A result other than TRUE counts as a failure, just like a faulted or
                        // cancelled task.
                        if (taskNugget.isFaulted() || taskNugget.isCancelled() || !Boolean.TRUE.equals(taskNugget.getResult())) {
                            dismissProgress();
                            showAlert(getContext().getString(StringResources.error),
                                    getContext().getString(StringResources.unable_to_create_task));
                        } else {
                            // Call log nugget description if description is present but image is not present
                            if (!taskObjects.get(index).getTaskDescription().isEmpty() && taskObjects.get(index).getUri() == null) {
                                logNuggetDetails(null, taskObjects.get(index).getTaskDescription(), nugget, index);
                                dismissProgress();
                                onTaskCreated();
                            } else if (taskObjects.get(index).getTaskDescription().isEmpty() && taskObjects.get(index).getUri() != null) {
                                // only the image is present: upload it
                                uploadTaskImage(nugget, index);
                            } else if (taskObjects.get(index).getTaskDescription().isEmpty() && taskObjects.get(index).getUri() == null) {
                                //Dismiss dialog
                                dismissProgress();
                                onTaskCreated();
                            } else {
                                // both the image and the description are present
                                uploadTaskImage(nugget, index);
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Skips whitespace-only values. The value is logged with the given action, and a non-null
     * action is also logged on its own; the only caller here passes null, so only the details are
     * written.
     */
    private void logNuggetDetails(String action, String value, Nugget nugget, int index) {
        if (!value.trim().isEmpty()) {
            NuggetUploader.logDetails(getContext(), nugget, index, action, value);
            if (action != null) {
                logNuggetAction(action, nugget, index);
            }
        }
    }

    private void logNuggetAction(String action, Nugget nugget, int index) {
        NuggetUploader.logAction(getContext(), nugget, index, action);
    }

    /**
     * First server call of a send: creates the nugget with the trimmed title, type tasklist and
     * the due date (0 when none). The result is stored in nuggetId before uploadTaskAt(0) runs, so
     * every later step uses that id.
     */
    private void createNugget() {

        // create the nugget at the server
        NuggetUploader.createNugget(getContext(), titleEditText.getText().toString().trim(),
                "", "tasklist",
                false, new ArrayList<String>(), getDueDateMillis()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {

                if (task.isCancelled() || task.isFaulted()) {
                    dismissProgress();
                    showAlert(getContext().getString(StringResources.error),
                            getContext().getString(StringResources.unable_to_create_task));
                } else {
                    nuggetId = task.getResult();
                    // Now upload the task for the newly created nugget
                    uploadTaskAt(0);
                }
                return null;
            }
        });
    }

    private void onTaskCreated() {
        showTaskCreatedToast();
    }

    /**
     * Image branch of a send. Reads the attachment bytes (from the camera path when isFromCamera
     * is set), stores them on the task object, starts the upload and wires the cancel button.
     * After the upload succeeds, the returned URL is saved with the description under a new
     * cancellation token, and only a successful save opens the share screen.
     */
    private void uploadTaskImage(final Nugget nugget, final int index) {

        // Registered on the shared uploader just before uploadImage, so it receives that upload's
        // callbacks.
        UploadListener uploadListener = new UploadListener() {
            @Override
            public void onSucceed(UploadTask.TaskSnapshot taskSnapshot, Uri uri) {
                dismissProgress();

                if (uploader != null) {
                    //Save nugget data
                    cancellationTokenSource = new CancellationTokenSource();
                    uploader.saveNugget(getContext(), nugget, index, null,
                            taskObjects.get(index).getTaskDescription(), uri.toString(), cancellationTokenSource.getToken())
                            .continueWith(new Continuation<DatabaseReference, Object>() {
                                @Override
                                public Object then(Task<DatabaseReference> task) {

                                    // A cancelled save removes the reference the save returned and
                                    // tells the user the upload was cancelled.
                                    if (task.isCancelled()) {
                                        uploader.removeNuggetReference(task.getResult());
                                        showAlert(getContext().getString(StringResources.upload_cancelled),
                                                getContext().getString(StringResources.you_cancelled_photo_upload));

                                    } else if (task.isFaulted()) {
                                        showAlert(getContext().getString(StringResources.upload_failed),
                                                getContext().getString(StringResources.unable_to_upload_task_photo));
                                    } else {
                                        dismissProgress();
                                        openShareScreen();
                                    }
                                    // Runs on every outcome of the save, so temp files do not
                                    // outlive a finished, failed or cancelled save.
                                    cleanupTempFiles();
                                    return null;
                                }
                            });
                }
            }

            @Override
            public void onProgress(double progress) {
                setProgressTextInDialog(progress);
            }

            public void onCancelled() { /* No impl */ }

            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                dismissProgress();
                showAlert(getContext().getString(StringResources.upload_cancelled),
                        getContext().getString(StringResources.you_cancelled_photo_upload));
            }

            @Override
            public void onFailed(Exception exception, final UploadTask uploadTask) {
                dismissProgress();

                // No Internet Connection
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    dismissProgress();
                    showAlert(getContext().getString(StringResources.upload_failed),
                            getContext().getString(StringResources.unable_to_upload_task_photo) +
                                    getContext().getString(StringResources.please_connect_try_again));
                } else {
                    showAlert(getContext().getString(StringResources.upload_cancelled),
                            getContext().getString(StringResources.you_cancelled_photo_upload));
                }

                if (uploadTask != null) {
                    uploadTask.cancel();
                }

                if (uploader != null) {
                    uploader.cancelUpload(getContext(), nugget.getKey());
                }
            }
        };


        // read the image bytes and upload the image
        if (taskObjects.get(0).getUri() != null) {

            NuggetUploader.readImageBytes(getContext(), taskObjects.get(0).getUri(),
                    isFromCamera, taskObjects.get(0).getCameraImagePath()).continueWith(new Continuation<byte[], Object>() {
                @Override
                public Object then(Task<byte[]> imageTask) {
                    // A failed read shows a toast and starts no upload.
                    if (imageTask.isCancelled() || imageTask.isFaulted()) {
                        dismissProgress();
                        showToast(getContext().getString(StringResources.error_occured));
                    } else if (imageTask.getResult().length > 0) {

                        if (uploader != null) {

                            taskObjects.get(index).setTaskImage(imageTask.getResult());
                            // Makes the upload title and cancel button visible before the upload
                            // starts.
                            showUploadProgress();

                            uploader.setUploadListener(uploadListener);
                            // Kept in a final local so the cancel button below cancels this exact
                            // upload.
                            final UploadTask uploadTask = uploader.uploadImage(getContext(), nugget, taskObjects.get(index).getTaskImage());

                            if (cancelUploadButton != null) {
                                // Cancel stops all three steps that may be running: the uploader's
                                // record for this nugget, the pending save if a token exists yet,
                                // and the storage upload itself; the alert then depends on
                                // connectivity.
                                cancelUploadButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (uploader != null) {
                                            uploader.cancelUpload(getContext(), nugget.getKey());
                                        }

                                        if (cancellationTokenSource != null) {
                                            cancellationTokenSource.cancel();
                                        }

                                        if (uploadTask != null) {
                                            uploadTask.cancel();
                                        }

                                        dismissProgress();
                                        // No Internet Connection
                                        if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                            dismissProgress();
                                            showAlert(getContext().getString(StringResources.upload_failed),
                                                    getContext().getString(StringResources.unable_to_upload_task_photo) +
                                                            getContext().getString(StringResources.please_connect_try_again));
                                        } else {
                                            showAlert(getContext().getString(StringResources.upload_cancelled),
                                                    getContext().getString(StringResources.you_cancelled_photo_upload));
                                        }
                                    }
                                });
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    private void showToast(String toastMessage) {
        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null-checked; several paths call this more than once for the same outcome.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Null-checked because the progress views may not be bound.
     */
    private void showUploadProgress() {
        if (progressTitleText != null) {
            progressTitleText.setVisibility(VISIBLE);
        }
        if (cancelUploadButton != null) {
            cancelUploadButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Not cancelable, so only the OK button closes it; the button does nothing beyond the dialog's
     * own dismissal.
     */
    private void showAlert(String title, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Builds a local nugget with the new id and the tasklist classification for the gamification
     * feedback, then opens the share screen at once without waiting for its OK.
     */
    private void showTaskCreatedToast() {
        Nugget nugget = new Nugget();
        nugget.setKey(nuggetId);
        nugget.setClassificationType("tasklist");
        nugget.setType("tasklist_shared");

        GamificationUtils.showGamificationFeedback(getContext(), nugget, "toast", getContext().getString(StringResources.gam_task_create),
                "created", new GamificationUtils.OkCallback() {
                    @Override
                    public void onOkClicked() {

                    }
                });
        openShareScreen();
    }

    /**
     * Package-visible so GamificationOkHandler can call it. finish() is requested first; the same
     * context object is then used to start ShareActivity with the nugget id, the current user's
     * uid and the task flags.
     */
    final void openShareScreen() {
        closeScreen();
        Intent shareIntent = new Intent(getContext(), ShareActivity.class);
        shareIntent.putExtra("nuggetId", nuggetId);
        shareIntent.putExtra("authorId", Helper.getUser().getUid());
        shareIntent.putExtra("classificationType", "tasklist");
        shareIntent.putExtra("toolbar_title", "task");
        shareIntent.putExtra("isFromTask", true);
        getContext().startActivity(shareIntent);
    }

    /**
     * Null URIs are ignored, so a handler with no result keeps the current thumbnail. Otherwise
     * the thumbnail replaces the add-attachment area and the image loads resized to 1024 by 720;
     * loading errors are only printed.
     */
    private void setImageThumbnail(Uri imageToLoad) {
        if (imageToLoad != null) {
            thumbnailLayout.setVisibility(VISIBLE);
            attachmentLayout.setVisibility(GONE);

            try {
                FrescoImageLoader.loadUriResized(thumbnailImage, imageToLoad, 1024, 720);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reopens the dialog if it exists and updates its message text.
     */
    private void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        if (progressMessageText != null) {
            progressMessageText.setText(message);
        }
    }

    /**
     * Example: a progress of 42.6 rounds to 43 and shows the uploaded label followed by 43%...;
     * Math.round returns a long, which %d accepts.
     */
    private void setProgressTextInDialog(double progress) {

        if (progressTitleText != null) {
            progressTitleText.setText(StringResources.uploading_photo);
        }

        if (progressMessageText != null) {
            progressMessageText.setText(String.format("%s %d%%...", getContext().getString(StringResources.uploaded),
                    Math.round(progress)));
        }
    }

    /**
     * Errors such as a non-AppCompat context are ignored.
     */
    private void closeScreen() {
        try {
            getAppCompactActivity().finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Zeroing year is what clears the due date for getDueDateMillis and for state restore; month
     * and day are zeroed as well.
     */
    private void resetDueDate() {
        removeDateIcon.setVisibility(GONE);
        dueDateText.setText(StringResources.select_due_date);
        dueDateText.setTextColor(ContextCompat.getColor(getContext(), ColorResources.et_hint_text_color));

        year = 0;
        month = 0;
        day = 0;
    }

    /**
     * Casts on every call and throws ClassCastException when the context is not an
     * AppCompatActivity; every caller wraps it in a try block.
     */
    private AppCompatActivity getAppCompactActivity() {
        return ((AppCompatActivity) getContext());
    }

    /**
     * Shows the date picker
     */
    private void showDatePicker() {

        // Any failure opening the picker becomes a short toast.
        try {
            DatePickerHelper datePickerHelper = DatePickerHelper.newInstance();
            datePickerHelper.setOnDatePickedListener(new DatePickerHelper.OnDatePickedListener() {
                @Override
                public void onDatePicked(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                    // Stores the date and shows the remove icon so the choice can be cleared.
                    year = pickedYear;
                    month = pickedMonth;
                    day = pickedDay;

                    updateDueDateLabel();
                    removeDateIcon.setVisibility(VISIBLE);
                }
            });

            datePickerHelper.show(getAppCompactActivity().getSupportFragmentManager(), "DatePickerFragment");
        } catch (Exception e) {
            showToast("Couldn't open date picker");
        }
    }

    /**
     * Returns 0 when no date is set, otherwise the last millisecond (23:59:59.999) of the picked
     * day in the device's time zone.
     */
    private long getDueDateMillis() {
        if (year == 0) {
            return 0;
        }

        // The calendar starts at the current time, so every time-of-day field is overwritten
        // below.
        Calendar minDateCal = Calendar.getInstance();
        minDateCal.set(Calendar.YEAR, year);
        minDateCal.set(Calendar.MONTH, month);
        minDateCal.set(Calendar.DAY_OF_MONTH, day);
        minDateCal.set(Calendar.HOUR_OF_DAY, 23);
        minDateCal.set(Calendar.MINUTE, 59);
        minDateCal.set(Calendar.SECOND, 59);
        minDateCal.set(Calendar.MILLISECOND, 999);

        return minDateCal.getTimeInMillis();
    }

    /**
     * Package-visible for TimePickHandler. Formats the stored date as two-digit day, short month
     * name and four-digit year, so the time fields set here do not show. A formatting error leaves
     * the text empty.
     */
    final void updateDueDateLabel() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        if (dueDateText != null) {
            String dateString = "";
            try {
                dateString = DateFormat.format("dd MMM yyyy", calendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dueDateText.setText(dateString);
            dueDateText.setTextColor(ContextCompat.getColor(getContext(),
                    ColorResources.knsecondaryTextColor));
        }
    }

    /**
     * Shown only while the activity is not finishing; both buttons just close it, and errors are
     * swallowed.
     */
    private void showConfirmDialog(int titleStringRes, int messageStringRes) {

        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(getContext(), StringResources.ok, StringResources.no,
                        titleStringRes, messageStringRes, false, false,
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

    /**
     * The host activity calls this on destruction. Deletes the temporary images and releases the
     * uploader; setting it to null makes later upload callbacks skip uploader work.
     */
    public void onDestroy() {

        cleanupTempFiles();

        if (uploader != null) {
            uploader.release();
            uploader = null;
        }
    }

    /**
     * Deletes the capture, the attached camera image path and the edited copy, each only when set.
     * A gallery image is never deleted, since it is held only in imageUri and selectedImageUri.
     */
    private void cleanupTempFiles() {
        if (cameraImageFile != null) { // camera images
            MediaFileUtils.deleteFileFromUri(getContext(), Uri.fromFile(cameraImageFile));
        }
        if (cameraImagePath != null) { // camera or edited image path
            MediaFileUtils.deleteFileFromUri(getContext(), Uri.parse(cameraImagePath));
        }
        if (editedImageFile != null) { // edited images
            MediaFileUtils.deleteFileFromUri(getContext(), Uri.fromFile(editedImageFile));
        }
    }

    private void hideKeyboard() {
        if (activity != null) {
            Config.dismissKeyboard(activity);
        }
    }

    /**
     * Adds the file to the media store so gallery apps can see it; a null file is only logged.
     */
    private void scanFile(File file) {
        if (file != null) {
            // Scan file so that it can be available to the gallery.
            MediaScannerConnection.scanFile(getContext(),
                    new String[]{file.getAbsolutePath()},
                    null,
                    null);
        } else {
            Logger.logError("CreateTasksView", "scanFile() failed because file is null");
        }
    }

    /**
     * Saves the image URIs, both files and the date parts, with the parent's state nested under
     * super_state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();

        // State of self
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putParcelable("imageUri", imageUri);
        bundle.putParcelable("selectedImageUri", selectedImageUri);
        bundle.putSerializable("editedImageFile", editedImageFile);
        bundle.putSerializable("cameraImageFile", cameraImageFile);

        // Values of UI
        bundle.putInt("sYear", year);
        bundle.putInt("sMonth", month);
        bundle.putInt("sDay", day);

        return bundle;
    }

    /**
     * The parent state is unwrapped before calling super, since View rejects a state that is not
     * its own saved-state type. A restored nonzero year refreshes the label and shows the remove
     * icon. Any state other than a Bundle goes to super unchanged.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // State of self
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            imageUri = bundle.getParcelable("imageUri");
            selectedImageUri = bundle.getParcelable("selectedImageUri");
            editedImageFile = (File) bundle.getSerializable("editedImageFile");
            cameraImageFile = (File) bundle.getSerializable("cameraImageFile");

            // Values of UI
            year = bundle.getInt("sYear");
            month = bundle.getInt("sMonth");
            day = bundle.getInt("sDay");
            if (year != 0) {
                updateDueDateLabel();
                removeDateIcon.setVisibility(VISIBLE);
            }

            state = bundle.getParcelable("super_state");
        }

        super.onRestoreInstanceState(state);
    }

}
