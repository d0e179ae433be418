/*
 * Screen where the user writes a remark, and may attach one photo, to either resolve or reopen the
 * issue nugget passed in the launching intent's extras. onCreate reads the nugget and the reopen
 * flag, and initViews wires the four clickable views to the single onClick dispatcher. The
 * attachment path runs from the picker dialog through a permission check to the camera or gallery,
 * and each result comes back through onActivityResult. A camera photo first passes through the
 * annotation screen, and the chosen file ends up in imageUri and the thumbnail. On submit the
 * helper writes the remark, status, notification and record, then the image is compressed and
 * uploaded in the background while the screen finishes. The fields imageUri, cameraImageFile and
 * editedImageFile carry state across those activity results and are kept in the saved instance
 * state.
 */
package com.renrirel.knownuggetssdk.activities.issue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ArrayIds;
import com.renrirel.knownuggetssdk.DimenIds;
import com.renrirel.knownuggetssdk.DrawableIds;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerBuilder;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerType;
import com.renrirel.knownuggetssdk.mediapicker.internal.entity.CaptureStrategy;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.views.issue.model.IssueFbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements OnClickListener so one onClick method can tell the cancel, action, attachment and
 * delete-photo views apart by id.
 */
public class IssueCloseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three request codes let onActivityResult route each returning screen;
     * EDITED_IMAGE_RESPONSE_CODE is used as the request code when launching the annotation screen.
     */
    private static final int PICKER_REQUEST_CODE = 503;
    private static final int CAMERA_REQUEST_CODE = 501;
    private static final int EDITED_IMAGE_RESPONSE_CODE = 504;
    private static final String TAG = "IssueCloseActivity";
    private TextView remarkLabel;
    private EditText remarkInput;
    private TextView cancelButton, closeIssueButton;
    private LinearLayout attachmentLayout;
    private RelativeLayout imageContainer;
    private SimpleDraweeView thumbnailView;
    private ImageView deletePhotoView;
    /**
     * Chooses both the screen's labels and whether the action button runs reopenIssue or
     * resolveIssue.
     */
    private boolean isReopen = false;
    private IssueFbHelper issueFbHelper;
    /**
     * cameraImageFile is where the camera app writes the photo, and editedImageFile is the output
     * path handed to the annotation screen; handleEditedImageResult later picks one of the two.
     */
    private File cameraImageFile, editedImageFile;

    private Nugget nugget;
    /**
     * The single attachment to upload on submit; null means no photo, and uploadImage then only
     * logs.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_issue_close);

        Bundle args = getIntent().getExtras();
        // Missing extras or a missing nugget fall through to finish(), so the screen closes before
        // any view is set up; the return below keeps a valid launch from reaching that finish().
        if (args != null) {
            nugget = (Nugget) args.getSerializable("nugget");
            isReopen = args.getBoolean("isReopenIssue", false);
            if (nugget != null) {
                initViews(isReopen);
                return;
            }
        }
        finish();
    }

    private void initViews(boolean isReopen) {
        remarkLabel = findViewById(ViewIds.tvRemarkLabel);
        remarkInput = findViewById(ViewIds.etRemark);
        cancelButton = findViewById(ViewIds.tvCancel);
        closeIssueButton = findViewById(ViewIds.tvCloseIssue);
        attachmentLayout = findViewById(ViewIds.llAttachment);
        imageContainer = findViewById(ViewIds.rlImage);
        deletePhotoView = findViewById(ViewIds.ivDeletePhoto);
        thumbnailView = findViewById(ViewIds.ivThumbnail);

        // Only the reopen case changes texts; the resolve texts come from the layout as inflated.
        if (isReopen) {
            remarkLabel.setText(StringResources.issue_reopen_title);
            remarkInput.setHint(getString(StringResources.issue_reopen_hint));
            closeIssueButton.setText(getString(StringResources.issue_reopen));
        }
        cancelButton.setOnClickListener(this);
        closeIssueButton.setOnClickListener(this);
        attachmentLayout.setOnClickListener(this);
        deletePhotoView.setOnClickListener(this);
        // The remark starts empty, so the action button begins disabled and only the watcher below
        // can turn it on.
        disableView(closeIssueButton);

        setupRemarkWatcher();
    }

    private void setupRemarkWatcher() {
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming means a whitespace-only remark such as "   " keeps the button disabled,
                // matching the trimmed text that gets submitted.
                if (charSequence.toString().trim().isEmpty()) {
                    disableView(closeIssueButton);
                } else {
                    enableView(closeIssueButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Not calling super makes the back key do nothing, so the cancel button is the way out without
     * submitting.
     */
    @Override
    public void onBackPressed() {
        // back navigation is intentionally disabled on this screen
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.llAttachment) {
            showImagePickerDialog();
        } else if (view.getId() == ViewIds.tvCancel) {
            cancelAndFinish();
        } else if (view.getId() == ViewIds.tvCloseIssue) {
            if (isReopen) {
                reopenIssue();
            } else {
                resolveIssue();
            }
        } else if (view.getId() == ViewIds.ivDeletePhoto) {
            imageContainer.setVisibility(View.GONE);
            // Clearing imageUri means a later submit skips the upload.
            clearImageState();
        }
    }

    private void cancelAndFinish() {
        // Hides the soft keyboard before finishing so it does not remain over the screen
        // underneath.
        hideKeyboard(remarkInput);
        finish();
    }

    private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after the camera returns; it scans the new photo so the media store sees it, creates
     * the annotation output file before launching, and passes both locations as plain file paths.
     * If cameraImageFile is null, for example after the fields were cleared, only a toast is
     * shown.
     */
    private void openImageAnnotation() {
        if (cameraImageFile != null) {
            scanFile(cameraImageFile);

            Intent intent = new Intent(this, ImageAnnotationActivity.class);
            Uri imageUri = Uri.fromFile(cameraImageFile);
            intent.putExtra("image_path", imageUri.getPath());

            editedImageFile = MediaFileUtils.createEditedImageFile("Issue Progress");
            Uri editedImageUri = Uri.fromFile(editedImageFile);
            intent.putExtra("edited_image_path", editedImageUri.getPath());

            this.startActivityForResult(intent, EDITED_IMAGE_RESPONSE_CODE);
        } else {
            showToast(StringResources.error_loading_image);
        }
    }

    /**
     * Order of writes: remark, status "completed", notification request, resolve record, then the
     * local completed list and feed removal, and last the background image upload, flagged as the
     * resolver's.
     */
    private void resolveIssue() {
        hideKeyboard(remarkInput);

        if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {

            String remarkMessage = remarkInput.getText().toString().trim();

            getIssueFbHelper().updateIssueRemark(this, nugget.getKey(), remarkMessage);
            getIssueFbHelper().updateIssueStatus(this, nugget.getKey(), "completed", remarkMessage);
            getIssueFbHelper().raiseIssueNotificationRequest(this, nugget.getKey(), "completed");
            getIssueFbHelper().recordResolved(this, nugget, remarkMessage);
            Helper.addTaskToCompletedList(this, nugget);
            Helper.removeNuggetFromFeed(this, nugget);

            // The upload is started but not awaited; the screen finishes right after, before the
            // compressed bytes are ready.
            uploadImage(imageUri, nugget.getKey(), true, false);
        }

        // Runs even when the nugget key is missing or empty, so the screen closes whether or not
        // anything was written.
        showResolvedDialogAndFinish();
    }

    /**
     * Mirrors resolveIssue with status "reopened", the reopener upload flag and no local list
     * changes; here setResult and finish sit inside the key check, so with no key the screen stays
     * open.
     */
    private void reopenIssue() {
        hideKeyboard(remarkInput);

        if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {

            String remarkMessage = remarkInput.getText().toString().trim();

            getIssueFbHelper().updateIssueRemark(this, nugget.getKey(), remarkMessage);
            getIssueFbHelper().updateIssueStatus(this, nugget.getKey(), "reopened", remarkMessage);
            getIssueFbHelper().raiseIssueNotificationRequest(this, nugget.getKey(), "reopened");
            getIssueFbHelper().recordReopened(this, nugget, remarkMessage);

            uploadImage(imageUri, nugget.getKey(), false, true);

            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds a custom dialog with camera and gallery rows and the cancel row hidden; if building
     * it throws, the catch falls back to a plain list dialog from a string array, where item 0
     * opens the camera and item 1 the gallery.
     */
    private void showImagePickerDialog() {
        try {
            LinearLayout root;
            LinearLayout takephoto;
            LinearLayout photofromgallery;
            LinearLayout cancel;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View convertView = LayoutInflater.from(this).inflate(LayoutIds.dialog_image_picker, null);
            takephoto = convertView.findViewById(ViewIds.llTakePhoto);
            photofromgallery = convertView.findViewById(ViewIds.llPhotoFromGallery);
            cancel = convertView.findViewById(ViewIds.llCancel);
            root = convertView.findViewById(ViewIds.llRoot);
            cancel.setVisibility(View.GONE);
            root.setBackgroundResource(DrawableIds.rounded_dialog_bg_1);
            builder.setView(convertView);
            final AlertDialog dialog = builder.create();
            if (dialog != null && dialog.getWindow() != null) {
                // Cancelable, so tapping outside or pressing back dismisses the dialog without
                // choosing a source.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                takephoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pick image
                        requestImageSource(1);
                        dialog.dismiss();
                    }
                });

                photofromgallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pick image
                        requestImageSource(2);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setItems(getResources().getStringArray(ArrayIds.photo_picker_choices), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            //open camera
                            requestImageSource(1);
                            break;
                        case 1:
                            // open gallery
                            requestImageSource(2);
                            break;
                    }
                }
            });
            builder1.show();
        }
    }

    /**
     * Both camera and storage permission are required for either source. When one or both are
     * missing, a permission dialog built for just the missing ones is shown and nothing opens, so
     * the user has to choose again after granting. For example, with camera granted and storage
     * denied, the storage-only builder and the storage message are used.
     */
    private void requestImageSource(int source) {
        PermissionDialogHelper permissionHelper = null;
        int permissionMessage;

        boolean cameraPermissionGranted = PermissionDialogHelper.checkCameraPermission(this);
        boolean storagePermissionGranted = PermissionDialogHelper.checkStoragePermission(this);

        if (!cameraPermissionGranted && !storagePermissionGranted) {

            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this);
            builder.withCamera(true);
            builder.withStorage(true);
            permissionHelper = builder.build();
            permissionMessage = StringResources.camera_storage_permission_message;

        } else if (!cameraPermissionGranted) {

            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this);
            builder.withCamera(true);
            permissionHelper = builder.build();
            permissionMessage = StringResources.camera_permission_message;

        } else if (!storagePermissionGranted) {

            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this);
            builder.withStorage(true);
            permissionHelper = builder.build();
            permissionMessage = StringResources.nugget_creation_storage_perm_message;

        } else {

            if (source == 1) {
                openCamera();
            } else {
                openGalleryPicker();
            }
            return;
        }
        // Every branch that does not return assigns permissionHelper and permissionMessage, so
        // both are set here.
        permissionHelper.showPermissionAlertDialog(this, getString(permissionMessage));
    }

    /**
     * The container is made visible before loading, so if the loader throws, the failure is only
     * printed and an empty image area stays shown.
     */
    private void showThumbnail(Uri imageUri) {
        imageContainer.setVisibility(View.VISIBLE);
        try {
            FrescoImageLoader.loadUri(imageUri, thumbnailView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera writes straight into the file created first, exposed through the app's
     * FileProvider authority (package name plus ".provider"). The result intent's data is not
     * read, so the path must be kept in cameraImageFile.
     */
    private void openCamera() {

        cameraImageFile = MediaFileUtils.createImageFile("Issue Progress");

        if (cameraImageFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", cameraImageFile));
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            showToast(StringResources.cannot_create_file);
        }
    }

    /**
     * Configures the media picker for images with a single selectable item and in-picker capture
     * enabled; its result arrives under PICKER_REQUEST_CODE and is read by handlePickedImages.
     */
    private void openGalleryPicker() {
        MediaPickerBuilder imagePicker = ImagePicker.from(this).choose(MediaPickerType.imageTypes(), true);
        imagePicker.countable(true);
        imagePicker.capture(true);
        imagePicker.showSingleMediaType(false);
        imagePicker.captureStrategy(new CaptureStrategy(true, "com.renrirel.knownuggets.service.provider"));
        imagePicker.maxSelectable(1);
        imagePicker.gridExpectedSize(getResources().getDimensionPixelSize(DimenIds.grid_expected_size));
        imagePicker.restrictOrientation(1);
        imagePicker.thumbnailScale(0.85f);
        imagePicker.originalEnable(false);
        imagePicker.maxOriginalSize(10);
        imagePicker.autoHideToolbarOnSingleTap(true);
        imagePicker.forResult(PICKER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so any earlier attachment and thumbnail stay as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICKER_REQUEST_CODE:
                    handlePickedImages(data);
                    break;

                case CAMERA_REQUEST_CODE:
                    openImageAnnotation();
                    break;

                case EDITED_IMAGE_RESPONSE_CODE:
                    handleEditedImageResult(data);
                    break;
            }
        }
    }

    /**
     * The "is_edited" extra picks the annotated file, and otherwise the original camera file. If
     * the chosen file field is null, Uri.fromFile throws, the catch clears imageUri, and the
     * attachment is dropped. A null intent only shows an error toast.
     */
    private void handleEditedImageResult(Intent data) {
        if (data != null) {
            boolean isEdited = data.getBooleanExtra("is_edited", false);
            try {
                if (isEdited) {
                    scanFile(editedImageFile);
                    showThumbnail(Uri.fromFile(editedImageFile));
                    imageUri = Uri.fromFile(editedImageFile);
                } else {
                    scanFile(cameraImageFile);
                    showThumbnail(Uri.fromFile(cameraImageFile));
                    imageUri = Uri.fromFile(cameraImageFile);
                }
            } catch (Exception e) {
                imageUri = null;
            }
        } else {
            showToast(StringResources.error_loading_image);
        }
    }

    /**
     * Only the first returned URI is used, which fits the picker's limit of one selection; an
     * empty or null list shows the error toast.
     */
    private void handlePickedImages(Intent data) {

        if (data != null) {
            List<Uri> mSelected = ImagePicker.obtainResult(data);
            if (mSelected != null && !mSelected.isEmpty() && mSelected.get(0) != null) {
                showThumbnail(mSelected.get(0));
                imageUri = mSelected.get(0);
            } else {
                showToast(StringResources.error_loading_image);
            }
        } else {
            showToast(StringResources.error_loading_image);
        }
    }

    /**
     * Resets both file fields as well as the URI, so a later camera or annotation result cannot
     * bring back the removed photo.
     */
    private void clearImageState() {
        imageContainer.setVisibility(View.GONE);
        cameraImageFile = null;
        editedImageFile = null;
        imageUri = null;
    }

    /**
     * Compression at quality 50 runs on a Bolts background thread, and the continuation runs on
     * the UI thread. There it wraps the single byte array in a list and passes the
     * resolver/reopener flags on to the helper.
     */
    private void uploadImage(Uri imageUri, String nuggetKey, boolean isResolver, boolean isReopener) {
        if (imageUri != null) {
            Callable<byte[]> callable = new Callable<byte[]>() {
                @Override
                public byte[] call() {
                    byte[] bytes = ImageUtils.getCompressedImageBytes(IssueCloseActivity.this, imageUri, 50);
                    return bytes;
                }
            };
            Continuation continuation = new Continuation<byte[], Object>() {

                @Override
                public Object then(Task<byte[]> task) {
                    // Checks run in order: cancellation, then a fault with its message, then null
                    // or zero-length bytes; only a non-empty result is uploaded.
                    if (task.isCancelled()) {
                        Logger.logError(TAG, "Task is cancelled");
                    } else if (task.isFaulted()) {
                        Logger.logError(TAG, "Task is faulted " + task.getError().getMessage());
                    } else if (task.getResult() != null && task.getResult().length > 0) {
                        ArrayList<byte[]> bytes = new ArrayList<>();
                        bytes.add(task.getResult());
                        getIssueFbHelper().uploadImages(IssueCloseActivity.this, nuggetKey, bytes, isResolver, isReopener);
                    } else {
                        Logger.logError(TAG, "Byte array is null or length is zero");
                    }
                    return null;
                }
            };
            Task.callInBackground(callable).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
        } else {
            Logger.logError(TAG, "Image uri is null");
        }
    }

    /**
     * The camera and annotation screens run as separate activities, so this one may be recreated
     * meanwhile; saving the file fields lets onActivityResult still find the photo paths
     * afterwards.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("imageUri", imageUri);
        outState.putSerializable("editedImageFile", editedImageFile);
        outState.putSerializable("cameraImageFile", cameraImageFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The thumbnail is restored only when an attachment existed; the file fields are restored
        // without any view change.
        imageUri = savedInstanceState.getParcelable("imageUri");
        if (imageUri != null) {
            showThumbnail(imageUri);
        }
        editedImageFile = (File) savedInstanceState.getSerializable("editedImageFile");
        cameraImageFile = (File) savedInstanceState.getSerializable("cameraImageFile");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the helper is harmless for later calls, since getIssueFbHelper creates a new
        // one on demand.
        issueFbHelper = null;
        try {
            // Zero animation resources turn off the transition animation for this screen's exit.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            // ignore it!
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Created lazily so every submit and upload path shares one helper instance until onDestroy
     * clears it.
     */
    private IssueFbHelper getIssueFbHelper() {
        if (this.issueFbHelper == null) {
            this.issueFbHelper = new IssueFbHelper();
        }
        return this.issueFbHelper;
    }

    /**
     * Asks the media scanner to index the file so it appears in the device gallery; a null file is
     * only logged.
     */
    private void scanFile(File imageFile) {
        if (imageFile != null) {
            String[] paths = {imageFile.getAbsolutePath()};
            MediaScannerConnection.scanFile(this, paths, null, null);
        } else {
            Logger.logError(TAG, "scanFile() failed because file is null");
        }
    }

    /**
     * Alpha 0.4 gives the visual cue, while clickable and enabled both set to false stop taps from
     * reaching onClick.
     */
    private void disableView(View view) {
        view.setAlpha(0.4f);
        view.setClickable(false);
        view.setEnabled(false);
    }

    private void enableView(View view) {
        view.setAlpha(1.0f);
        view.setClickable(true);
        view.setEnabled(true);
    }

    /**
     * The feedback uses the "toast" style with an empty OK callback, and the result is set and the
     * screen finished at once without waiting for that feedback.
     */
    private void showResolvedDialogAndFinish() {
        GamificationUtils.showGamificationFeedback(this, nugget, "toast", getString(StringResources.gam_issue_resolve), "resolved", new GamificationUtils.OkCallback() {
            @Override
            public void onOkClicked() {

            }
        });
        setResult(RESULT_OK);
        finish();
    }

}
