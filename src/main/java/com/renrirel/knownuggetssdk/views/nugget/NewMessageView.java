package com.renrirel.knownuggetssdk.views.nugget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.ConfigIds;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DimenRes;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.customViews.AudioPlayerView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.feed.MediaAdapter;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerBuilder;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerType;
import com.renrirel.knownuggetssdk.mediapicker.internal.entity.CaptureStrategy;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.nugget.data.NewMessageViewHelper;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.widget.SdkBottomSheetDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A class representing the view to create new nugget.
 * This class handles the entire process of nugget creation.
 */
public class NewMessageView extends RelativeLayout implements View.OnClickListener,
        MediaAdapter.MediaListener,
        Serializable {
    /**
     * A constant representing path to temp video file recorded from Camera
     */
    public static final String VIDEO_TEMP_PATH =
            Environment.getExternalStorageDirectory().getPath()
                    + File.separator
                    + "VID_TEMP.mp4";
    /**
     * Request codes for startActivityForResult and the media picker. onActivityResult dispatches
     * on them, so each value must stay distinct.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_CODE_IMAGE_PICKER = 23;
    private static final int REQUEST_CODE_VIDEO_PICKER = 24;
    private static final int REQUEST_CODE_CAPTURE_VIDEO_PICKER = 25;
    private static final int REQUEST_CODE_IMAGE_RESULT = 115;
    /**
     * A constant representing the max count of images that can be attached for a nugget
     */
    private static final int MAX_ATTACHMENT_COUNT = 10;
    private EditText descriptionEdit;
    private EditText titleEdit;
    private EditText tagsEdit;
    private ImageView videoButton;
    private ImageView imageButton;
    private ImageView audioButton;
    /**
     * Package-private so NuggetCreatedAlertCallback can call onNewMessageCreated on it. init sets it from
     * the host activity.
     */
    NewMessageListener listener;
    private Toolbar toolbar;
    private TextView sendButton;
    private AudioPlayerView audioPlayer;
    private VideoView videoView;
    private File cameraFile;
    private File editedFile;
    private RecyclerView mediaList;
    /**
     * Attachments keyed by Uri path, so the same path is stored once. It holds either images or a
     * single video, never both. It is saved and restored with the instance state.
     */
    private HashMap<String, Media> mediaMap = new HashMap<>();
    private RelativeLayout attachmentsLayout;
    private TextView removeAllButton;
    private FrameLayout videoPlayerLayout;
    private TextView progressText;
    private FrameLayout progressLayout;
    /**
     * Stays empty until a create call yields a key. The listener is only notified when it is
     * non-empty.
     */
    String nuggetKey = "";
    /**
     * Takes one of "text-only", "audio-only", "image-text" or "video-only". The mode setters
     * change it, onSubmitClicked switches on it, and showCreatedDialog sends it as the Nugget
     * type.
     */
    private String nuggetType = "text-only";
    private TextView audioLabel;
    private TextView imageLabel;
    private TextView videoLabel;
    private NewMessageViewHelper messageHelper;
    private List<String> tags;
    private PopupWindow popupWindow;
    /**
     * True after a camera recording, so the upload reads VIDEO_TEMP_PATH. False after a gallery
     * pick, so the upload reads videoUri.
     */
    private boolean isVideoRecorded;
    /**
     * lastSubmitTime and lastClickTime hold SystemClock.elapsedRealtime milliseconds for the 1000
     * ms double-tap guards. That clock is unaffected by wall-clock changes.
     */
    private long lastSubmitTime = 0;
    private Uri videoUri;
    private MediaAdapter mediaAdapter;
    /**
     * Starts at 10. addMedia decrements it for each new image, removal increments it, and
     * remove-all resets it. It is passed to the picker as the maximum selection.
     */
    private int remainingImageSlots = MAX_ATTACHMENT_COUNT;
    private boolean hasChanges;
    private long lastClickTime = 0;

    /**
     * Default constructor that allows us to use this in xml.
     *
     * @param context interface to global information about an application environment
     */
    public NewMessageView(Context context) {
        // Every constructor runs init, which throws unless the context is an AppCompatActivity
        // that implements NewMessageListener.
        super(context);
        init(context, null);
    }

    /**
     * Default constructor that allows us to use this in xml.
     *
     * @param context interface to global information about an application environment
     * @param attrs   attributes of the XML tag that is inflating the view.
     */
    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Default constructor that allows us to use this in xml.
     *
     * @param context  interface to global information about an application environment
     * @param attrs    attributes of the XML tag that is inflating the view.
     * @param defStyle style resource applied to this widget
     */
    public NewMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * This method shows the audioplayer view
     */
    private void showAudioPlayer() {
        audioPlayer.setVisibility(VISIBLE);
    }

    /**
     * This method hides the audioplayer view
     */
    private void hideAudioPlayer() {
        audioPlayer.setVisibility(GONE);
    }

    /**
     * This method shows the nugget creation images option. Presents dialog with
     * options of taking pictures from Camera and/or picking one or more
     * images from gallery.
     */
    private void showImagePicker() {
        // A null map, which a restore can produce, is treated like a full one, so no picker is
        // offered.
        if (mediaMap == null || mediaMap.size() >= MAX_ATTACHMENT_COUNT) {
            showToast(getContext().getString(StringResources.can_select_10_images));
        } else {
            try {
                // The bottom sheet is tried first. Any exception while building it falls back to a
                // plain AlertDialog list offering the same two choices.
                final SdkBottomSheetDialog bottomSheetDialog = new SdkBottomSheetDialog(getAppCompactActivity(), StyleRes.BottomSheetDialogTheme);
                View sheetView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_image_picker, null);
                LinearLayout takePhoto = sheetView.findViewById(ViewIds.llTakePhoto);
                LinearLayout photoFromGallery = sheetView.findViewById(ViewIds.llPhotoFromGallery);
                LinearLayout btnCancel = sheetView.findViewById(ViewIds.llCancel);
                takePhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Source 1 means camera and 2 means gallery, as requestImageSource
                        // expects.
                        requestImageSource(1);
                        bottomSheetDialog.dismiss();
                    }
                });
                photoFromGallery.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestImageSource(2);
                        bottomSheetDialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getAppCompactActivity());
                alertBuilder.setItems(getContext().getResources().getStringArray(ConfigIds.photo_picker_choices),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 maps to camera and index 1 to gallery. The entries of
                                // photo_picker_choices must stay in that order.
                                switch (which) {
                                    case 0:
                                        requestImageSource(1);
                                        break;
                                    case 1:
                                        requestImageSource(2);
                                        break;
                                }
                            }
                        });
                alertBuilder.show();
            }
        }
    }

    /**
     * This method invokes camera to capture the image.
     */
    private void captureImage() {
        // The field keeps the File so onCameraResult, the annotation step and uploadImages can use
        // it after the camera returns. It is also saved in onSaveInstanceState.
        cameraFile = MediaFileUtils.createImageFile("New Message");
        if (cameraFile != null) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name plus ".provider". FileProvider.getUriForFile
            // throws IllegalArgumentException unless a provider with that authority covers the
            // file.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider
                    .getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile));
            getAppCompactActivity().startActivityForResult(captureIntent, REQUEST_CAMERA);
        } else {
            showToast(StringResources.cannot_create_file);
        }
    }

    /**
     * It opens media picker to pick images.
     * You can select up to the remaining number of image slots.
     */
    private void openImageGallery() {
        // Zero means ten images are already attached, and the picker is never opened with a zero
        // limit.
        if (remainingImageSlots == 0) {
            showToast(getContext().getString(StringResources.can_select_10_images));
        } else {
            launchPicker(remainingImageSlots);
        }
    }

    /**
     * This method pauses the Video Player
     */
    private void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * This method pauses the audio player
     */
    private void pauseAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * It shows video picker options like camera and gallery
     */
    private void showVideoPicker() {
        // Pausing first stops the preview from playing on behind the picker.
        pauseVideo();
        // If both permissions are missing, one combined dialog asks for both. Otherwise only the
        // missing one is asked for. The sheet opens only when camera and storage are both granted.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) &&
                !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.incident_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.gallery_incident_permission_message));
        } else {
            try {
                final SdkBottomSheetDialog bottomSheetDialog = new SdkBottomSheetDialog(getAppCompactActivity(), StyleRes.BottomSheetDialogTheme);
                View sheetView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_video_picker, null);
                LinearLayout takeVideo = sheetView.findViewById(ViewIds.llTakeVideo);
                LinearLayout videoFromGallery = sheetView.findViewById(ViewIds.llVideoFromGallery);
                LinearLayout btnCancel = sheetView.findViewById(ViewIds.llCancel);
                takeVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordVideo();
                        bottomSheetDialog.dismiss();
                    }
                });
                videoFromGallery.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVideoGallery();
                        bottomSheetDialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getAppCompactActivity());
                alertBuilder.setItems(getContext().getResources().getStringArray(ConfigIds.video_picker_choices),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 records with the camera and index 1 opens the gallery.
                                // This must match the order of video_picker_choices.
                                switch (which) {
                                    case 0:
                                        recordVideo();
                                        break;
                                    case 1:
                                        openVideoGallery();
                                        break;
                                }
                            }
                        });
                alertBuilder.show();
            }
        }
    }

    /**
     * It launches media picker for picking one video file.
     */
    private void openVideoGallery() {
        // Only one video is selectable, because a video nugget previews and uploads a single file.
        MediaPickerBuilder mediaPickerBuilder = ImagePicker.from(getAppCompactActivity())
                .choose(MediaPickerType.videoTypes(), true);
        mediaPickerBuilder.countable(true);
        mediaPickerBuilder.capture(true);
        mediaPickerBuilder.showSingleMediaType(false);
        // In-picker capture uses this fixed authority, not the package-based one used by
        // captureImage and recordVideo.
        mediaPickerBuilder.captureStrategy(new CaptureStrategy(true,
                "com.renrirel.knownuggets.service.provider"));
        mediaPickerBuilder.maxSelectable(1);
        mediaPickerBuilder.gridExpectedSize(getResources().getDimensionPixelSize(DimenRes.grid_expected_size));
        mediaPickerBuilder.restrictOrientation(1);
        mediaPickerBuilder.thumbnailScale(0.85f);
        mediaPickerBuilder.originalEnable(false);
        mediaPickerBuilder.maxOriginalSize(10);
        mediaPickerBuilder.autoHideToolbarOnSingleTap(true);
        mediaPickerBuilder.forResult(REQUEST_CODE_VIDEO_PICKER);
    }

    /**
     * This method loads all the selected media to the RecyclerView for preview.
     */
    private void refreshMediaList() {
        // An empty map changes nothing here. Callers that empty the map hide the layout
        // themselves.
        if (mediaMap != null && !mediaMap.isEmpty()) {
            attachmentsLayout.setVisibility(VISIBLE);
            removeAllButton.setText(StringResources.remove_all);
            mediaList.setVisibility(VISIBLE);
            videoPlayerLayout.setVisibility(GONE);
            // The adapter is built once, on the first attachment. Later calls swap in a fresh item
            // list and redraw every row.
            if (mediaAdapter == null) {
                mediaAdapter = new MediaAdapter();
                mediaAdapter.setListener(this);
                mediaAdapter.setGridMode(true);
                mediaAdapter.setShowRemoveOption(true);
                // Items follow HashMap iteration order, not the order they were added.
                mediaAdapter.setItems(new ArrayList<>(mediaMap.values()));
                mediaList.setAdapter(mediaAdapter);
            } else {
                mediaAdapter.setItems(new ArrayList<>(mediaMap.values()));
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This method asks for confirmation if the user really wants to remove all media attachments
     */
    private void confirmRemoveAll() {
        // The cast assumes the context is an Activity. Any exception, including a failed cast, is
        // swallowed and no dialog is shown.
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(getContext(),
                        StringResources.yes,
                        StringResources.no,
                        StringResources.remove,
                        StringResources.remove_attachment_msg,
                        true,
                        true,
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {
                                // Clearing stops the video, restores all ten image slots and
                                // re-enables every mode, which returns the type to "text-only".
                                if (mediaMap != null) {
                                    mediaMap.clear();
                                    attachmentsLayout.setVisibility(GONE);
                                    mediaList.setVisibility(GONE);
                                    videoPlayerLayout.setVisibility(GONE);
                                    if (videoView != null) {
                                        videoView.setMediaController(null);
                                        videoView.stopPlayback();
                                    }
                                    resetModeButtons();
                                    remainingImageSlots = MAX_ATTACHMENT_COUNT;
                                }
                                hasChanges = false;
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        }
                );
            }
        } catch (Exception e) {

        }
    }

    /**
     * This method returns the File size from Uri.
     *
     * @param uri the uri of the file for which the size is required
     * @return long size of the file
     */
    private long getUriFileSize(Uri uri) {
        // Returns 0 for a null Uri, for a path that cannot be resolved, or on any exception.
        // File.length also gives 0 for a missing file.
        if (uri != null) {
            try {
                String filePath = MediaFileUtils.getFilePathFromUri(getContext(), uri);
                if (filePath != null && !filePath.isEmpty()) {
                    File file = new File(filePath);
                    return file.length();
                }
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * This method shows the attached or recorded videos in the VideoPlayer
     */
    private void showVideoPreview() {
        // Shows the first entry. Both video handlers clear the map before adding, so it holds only
        // the one video.
        if (mediaMap != null && !mediaMap.isEmpty()) {
            setVideoMode();
            attachmentsLayout.setVisibility(VISIBLE);
            removeAllButton.setText(StringResources.remove);
            mediaList.setVisibility(GONE);
            videoPlayerLayout.setVisibility(VISIBLE);
            // Stops any earlier clip before a new URI is loaded into the same player.
            if (videoView != null) {
                videoView.stopPlayback();
            }
            MediaController vidControl = new MediaController(getContext());
            videoView.setMediaController(vidControl);
            vidControl.setMediaPlayer(videoView);
            vidControl.show();
            // Setting the URI starts preparation, and the onPrepared listener from
            // setupVideoListeners then puts a paused frame on screen.
            videoView.setVideoURI(new ArrayList<>(mediaMap.values()).get(0).getUri());
            videoView.requestFocus();
        }
    }

    /**
     * This method launches media picker or camera to retrieve Images
     *
     * @param source an int representing the picture source. 1 - camera, 2 - gallery
     */
    private void requestImageSource(final int source) {
        // This is the same permission ladder as the video picker. Camera and storage are both
        // required even when the gallery is the chosen source.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) &&
                !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.nugget_creation_storage_perm_message));
        } else {
            if (source == 1) {
                captureImage();
            } else {
                openImageGallery();
            }
        }
    }

    /**
     * This method shows an alert dialog; confirming it enables the send button again.
     *
     * @param titleResId   The title resource id
     * @param messageResId The message resource id
     */
    private void showRetryDialog(int titleResId, int messageResId) {
        // The OK button calls enableSendButton and the cancel callback does nothing. The Activity
        // cast failing or any other exception means no dialog.
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResConfirmDialog(getContext(),
                        titleResId,
                        messageResId,
                        false,
                        false,
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {
                                enableSendButton();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        }
                );
            }
        } catch (Exception e) {
        }
    }

    /**
     * This method shows the upload status as popup
     *
     * @param titleResId   The title resource id
     * @param messageResId The message resource id
     * @param success      a boolean value indicating whether upload was successful
     */
    private void showUploadStatusPopup(int titleResId, int messageResId, boolean success) {
        // Each call replaces popupWindow. Only the newest popup is dismissed by the timeout
        // handler and by onDestroy.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            if (layoutInflater != null) {
                View layout = layoutInflater.inflate(LayoutIds.issue_media_upload_popup, null);
                TextView popupTitle;
                TextView popupMessage;
                if (success) {
                    layout.findViewById(ViewIds.rlRoot)
                            .setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.kncolorPrimaryDark));
                } else {
                    layout.findViewById(ViewIds.rlRoot)
                            .setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.red));
                }
                popupTitle = layout.findViewById(ViewIds.tvPopupTitle);
                popupMessage = layout.findViewById(ViewIds.tvPopupMessage);
                popupTitle.setText(titleResId);
                popupMessage.setText(messageResId);
                // The popup neither takes focus nor closes on outside touches, so it stays until
                // the 5 second timeout or onDestroy.
                popupWindow = new PopupWindow(layout,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
                popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(this, Gravity.TOP, 0, 0);
                // Closing the popupWindow on Delay
                Handler handler = new PopupWindowTimeOutHandler(this);
                // 5000 ms, so the popup closes about 5 seconds after it is shown.
                handler.sendMessageDelayed(new Message(), 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is invoked when an Image is captured from Camera.
     * It launches the Image Annotation view to allows drawing on Image and captions.
     *
     * @param resultCode An int representing the result code from Camera
     * @param data       Intent containing the result
     */
    private void onCameraResult(int resultCode, Intent data) {
        // A cancelled capture changes nothing, so mode and attachments stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (cameraFile != null) {
                // The capture is scanned so it shows in the gallery without a device restart.
                scanMediaFile(cameraFile);
                // Image mode is locked in before annotation, so audio and video stay disabled
                // while the editor is open.
                setImageMode();
                Intent editIntent = new Intent(getContext(), ImageAnnotationActivity.class);
                final String fullPath = Uri.fromFile(cameraFile).getPath();
                editIntent.putExtra("image_path", fullPath);
                // editedFile is where the annotation screen may write its output. onImageAnnotated
                // uses it only when "is_edited" is true and otherwise falls back to cameraFile.
                editedFile = MediaFileUtils.createEditedImageFile("New Message");
                editIntent.putExtra("edited_image_path",
                        Uri.fromFile(editedFile).getPath());
                getAppCompactActivity().startActivityForResult(editIntent,
                        REQUEST_CODE_IMAGE_RESULT);

            }
        }
    }

    /**
     * This methods handles the initialization of the UI elements.
     *
     * @param context interface to global information about an application environment
     * @param attrs   attributes of the XML tag that is inflating the view.
     */
    private void init(Context context, AttributeSet attrs) {
        // Fails at construction, not later, when the host cannot receive onNewMessageCreated.
        if (!(getAppCompactActivity() instanceof NewMessageListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement NewMessageListener");
        }
        listener = (NewMessageListener) getAppCompactActivity();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            // attachToRoot is true, so the inflated children go into this RelativeLayout and the
            // returned view is this view itself.
            View view = inflater.inflate(LayoutIds.view_new_message, this, true);
            if (view != null) {
                // bindViews must come first, because every later setup step dereferences the bound
                // fields.
                bindViews(view);
                setClickListeners();
                setupToolbar();
                setupMediaList();
                setupVideoListeners();
                tags = new ArrayList<>();
            }
        }
    }

    /**
     * This method handles the result from MediaPicker
     *
     * @param data The result Intent containing the data
     * @param type The type of file - Images/Videos
     */
    private void handlePickerResult(Intent data, String type) {
        if (data != null) {
            setImageMode();
            // "is_camera" marks a photo taken inside the picker. Only its first path goes through
            // annotation, just like a direct camera capture.
            boolean isFromCamera = data.getBooleanExtra("is_camera", false);
            if (isFromCamera) {
                List<String> paths = ImagePicker.getCapturedPaths(data);
                if (paths != null && !paths.isEmpty()) {
                    Intent editIntent = new Intent(getContext(), ImageAnnotationActivity.class);
                    editIntent.putExtra("image_path", paths.get(0));
                    // Setting cameraFile to the captured path lets onImageAnnotated fall back to
                    // it when nothing was edited.
                    cameraFile = new File(paths.get(0));
                    editedFile = MediaFileUtils.createEditedImageFile("New Message");
                    editIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
                    getAppCompactActivity().startActivityForResult(editIntent, REQUEST_CODE_IMAGE_RESULT);
                }
            } else {
                // Gallery picks go to addPickedMedia, which only acts for the "image" type.
                addPickedMedia(data, type);
            }
        }
    }

    /**
     * This method initializes the View components by finding views using their id.
     *
     * @param view The inflated view
     */
    private void bindViews(View view) {
        toolbar = view.findViewById(ViewIds.toolbar);
        sendButton = view.findViewById(ViewIds.tvSend);
        progressText = view.findViewById(ViewIds.progress_font_textview);
        descriptionEdit = view.findViewById(ViewIds.etDescription);
        titleEdit = view.findViewById(ViewIds.etTitle);
        tagsEdit = view.findViewById(ViewIds.etTags);
        audioButton = view.findViewById(ViewIds.ivAudio);
        imageButton = view.findViewById(ViewIds.ivImage);
        videoButton = view.findViewById(ViewIds.ivVideo);
        audioPlayer = view.findViewById(ViewIds.llAudio);
        mediaList = view.findViewById(ViewIds.rvMediaList);
        attachmentsLayout = view.findViewById(ViewIds.rlAttachments);
        removeAllButton = view.findViewById(ViewIds.tvRemoveAll);
        audioLabel = view.findViewById(ViewIds.tvAudio);
        imageLabel = view.findViewById(ViewIds.tvImage);
        videoLabel = view.findViewById(ViewIds.tvVideo);
        videoPlayerLayout = view.findViewById(ViewIds.flVideoPlayer);
        progressLayout = view.findViewById(ViewIds.flProgress);
        videoView = view.findViewById(ViewIds.videoView);
        // While the description has focus, the parent is told not to intercept touches so the
        // field can scroll its own text. ACTION_SCROLL hands interception back.
        descriptionEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (descriptionEdit.hasFocus()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch ((motionEvent.getAction() & MotionEvent.ACTION_MASK)) {
                        case MotionEvent.ACTION_SCROLL:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                // Returning false lets the EditText still handle the touch itself, keeping cursor
                // and selection working.
                return false;
            }
        });
    }

    /**
     * This method uploads the recorded audio.
     * Also it updates the created Nugget with the audio.
     *
     * @param task The completed task to retrieve the nugget id from
     */
    private void uploadAudioFile(Task<String> task) {
        String message = null;
        // Each failed check records a reason. All failures reach the single log and toast at the
        // end, while success returns early.
        if (task.getResult() != null) {
            nuggetKey = task.getResult();
            if (nuggetKey != null && !nuggetKey.isEmpty()) {
                // OUTPUT_PATH is the static recording path of AudioRecordDialog.
                // confirmDeleteRecording deletes that file, so it must still exist at submit time.
                if (!AudioRecordDialog.OUTPUT_PATH.isEmpty()) {
                    File file = new File(AudioRecordDialog.OUTPUT_PATH);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        if (uri != null) {
                            getNewMessageViewHelper().uploadAudio(getContext(),
                                    nuggetKey,
                                    uri,
                                    AppUtils.getMediaDurationSeconds(file.getAbsolutePath()),
                                    file.length());
                            showUploadingPopup();
                            onNuggetCreated();
                            return;
                        } else {
                            message = "audio uri is null";
                        }
                    } else {
                        message = "audio file does not exists";
                    }
                } else {
                    message = "audio file path empty";
                }
            } else {
                message = "nugget id is null or empty";
            }
        } else {
            message = "task.getResult() is null";
        }
        Logger.logError("NewMessageView", message);
        showToast(StringResources.couldnot_upload_audio);
    }

    /**
     * This method starts media scanning on file so that it
     * shows up in gallery without restarting the devices.
     *
     * @param file The file to scan
     */
    private void scanMediaFile(File file) {
        if (file != null) {
            // A null MIME array lets the scanner infer the type from the file extension. The null
            // callback means nothing waits for the scan.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null,
                    null);
        } else {
            Logger.logError("NewMessageView", "scanFile() failed because file is null");
        }
    }

    /**
     * This method shows a toast with given message.
     *
     * @param message The message to show
     */
    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method adds the media to the hashmap.
     *
     * @param files     The list of files to add
     * @param mediaType The type of files to add - Images/Videos
     */
    private void addMedia(List<Uri> files, String mediaType) {
        // Entries are keyed by uri.getPath(), and only "image" entries use up slots. Example:
        // three picked images where two share a path give two entries, so slots go from 10 to 8.
        for (Uri uri : files) {
            Media media = new Media();
            media.setUri(uri);
            media.setMediaType(mediaType);
            // The Media object is built before the duplicate check and is simply dropped for a
            // repeated path.
            if (!mediaMap.containsKey(uri.getPath())) {
                mediaMap.put(uri.getPath(), media);
                if (mediaType.equalsIgnoreCase("image")) {
                    remainingImageSlots--;
                }
            }
        }
    }

    /**
     * This method asks for confirmation from the user that if she really wants to delete the recording.
     */
    private void confirmDeleteRecording() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(getContext(),
                        StringResources.yes,
                        StringResources.no,
                        StringResources.delete_recording,
                        StringResources.delete_recording_msg,
                        true,
                        true,
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {
                                // Deletes the shared recording file and returns every mode to
                                // enabled, so a new recording or other media can be chosen.
                                MediaFileUtils.deleteFileAtPath(AudioRecordDialog.OUTPUT_PATH);
                                hideAudioPlayer();
                                resetModeButtons();
                                hasChanges = false;
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        }
                );
            }
        } catch (Exception e) {

        }
    }

    /**
     * This method launches the image picker for users to pick media files.
     *
     * @param maxCount The maximum number of media file user can select
     */
    private void launchPicker(int maxCount) {
        pauseVideo();
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) &&
                !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.incident_camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.gallery_incident_permission_message));
        } else {
            MediaPickerBuilder mediaPickerBuilder = ImagePicker.from(getAppCompactActivity())
                    .choose(MediaPickerType.imageTypes(), true);
            mediaPickerBuilder.countable(true);
            mediaPickerBuilder.capture(true);
            mediaPickerBuilder.showSingleMediaType(false);
            mediaPickerBuilder.captureStrategy(new CaptureStrategy(true,
                    "com.renrirel.knownuggets.service.provider"));
            // maxCount is remainingImageSlots, so the picker cannot push the total past ten.
            // Example: 7 attached leaves a limit of 3.
            mediaPickerBuilder.maxSelectable(maxCount);
            mediaPickerBuilder.gridExpectedSize(getResources().getDimensionPixelSize(DimenRes.grid_expected_size));
            mediaPickerBuilder.restrictOrientation(1);
            mediaPickerBuilder.thumbnailScale(0.85f);
            mediaPickerBuilder.originalEnable(false);
            mediaPickerBuilder.maxOriginalSize(10);
            mediaPickerBuilder.autoHideToolbarOnSingleTap(true);
            mediaPickerBuilder.forResult(REQUEST_CODE_IMAGE_PICKER);
        }
    }

    /**
     * This method is invoked after the image is annotated with/without changes.
     * Based on the result we set the image from the annotation result.
     *
     * @param resultCode The int representing the result
     * @param data       The intent containing the result
     */
    private void onImageAnnotated(int resultCode, Intent data) {
        File file;
        // An OK result with "is_edited" adds editedFile. An OK result without data adds nothing.
        // Any other result adds the original cameraFile unedited.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            boolean isEdited = data.getBooleanExtra("is_edited",
                    false);
            if (isEdited) {
                file = editedFile;
            } else {
                file = cameraFile;
            }
        } else {
            file = cameraFile;
        }
        setImageFromAnnotationResult(file);
    }

    /**
     * This method handles result from Image Picker.
     * It adds the picked images to the HashMap for preview
     *
     * @param data      The intent containing the result
     * @param mediaType The type of media, Images/Videos
     */
    private void addPickedMedia(Intent data, String mediaType) {
        List<Uri> files = ImagePicker.obtainResult(data);
        if (mediaType.equalsIgnoreCase("image")) {
            // The whole pick is rejected if the combined count exceeds 11, and nothing from it is
            // added. Example: 8 attached plus 4 picked is 12, so the pick is dropped.
            if ((mediaMap.size() + files.size()) > 11) {
                showToast(getContext().getString(StringResources.can_select_10_images));
            } else {
                addMedia(files, mediaType);
                refreshMediaList();
            }
        }
    }

    /**
     * This method uploads the selected video
     * and updates the created nugget with it.
     *
     * @param task The completed task containing the nugget Id
     */
    private void uploadVideoFile(Task<String> task) {
        String message = null;
        if (task.getResult() != null) {
            nuggetKey = task.getResult();
            if (nuggetKey != null && !nuggetKey.isEmpty()) {
                // The source depends on how the video arrived. A recording reads VIDEO_TEMP_PATH
                // and takes its size from File.length. A pick uses videoUri, whose size comes from
                // getUriFileSize and is 0 if it cannot be resolved.
                if (isVideoRecorded) {
                    File file = new File(VIDEO_TEMP_PATH);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        if (uri != null) {
                            getNewMessageViewHelper().uploadVideo(getContext(),
                                    nuggetKey,
                                    uri,
                                    videoView.getDuration(),
                                    file.length());
                            showUploadingPopup();
                            onNuggetCreated();
                        } else {
                            message = "video uri is null";
                            Logger.logError("NewMessageView", message);
                            showToast(StringResources.couldnot_upload_video);
                        }
                    } else {
                        message = "video file does not exists";
                        Logger.logError("NewMessageView", message);
                        showToast(StringResources.couldnot_upload_video);
                    }
                } else {
                    if (videoUri != null) {
                        getNewMessageViewHelper().uploadVideo(getContext(),
                                nuggetKey,
                                videoUri,
                                videoView.getDuration(),
                                getUriFileSize(videoUri));
                        showUploadingPopup();
                        onNuggetCreated();
                    } else {
                        message = "video uri is null";
                        Logger.logError("NewMessageView", message);
                        showToast(StringResources.couldnot_upload_video);
                    }
                }
            } else {
                message = "nugget id is null or empty";
                Logger.logError("NewMessageView", message);
                showToast(StringResources.couldnot_upload_video);
            }
        } else {
            message = "task.getResult() is null";
            Logger.logError("NewMessageView", message);
            showToast(StringResources.couldnot_upload_video);
        }
    }

    /**
     * This method enables send button.
     */
    private void enableSendButton() {
        // Enabled, clickable and visibility are toggled together. The disabled state hides the
        // button entirely rather than greying it.
        sendButton.setEnabled(true);
        sendButton.setClickable(true);
        sendButton.setVisibility(VISIBLE);
    }

    /**
     * This method shows toast for given Resource Id for Strings.
     *
     * @param messageResId The resource id of the string to show
     */
    private void showToast(int messageResId) {
        Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method is called when Video is picked from Mediapicker.
     * It keeps the picked files in hashmap to preview
     *
     * @param resultCode The int representing the result code
     * @param data       The intent containing the result data
     */
    private void onVideoPicked(int resultCode, Intent data) {
        // A cancelled pick leaves the current preview untouched. An OK result with no Uris shows
        // an error toast instead.
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> files = ImagePicker.obtainResult(data);
            if (files != null && !files.isEmpty()) {
                // videoUri is kept for uploadVideoFile. The map is cleared so this video replaces
                // any earlier one.
                videoUri = files.get(0);
                mediaMap.clear();
                addMedia(files, "video");
                showVideoPreview();
            } else {
                showToast(StringResources.error_loading_video);
            }
        }
    }

    /**
     * This method uploads the selected Images
     * and adds them to the created nugget.
     *
     * @param task The task containing the nugget id
     */
    private void uploadImages(Task<String> task) {
        String message = null;
        if (task.getResult() != null) {
            nuggetKey = task.getResult();
            if (nuggetKey != null && !nuggetKey.isEmpty()) {
                // The map-derived image list is passed along with cameraFile and editedFile. Those
                // are null if no camera photo was taken in this instance.
                getNewMessageViewHelper().uploadImages(getContext(), nuggetKey,
                        getNewMessageViewHelper().buildImageDataList(getContext(), mediaMap),
                        cameraFile, editedFile);
                showUploadingPopup();
                onNuggetCreated();
            } else {
                message = "nugget id is null or empty";
                Logger.logError("NewMessageView", message);
                showToast(StringResources.couldnot_upload_image);
            }
        } else {
            message = "task.getResult() is null";
            Logger.logError("NewMessageView", message);
            showToast(StringResources.couldnot_upload_image);
        }
    }

    /**
     * It disables send button from being clicked.
     */
    private void disableSendButton() {
        sendButton.setEnabled(false);
        sendButton.setClickable(false);
        sendButton.setVisibility(GONE);
    }

    /**
     * This method shows the progress view
     *
     * @param message The progress message to show
     */
    private void showProgress(int message) {
        progressLayout.setVisibility(VISIBLE);
        progressText.setText(message);
    }

    /**
     * This method is invoked with resultCode when the video is recorded
     *
     * @param resultCode The int representing the result code
     * @param data       The data containing the result
     */
    private void onVideoRecorded(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // videoUri is taken from the same output Uri recordVideo passed to the camera. If it
            // is null, the result is ignored.
            videoUri = getOutputMediaFileUri();
            if (videoUri != null) {
                List<Uri> files = new ArrayList<>();
                files.add(videoUri);
                mediaMap.clear();
                addMedia(files, "video");
                showVideoPreview();
            }
        }
    }

    /**
     * This method sets the mode of Nugget creation to Audio.
     * It means user can now only add Audio
     */
    private void setAudioMode() {
        // The chosen option stays clickable at alpha 1 while the others drop to 0.3 and stop
        // taking clicks. Labels are toggled with their buttons because both route to onClick.
        audioButton.setEnabled(true);
        audioButton.setClickable(true);
        audioLabel.setClickable(true);
        audioButton.setAlpha(1f);
        audioLabel.setAlpha(1f);
        imageButton.setEnabled(false);
        imageButton.setClickable(false);
        imageLabel.setClickable(false);
        imageButton.setAlpha(0.3f);
        imageLabel.setAlpha(0.3f);
        videoButton.setEnabled(false);
        videoButton.setClickable(false);
        videoLabel.setClickable(false);
        videoButton.setAlpha(0.3f);
        videoLabel.setAlpha(0.3f);
        nuggetType = "audio-only";
    }

    /**
     * This method sets the mode of Nugget creation to Image.
     * It means user can now only add Images
     */
    private void setImageMode() {
        audioButton.setEnabled(false);
        audioButton.setClickable(false);
        audioLabel.setClickable(false);
        audioButton.setAlpha(0.3f);
        audioLabel.setAlpha(0.3f);
        imageButton.setEnabled(true);
        imageButton.setClickable(true);
        imageLabel.setClickable(true);
        imageButton.setAlpha(1f);
        imageLabel.setAlpha(1f);
        videoButton.setEnabled(false);
        videoButton.setClickable(false);
        videoLabel.setClickable(false);
        videoButton.setAlpha(0.3f);
        videoLabel.setAlpha(0.3f);
        nuggetType = "image-text";
    }

    /**
     * This method sets the mode of Nugget creation to Video.
     * It means user can now only add videos
     */
    private void setVideoMode() {
        audioButton.setEnabled(false);
        audioButton.setClickable(false);
        audioLabel.setClickable(false);
        audioButton.setAlpha(0.3f);
        audioLabel.setAlpha(0.3f);
        imageButton.setEnabled(false);
        imageButton.setClickable(false);
        imageLabel.setClickable(false);
        imageButton.setAlpha(0.3f);
        imageLabel.setAlpha(0.3f);
        videoButton.setEnabled(true);
        videoButton.setClickable(true);
        videoLabel.setClickable(true);
        videoButton.setAlpha(1f);
        videoLabel.setAlpha(1f);
        nuggetType = "video-only";
    }

    /**
     * This method returns the current activity
     *
     * @return the current activity
     */
    private AppCompatActivity getAppCompactActivity() {
        // Throws ClassCastException when the view's context is not the AppCompatActivity itself,
        // for example a wrapped themed context.
        return ((AppCompatActivity) getContext());
    }

    /**
     * This method returns the helper class for the View
     *
     * @return the helper class
     */
    private NewMessageViewHelper getNewMessageViewHelper() {
        // Created lazily on first use and reused for every later create and upload call.
        if (messageHelper == null) {
            messageHelper = new NewMessageViewHelper();
        }
        return messageHelper;
    }

    /**
     * This method check if entered nugget title is valid or not.
     * If it is not empty it returns the title else it generates one based on current timestamp.
     *
     * @return A string representing nugget title
     */
    private String getNuggetName() {
        String nuggetName = titleEdit.getText().toString();
        // The title is used untrimmed. Only an exactly empty title gets "New Message @ " followed
        // by the current time.
        return nuggetName.equals("") ? "New Message @ " + DateTimeUtils.getCurrentTime() : nuggetName;
    }

    /**
     * This method generates output file Uri for Video
     *
     * @return The generated Uri
     */
    private Uri getOutputMediaFileUri() {
        // Points at the same file as VIDEO_TEMP_PATH, which uploadVideoFile reads, so the two must
        // keep naming one location.
        return FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider",
                new File(Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "VID_TEMP.mp4"));
    }

    /**
     * This method separates the entered tags by commas and spaces and creates a list of tags
     */
    private void getTags() {
        String tags = tagsEdit.getText().toString().trim();
        // Comma and space are each delimiters, and repeated delimiters yield no empty tokens.
        // Example: "news, hr  team" gives news, hr and team. Tokens are appended to this.tags.
        StringTokenizer tokenizer = new StringTokenizer(tags, ", ");
        while (tokenizer.hasMoreTokens()) {
            this.tags.add(tokenizer.nextToken());
        }
    }

    /**
     * This method enables all the options to create different modes of Nugget.
     * E.g, it enables all the media options.
     */
    private void resetModeButtons() {
        audioButton.setEnabled(true);
        audioButton.setClickable(true);
        audioLabel.setClickable(true);
        audioButton.setAlpha(1f);
        audioLabel.setAlpha(1f);
        imageButton.setEnabled(true);
        imageButton.setClickable(true);
        imageLabel.setClickable(true);
        imageButton.setAlpha(1f);
        imageLabel.setAlpha(1f);
        videoButton.setEnabled(true);
        videoButton.setClickable(true);
        videoLabel.setClickable(true);
        videoButton.setAlpha(1f);
        videoLabel.setAlpha(1f);
        nuggetType = "text-only";
    }

    /**
     * This method shows the uploading popup depending on the network state
     */
    private void showUploadingPopup() {
        int titleResId;
        int messageResId;
        boolean success;
        // Network state only picks wording and colour: uploading in the primary colour when
        // connected, or red with an upload-later message when offline.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            titleResId = StringResources.uploading_normal;
            messageResId = StringResources.media_being_uploaded;
            success = true;
        } else {
            titleResId = StringResources.no_internet_connection;
            messageResId = StringResources.media_will_upload_when_internet_connected;
            success = false;
        }
        showUploadStatusPopup(titleResId, messageResId, success);
    }

    /**
     * This method hides the progress by hiding the progress view.
     */
    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    /**
     * This method validates the provided title.
     * If it is valid i.e., it is not empty, it returns true.
     * Else, it returns false and shows a dialog asking for title.
     *
     * @return A boolean value for title validation
     */
    private boolean validateTitle() {
        // The trimmed title must be non-empty. Otherwise the retry dialog is shown and submission
        // stops.
        if (titleEdit.getText().toString().trim().equals("") || titleEdit.getText().toString().trim().isEmpty()) {
            showRetryDialog(StringResources.ir_title_title, StringResources.nugget_title_message);
            return false;
        }
        return true;
    }

    /**
     * This method sets the click listeners.
     */
    private void setClickListeners() {
        sendButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        audioLabel.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        imageLabel.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        videoLabel.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);
    }

    /**
     * This method sets up the RecyclerView displaying media.
     */
    private void setupMediaList() {
        mediaList.setHasFixedSize(true);
        // Three-column grid. setHasFixedSize holds because item changes never resize the
        // RecyclerView itself.
        mediaList.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    /**
     * This method setups the VideoPlayer.
     */
    private void setupVideoListeners() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.pause();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Starting, seeking 10 ms in and pausing puts a frame on screen without autoplay.
                // The MediaController then resumes from there.
                mediaPlayer.start();
                mediaPlayer.seekTo(10);
                mediaPlayer.pause();
            }
        });
    }

    /**
     * This method sets up the toolbar of the activity
     */
    private void setupToolbar() {
        try {
            // The toolbar becomes the support action bar, and its navigation icon routes to
            // onBackPressed. Any exception, such as a theme that already supplies an action bar,
            // is swallowed.
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                // The keyboard starts hidden when the screen opens.
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {

        }
    }

    /**
     * This method hides the keyboard.
     */
    private void hideKeyboard() {
        if (getAppCompactActivity() != null) {
            Config.dismissKeyboard(getAppCompactActivity());
        }
    }

    /**
     * This method keeps track of the click on Send button
     * It creates the nugget and uploads its media.
     */
    private void onSubmitClicked() {
        // Playback is paused before sending so media does not keep playing under the progress
        // view.
        pauseAudio();
        pauseVideo();
        disableSendButton();
        // Taps within 1000 ms of the previous accepted submit return at once.
        if (SystemClock.elapsedRealtime() - lastSubmitTime < 1000) {
            return;
        }
        lastSubmitTime = SystemClock.elapsedRealtime();
        // A missing title brings the send button back right away. A valid title leaves it hidden
        // while the nugget is created.
        if (validateTitle()) {
            // check the type and upload media as needed
            switch (nuggetType) {
                case "text-only":
                    createTextNugget();
                    break;
                case "audio-only":
                    createAudioNugget();
                    break;
                case "image-text":
                    createImageNugget();
                    break;
                case "video-only":
                    createVideoNugget();
                    break;
            }
        } else {
            enableSendButton();
        }
    }

    /**
     * This method is invoked when a Text Only mode Nugget creation is clicked.
     * It creates the Nugget.
     */
    private void createTextNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(StringResources.create_nugget_loading_msg);
            getTags();
            // Tags are lower-cased with the default locale before sending, and the input order is
            // kept.
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < this.tags.size(); i++) {
                tags.add(this.tags.get(i).toLowerCase());
            }
            final String nuggetName = getNuggetName();
            // This nugget is created with type "text-only" and carries no media upload afterwards.
            getNewMessageViewHelper().createNuggetOffline(getContext(),
                    nuggetName,
                    descriptionEdit.getText().toString(),
                    "text-only", true, tags)
                    .continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) {
                            hideProgress();
                            // On failure a toast is shown and the send button comes back. On
                            // success nuggetKey is set first because onNuggetCreated and the
                            // listener read it.
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getContext().getString(StringResources.couldnot_create_nugget));
                                enableSendButton();
                            } else {
                                if (task.getResult() != null && !task.getResult().isEmpty()) {
                                    nuggetKey = task.getResult();
                                    onNuggetCreated();
                                }
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * This method is invoked when a Text with Audio mode Nugget creation is clicked.
     * It creates the Nugget and uploads the audio file.
     */
    private void createAudioNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(StringResources.create_nugget_loading_msg);
            getTags();
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < this.tags.size(); i++) {
                tags.add(this.tags.get(i).toLowerCase());
            }
            final String nuggetName = getNuggetName();
            // Like the other create methods, this one sends the description as typed.
            getNewMessageViewHelper()
                    .createNuggetOffline(getContext(),
                            nuggetName,
                            descriptionEdit.getText().toString(),
                            "audio-only",
                            true,
                            tags)
                    .continueWithTask(new Continuation<String, Task<byte[]>>() {
                        @Override
                        public Task<byte[]> then(final Task<String> task) {
                            // Progress is hidden before branching, so it clears on both failure
                            // and success.
                            hideProgress();
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getResources().getString(StringResources.couldnot_create_nugget));
                                enableSendButton();
                            } else {
                                uploadAudioFile(task);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * This method adds the annotated or captured image to the attachments.
     *
     * @param file The image file to add
     */
    private void setImageFromAnnotationResult(File file) {
        // file is either editedFile or cameraFile. It is scanned, wrapped as a file Uri, and faces
        // the same combined-count check against 11 as a gallery pick.
        scanMediaFile(file);
        List<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(file));
        if ((mediaMap.size() + files.size()) > 11) {
            showToast(getContext().getString(StringResources.can_select_10_images));
        } else {
            addMedia(files, "image");
            refreshMediaList();
        }
    }

    /**
     * This method is invoked when Text with Video mode Nugget creation is clicked.
     * It creates the Nugget and uploads the Video file.
     */
    private void createVideoNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(StringResources.create_nugget_loading_msg);
            getTags();
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < this.tags.size(); i++) {
                tags.add(this.tags.get(i).toLowerCase());
            }
            final String nuggetName = getNuggetName();
            getNewMessageViewHelper()
                    .createNuggetOffline(getContext(),
                            nuggetName,
                            descriptionEdit.getText().toString(),
                            "video-only",
                            true,
                            tags)
                    .continueWithTask(new Continuation<String, Task<byte[]>>() {
                        @Override
                        public Task<byte[]> then(Task<String> task) {
                            hideProgress();
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getResources().getString(StringResources.incident_time_out_message));
                                enableSendButton();
                            } else {
                                uploadVideoFile(task);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * This method is invoked when Text with image mode Nugget creation is clicked.
     * It creates the Nugget and uploads the Image/Images file.
     */
    private void createImageNugget() {
        if (getNewMessageViewHelper() != null) {
            showProgress(StringResources.create_nugget_loading_msg);
            getTags();
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < this.tags.size(); i++) {
                tags.add(this.tags.get(i).toLowerCase());
            }
            final String nuggetName = getNuggetName();
            getNewMessageViewHelper().createNuggetOffline(getContext(), nuggetName,
                    descriptionEdit.getText().toString(), "image-text", true, tags)
                    .continueWithTask(new Continuation<String, Task<ArrayList<byte[]>>>() {
                        @Override
                        public Task<ArrayList<byte[]>> then(Task<String> task) {
                            hideProgress();
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getResources().getString(StringResources.incident_time_out_message));
                                enableSendButton();
                            } else {
                                uploadImages(task);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * This method is invoked after the Nugget is created
     * and shows the creation dialog.
     */
    private void onNuggetCreated() {
        showCreatedDialog();
    }

    /**
     * This method shows the gamification feedback and the nugget creation dialog.
     * If the user confirms, the listener is notified; the view is closed either way.
     */
    private void showCreatedDialog() {
        try {
            // A local Nugget with the new key, the current type and classification "general" is
            // built only for the gamification feedback.
            Nugget savedNugget = new Nugget();
            savedNugget.setKey(nuggetKey);
            savedNugget.setClassificationType("general");
            savedNugget.setType(nuggetType);

            GamificationUtils.showGamificationFeedback(getContext(), savedNugget, "toast",
                    getContext().getString(StringResources.gam_content_create), "created",
                    new GamificationUtils.OkCallback() {
                        @Override
                        public void onOkClicked() {

                        }
                    });

            // Skipped while the activity is finishing. Both buttons close the activity, and only
            // Yes with a non-empty key notifies the listener.
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(getContext(),
                        StringResources.yes,
                        StringResources.no,
                        StringResources.nugget_create_alert_title,
                        StringResources.nugget_create_alert_message,
                        true,
                        false,
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {
                                if (listener != null && nuggetKey != null && !nuggetKey.isEmpty()) {
                                    listener.onNewMessageCreated(nuggetKey);
                                }
                                // closeView finishes the host activity, which ends this screen.
                                closeView();
                            }

                            @Override
                            public void onCancelClicked() {
                                closeView();
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * This method closes the current view
     */
    final void closeView() {
        if (getAppCompactActivity() != null) {
            getAppCompactActivity().finish();
        }
    }

    /**
     * This method is invoked when audio button is clicked.
     * It opens Audio recording dialog after checking permission
     */
    private void onAudioButtonClicked() {
        if (!PermissionDialogHelper.checkAudioPermission(getContext()) &&
                !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withAudio(true);
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.nugget_creation_audio_storage_perm_message));
        } else if (!PermissionDialogHelper.checkAudioPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withAudio(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.microphone_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            builder.build().showPermissionAlertDialog(getContext(),
                    getContext().getString(StringResources.storage_permission_message));
        } else {
            // A visible player means a recording exists. It is paused and replacing it needs
            // confirmation, because a new recording overwrites OUTPUT_PATH.
            if (audioPlayer.getVisibility() == VISIBLE) {
                pauseAudio();
                try {
                    if (!((Activity) getContext()).isFinishing()) {
                        DialogUtils.showResourceConfirmDialog(getContext(),
                                StringResources.yes,
                                StringResources.no,
                                StringResources.replace_recording,
                                StringResources.replace_recording_msg,
                                true,
                                false,
                                new DialogUtils.ConfirmDialogListener() {

                                    @Override
                                    public void onOkClicked() {
                                        startAudioRecording();
                                    }

                                    @Override
                                    public void onCancelClicked() {

                                    }
                                }
                        );
                    }
                } catch (Exception e) {

                }
            } else {
                startAudioRecording();
            }
        }
    }

    /**
     * This method creates the instance of AudioRecording Dialog and shows it.
     * It also sets the Listener to provide callback event
     */
    private void startAudioRecording() {
        try {
            // The dialog records to OUTPUT_PATH. Its yes callback switches to audio mode and loads
            // that same path into the player.
            AudioRecordDialog dialog = new AudioRecordDialog(getContext(),
                    StyleRes.BottomSheetDialogTheme);
            dialog.setRecordingFinishedListener(new AudioRecordDialog.RecordingFinishedListener() {
                @Override
                public void onYesClicked() {
                    setAudioMode();
                    showAudioPlayer();
                    audioPlayer.setVisibility(VISIBLE);
                    audioPlayer.setAudioPath(AudioRecordDialog.OUTPUT_PATH);
                    audioPlayer
                            .setmAudioPlayerViewListener(
                                    new AudioPlayerView.AudioPlayerListener() {
                                        @Override
                                        public void onDeleteButtonClicked() {
                                            confirmDeleteRecording();
                                        }
                                    });
                }
            });
            // Outside touches cannot dismiss the dialog while it is recording.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is invoked when activity result is invoked.
     * Based on the request code it handles the result.
     *
     * @param requestCode The requestCode
     * @param resultCode  The resultCode
     * @param data        The data containing the result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requests are started on the host activity, so the activity must forward its
        // onActivityResult here with unchanged codes.
        switch (requestCode) {
            case REQUEST_CAMERA:
                onCameraResult(resultCode, data);
                break;
            case REQUEST_CODE_IMAGE_PICKER:
                // Picker results are handled whatever the resultCode. handlePickerResult only
                // skips a null intent.
                handlePickerResult(data, "image");
                break;
            case REQUEST_CODE_VIDEO_PICKER:
                // The source flag is set before the handler runs so uploadVideoFile later reads
                // the right video.
                isVideoRecorded = false;
                onVideoPicked(resultCode, data);
                break;
            case REQUEST_CODE_CAPTURE_VIDEO_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    isVideoRecorded = true;
                }
                onVideoRecorded(resultCode, data);
                break;
            case REQUEST_CODE_IMAGE_RESULT:
                onImageAnnotated(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * This method handles Back press from user.
     * It pauses playback and finishes the activity.
     */
    public void onBackPressed() {
        pauseVideo();
        pauseAudio();
        try {
            getAppCompactActivity().finish();
        } catch (Exception e) {

        }
    }

    /**
     * Routes clicks from the send, mode and remove-all views through one shared debounce.
     */
    @Override
    public void onClick(View view) {
        // The 1000 ms guard is shared across all these views, so a tap on any of them within a
        // second of another is ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (view.getId() == ViewIds.tvSend) {
            hideKeyboard();
            onSubmitClicked();
        } else if (view.getId() == ViewIds.ivAudio
                || view.getId() == ViewIds.tvAudio) {
            onAudioButtonClicked();
        } else if (view.getId() == ViewIds.ivImage
                || view.getId() == ViewIds.tvImage) {
            showImagePicker();
        } else if (view.getId() == ViewIds.ivVideo
                || view.getId() == ViewIds.tvVideo) {
            showVideoPicker();
        } else if(view.getId() == ViewIds.tvRemoveAll){
            confirmRemoveAll();
        }
    }

    @Override
    public void onMediaItemClicked(Media media, int position) {

    }

    /**
     * Removes the tapped item by its Uri path, or by media URL when there is no Uri, then
     * refreshes the grid and frees one image slot.
     */
    @Override
    public void onMediaRemoveEditClicked(final Media media, final int position) {
        if (mediaMap != null && !mediaMap.isEmpty()) {
            if (media.getUri() != null) {
                mediaMap.remove(media.getUri().getPath());
            } else if (media.getMediaUrl() != null) {
                mediaMap.remove(media.getMediaUrl());
            }
            if (mediaAdapter != null) {
                mediaAdapter.setItems(new ArrayList<>(mediaMap.values()));
                mediaAdapter.notifyItemRemoved(position);
                // Once the last item is gone, the attachment area hides and every mode is enabled
                // again.
                if (position == 0 && mediaAdapter.getItemCount() == 0) {
                    attachmentsLayout.setVisibility(GONE);
                    resetModeButtons();
                }
                remainingImageSlots++;
            }
        }
    }

    /**
     * This method is invoked when the current activity is paused.
     * It pauses the Audio Player.
     */
    public void onPause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * This method is invoked when the activity is destroyed.
     * It dismisses the upload popup if it is showing.
     */
    public void onDestroy() {
        // Called by the host on destroy. Dismissing the popup avoids showing a window for a
        // destroyed activity.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Saves the camera and edited files and the attachment map. The View framework only calls this
     * for a view that has an id.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable("super_state", super.onSaveInstanceState());
        state.putSerializable("editedFile", editedFile);
        state.putSerializable("cameraFile", cameraFile);
        state.putSerializable("mediaListMap", mediaMap);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            // Unchecked cast. The result is null if the key is absent, and other methods treat a
            // null map as full or empty.
            mediaMap = (HashMap<String, Media>) bundle.getSerializable("mediaListMap");
            if (mediaMap != null && mediaMap.size() > 0) {
                refreshMediaList();
            }
            // The stored super state, not the Bundle, must reach super, because View rejects a
            // state it did not create.
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Launches the system camera to record a video into the file behind VIDEO_TEMP_PATH.
     */
    public void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // onVideoRecorded adopts the same output Uri as videoUri on success. The camera app
        // receives a FileProvider content Uri.
        Uri outputUri = getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // MediaStore defines EXTRA_VIDEO_QUALITY 1 as high quality and 0 as low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        getAppCompactActivity().startActivityForResult(intent,
                REQUEST_CODE_CAPTURE_VIDEO_PICKER);
    }

    /**
     * The host activity must implement this. init enforces it and passes the created nugget key on
     * confirmation.
     */
    public interface NewMessageListener {
        void onNewMessageCreated(String nuggetId);
    }

    /**
     * This class hides the Popup on Timeout
     */
    private static class PopupWindowTimeOutHandler extends Handler {
        /**
         * A weak reference lets the view be collected while a timeout message is pending. The
         * handler then does nothing.
         */
        private WeakReference<NewMessageView> viewRef;

        PopupWindowTimeOutHandler(NewMessageView messageView) {
            viewRef = new WeakReference<>(messageView);
        }

        @Override
        public void handleMessage(Message msg) {
            NewMessageView messageView = viewRef.get();
            if (messageView == null) {
                return;
            }
            // Dismisses whichever popup is current, even if a newer one replaced the popup that
            // scheduled this message.
            if (messageView.popupWindow != null) {
                messageView.popupWindow.dismiss();
            }
        }
    }

}
