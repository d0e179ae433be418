/*
 * A chat screen embedded in an Activity, showing the signed-in user's conversation with one other
 * user. It loads the latest ten messages, pages older ones on demand, and keeps live Firebase
 * Realtime Database listeners for new and deleted messages. The message list is held newest first
 * and shown in a reversed RecyclerView; firstMessage anchors pagination and lastMessage is the key
 * from which live additions are read. Outgoing text, images, videos, audio and PDFs go through
 * ChatHelper. Media flows start other activities through the host Activity, which must pass their
 * results back to onActivityResult, and the temporary files used across those round trips are kept
 * in fields saved with the view state. The host must implement ChatViewListener and supply the
 * chat user or a sender id in its intent extras; cleanUp removes both database listeners.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DimenRes;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.Translator;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.audio.AudioPlayerDialog;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerBuilder;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerType;
import com.renrirel.knownuggetssdk.mediapicker.internal.entity.CaptureStrategy;
import com.renrirel.knownuggetssdk.feed.ChatMessagesAdapter;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.MuteUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.PreferencesMirrorHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.VideoCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own click listener for the send, retry and attachment buttons, and as the adapter's
 * listener for taps, long presses and load-more requests, so every user action in the chat comes
 * back to a method of this view.
 */
public class ChatViewNew extends RelativeLayout implements View.OnClickListener, ChatMessagesAdapter.ChatMessagesAdapterListener {
    /**
     * Photo file the camera writes to under request 100. It is handed to the editor, chosen again
     * when the edited result returns, and deleted after upload, so it must outlive the trip
     * through other activities and is saved in onSaveInstanceState.
     */
    private File cameraFile;
    /**
     * Output path given to the image editor for both camera and gallery images.
     * onCameraImageEdited and onGalleryImageEdited read it back when the editor reports is_edited,
     * so it is also saved with the view state.
     */
    private File editedFile;
    private EditText messageInput;
    private ImageView sendButton;
    private ImageView attachmentButton;
    private CardView footerCard;
    private CardView errorFooterCard;
    private TextView noDataView;
    private TextView deactiveMessageView;

    private RecyclerView chatList;

    private LinearLayout progressLayout;
    private LinearLayout retryLayout;
    private Button retryButton;

    private ChatMessagesAdapter adapter;

    /**
     * Set when a live message is added to the list; the host reads it through
     * isNewMessageSentOrReceived.
     */
    private boolean newMessageReceived = false;

    /**
     * Messages ordered newest first, because the reversed layout shows index 0 at the bottom. The
     * live listeners insert into this list and look up positions in it.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Oldest loaded message. Its key is the anchor passed to getOldMessages, and no older page is
     * requested while that key is null or empty.
     */
    private ChatMessage firstMessage = new ChatMessage();
    /**
     * Its key is the start point of the live child-added query. startAt is inclusive, so this
     * message is delivered once more and then dropped by the duplicate check in addListener.
     */
    private ChatMessage lastMessage = new ChatMessage();

    private User chatUser;

    /**
     * Query that carries addListener, kept so the listener can be removed before re-attaching or
     * when the view detaches.
     */
    private Query childAddedQuery;
    /**
     * Query that carries changeListener; only cleanUp removes it.
     */
    private Query childChangedQuery;

    private ChatViewListener listener;

    /**
     * Each handler carries one 10-second timeout. Cancelling clears every pending callback on that
     * handler, so one cancel clears a timeout that was started twice.
     */
    private Handler loadTimeoutHandler = new Handler();
    private Handler paginationTimeoutHandler = new Handler();

    /**
     * Pagination window. It grows by 10 before each older-page request (10, 20, 30, and so on) and
     * is never reduced.
     */
    private int messageLimit = 10;

    /**
     * Net vertical distance the user has moved the list by dragging or flinging, summed in
     * onScrolled. The layout-change listener uses it to limit how far it scrolls back when the
     * list grows.
     */
    private AtomicInteger scrollOffset = new AtomicInteger(0);

    /**
     * True when the list cannot scroll further down, which in the reversed layout means the newest
     * message is in view. An incoming message then scrolls to it.
     */
    private boolean atBottom = true;

    /**
     * Becomes true once an older page has been requested. While it is false, every new message
     * scrolls the list to the newest item.
     */
    private boolean loadingMore = false;

    private AudioPlayerDialog audioDialog;

    /**
     * Same path that getTempVideoFile builds for camera capture. The captured video is therefore
     * where compressAndUploadVideo reads it and where onVideoReady deletes it. The path is
     * computed once, when the class is initialised.
     */
    private static final String TEMP_VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator+"VID_TEMP.mp4";

    /**
     * Directory that receives compressed videos; compressAndUploadVideo creates it before
     * compressing.
     */
    private static final File VIDEO_OUTPUT_DIR = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/KNOW_CHAT/videos");

    /**
     * URI handed to the camera for the latest video capture.
     */
    private Uri pendingVideoUri;

    /**
     * Text chosen for translation. The background task reads it, together with the key and both
     * languages, through its weak reference.
     */
    private String textToTranslate;
    private String translationApiKey;
    /**
     * The source language is fixed at English. The target starts as English and is replaced by the
     * user's preferred language once the preference fetch in init completes.
     */
    private String sourceLang = "en";
    private String targetLang = "en";

    public ChatViewNew(Context context) {
        super(context);
        init(context, null);
    }

    public ChatViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void showEmptyState() {
        noDataView.setVisibility(VISIBLE);
        chatList.setVisibility(GONE);
    }

    private void showChatList() {
        noDataView.setVisibility(GONE);
        chatList.setVisibility(VISIBLE);
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    private void showRetry() {
        retryLayout.setVisibility(VISIBLE);
    }

    private void hideRetry() {
        retryLayout.setVisibility(GONE);
    }

    /**
     * The cast throws ClassCastException when the view was inflated with a context that is not an
     * Activity. Every startActivityForResult call in this class depends on it.
     */
    private Activity toActivity(Context context) {
        return (Activity) context;
    }

    /**
     * Resolves a file-path URI to a MediaStore video content URI. It looks up the row whose _data
     * column equals the path and appends that row's id to the external video URI. If no row exists
     * and the path is non-empty, it inserts a row with that path and returns the insert result. An
     * empty path yields null.
     */
    private Uri getVideoMediaUri(Uri uri) {
        String[] projection = {MediaStore.Video.Media._ID};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[]{uri.getPath()}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // For a row with id 42, the result is the external video content URI with /42
            // appended.
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (!uri.getPath().isEmpty()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, uri.getPath());
                return getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * After 10,000 ms without a cancel, the progress is hidden and the retry layout shown. The
     * success path of loadLatestMessages cancels it first.
     */
    private void startLoadTimeout() {
        loadTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelLoadTimeout();
                hideProgress();
                showRetry();
            }
        }, 10000);
    }

    /**
     * Value 1 starts camera capture and any other value opens gallery picking, but only once both
     * camera and storage permissions are granted. Each missing combination gets its own prompt and
     * ends the call, so gallery picking also requires the camera permission.
     */
    private void requestImageAccess(int requestedPermission) {
        final int requestType = requestedPermission;

        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_storage_perm_message));
            return;
        }

        if (requestType == 1) {
            openCamera();
        } else {
            pickGalleryImages();
        }
    }

    /**
     * Order matters here. Views are bound and the send button disabled before listeners are added,
     * and the listener is taken from the context before the user is resolved, because
     * onUserRetrieved and the draft restore depend on both.
     */
    private void init(Context context, AttributeSet attrs) {
        // The host must implement ChatViewListener; otherwise construction fails with a
        // RuntimeException naming the context.
        if (!(getContext() instanceof ChatViewListener)) {
            throw new RuntimeException(getContext().toString() + " must implement ChatViewListener");
        }
        listener = (ChatViewListener) getContext();

        int layoutId = LayoutIds.view_chat_new;
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        bindViews(view);
        disableView(sendButton);
        setupListeners();

        // Intent extras configure the chat. Without them the view stays empty, and neither the
        // translation key nor the preferred language is loaded.
        Bundle extras = ((Activity) getContext()).getIntent().getExtras();

        if (extras == null) {
            return;
        }

        translationApiKey = listener.getApiKeyForTranslation();
        String senderId = extras.getString("senderId");
        chatUser = (User) extras.getSerializable("user");

        // A sender id takes precedence over a serialized user. The user is fetched asynchronously
        // behind a progress dialog, and only a non-null result sets up the chat.
        if (senderId != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(StringResources.loading_text));
            progressDialog.show();

            Helper.getUser(getContext(), senderId).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task) {
                    User user = task.getResult();

                    progressDialog.dismiss();

                    if (user != null && listener != null) {
                        listener.onUserRetrieved(user);
                        // setUser starts the asynchronous message load before setupAdapter runs;
                        // setMessages skips its adapter work while the adapter is still null.
                        setUser(user);
                        setupAdapter();
                        attachChangeListener();
                    }

                    return null;
                }
            });
        } else if (chatUser != null && listener != null) {
            listener.onUserRetrieved(chatUser);
            setUser(chatUser);
            setupAdapter();
            attachChangeListener();

            // Restores the draft saved under the key built from both user ids, and only in this
            // serialized-user branch. setText fires the text watcher, which enables the send
            // button for a non-blank draft and stores the same text again.
            String loggedInUserId;
            try {
                loggedInUserId = Helper.getUser(getContext()).getUid();

                String savedDraftMsg = EncryptedPrefs.getString(getContext(), "CHAT_DRAFT_MESSAGE", UserUtils.makeOrderedKey(loggedInUserId, chatUser.getKey()), "");
                messageInput.setText(savedDraftMsg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Replaces the translation target with the user's preferred language once preferences
        // arrive; until then, translations target English.
        PreferencesMirrorHelper.getPreferences(getContext()).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(Task<Preferences> task) {
                if(task.getResult() != null){
                    Preferences preferences = task.getResult();
                    targetLang = preferences.getPrefLang();
                }

                return null;
            }
        });
    }

    /**
     * Handles request code 20. The bytes uploaded are read from the compressed file, whose path is
     * then passed on to onVideoReady, which deletes it.
     */
    private void handleGalleryVideo(Intent data) {
        // Only the first picked URI is used, and only for the thumbnail. The compressor's source
        // is the first path in the extra_result_selection_path extra.
        final List<Uri> uris = ImagePicker.obtainResult(data);

        if (uris != null && !uris.isEmpty()) {
            Uri videoUri = uris.get(0);

            final VideoCompressor compressor = new VideoCompressor();
            compressor.attach(getContext(), new VideoCompressor.CompressionListener() {
                @Override
                public void onCompressionPreExecute() {
                    showToast("Compressing video...");
                }

                @Override
                public void onCompressionProgress() {
                }

                @Override
                public void onCompressionPostExecuteSuccess(String compressedVideoPath) {
                    Task.callInBackground(new Callable<byte[]>() {
                        @Override
                        public byte[] call() {
                            return MediaFileUtils.readFileBytes(new File(compressedVideoPath));
                        }
                    }).continueWith(new Continuation<byte[], Object>() {
                        @Override
                        public Object then(Task<byte[]> task) {
                            // A read larger than 15,000,000 bytes is refused with a dialog before
                            // onVideoReady runs. A null or empty read is only logged.
                            if (task.getResult() != null && task.getResult().length > 0) {
                                if (isFileTooLarge(task.getResult())) {
                                    DialogUtils.showSimpleDialog(getContext(), "File size is more than 15 MB");
                                    return null;
                                }

                                // If the thumbnail lookup fails, this zero-length array stays and
                                // the video is still uploaded.
                                byte[] videoThumb = new byte[0];
                                try {
                                    videoThumb = getVideoThumbnailBytes(videoUri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                onVideoReady(task.getResult(), videoThumb, compressedVideoPath);
                            } else {
                                Logger.logError("ChatViewNew", "Byte array is null or zero length");
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

                }

                @Override
                public void onCompressionPostExecuteFailure() {
                    showToast("Compression failed!");
                }
            });

            // If the extra is missing, the exception is swallowed and srcFile stays empty, so no
            // compression starts and no message is shown.
            String srcFile = "";
            try {
                srcFile = data.getExtras().getStringArrayList("extra_result_selection_path").get(0);
            }catch (Exception e){
                e.printStackTrace();
            }

            if (!srcFile.isEmpty()) {
                compressor.execute(srcFile, VIDEO_OUTPUT_DIR.getPath());
            }
        } else {
            showToastRes(StringResources.error_loading_video);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 off the main thread. Then, on the UI thread, it
     * deletes the camera and edited files and uploads the single image. A null bitmap or a null
     * result shows the could-not-upload toast.
     */
    private void uploadBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            Task.callInBackground(new Callable<byte[]>() {
                @Override
                public byte[] call() {
                    return ImageUtils.compressToJpeg(bitmap, 50);
                }
            }).continueWith(new Continuation<byte[], Object>() {
                @Override
                public Object then(Task<byte[]> task) {
                    if (task.getResult() != null) {
                        // Local copies are removed as soon as the compressed bytes exist, before
                        // the upload call receives those bytes.
                        MediaFileUtils.deleteFilesAndScan(getContext(), cameraFile, editedFile);

                        ArrayList<byte[]> bytes = new ArrayList<>();
                        bytes.add(task.getResult());

                        showToastRes(StringResources.media_being_uploaded);

                        ChatHelper.uploadChatImages(getContext(), chatUser.getKey(), bytes);
                    } else {
                        showToastRes(StringResources.couldnot_upload_image);
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        } else {
            showToastRes(StringResources.couldnot_upload_image);
        }
    }

    private void uploadImages(ArrayList<byte[]> bytes) {
        showToastRes(StringResources.media_being_uploaded);

        ChatHelper.uploadChatImages(getContext(), chatUser.getKey(), bytes);
    }

    private void uploadVideo(byte[] bytes, byte[] videoThumb) {
        showToastRes(StringResources.media_being_uploaded);

        ChatHelper.uploadVideo(getContext(), bytes, videoThumb, chatUser.getKey());
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showToastRes(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void bindViews(View view) {

        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));

        chatList = (RecyclerView) view.findViewById(ViewIds.rvChatList);
        messageInput = (EditText) view.findViewById(ViewIds.etMessage);
        sendButton = (ImageView) view.findViewById(ViewIds.ivSend);
        noDataView = (TextView) view.findViewById(ViewIds.tvNoData);
        deactiveMessageView = (TextView) view.findViewById(ViewIds.tv_deactive_message);
        progressLayout = (LinearLayout) view.findViewById(ViewIds.llProgress);
        retryLayout = (LinearLayout) view.findViewById(ViewIds.llRetry);
        retryButton = (Button) view.findViewById(ViewIds.bRetry);
        attachmentButton = (ImageView) view.findViewById(ViewIds.ivAttachment);
        footerCard = (CardView) view.findViewById(ViewIds.cvFooter);
        errorFooterCard = (CardView) view.findViewById(ViewIds.cvErrorFooter);

        // Keeps up to 50 off-screen item views bound instead of recycling them.
        chatList.setItemViewCacheSize(50);

        // Keeps the visible messages steady when the list's bottom edge moves, for example when
        // the soft keyboard opens or closes.
        chatList.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // diff is positive when the list shrinks from below. A bottom moving from 1800 to
                // 1200 gives 600, and the list is scrolled by 600 so the same messages stay in
                // view.
                final int diff = oldBottom - bottom;

                if (Math.abs(diff) > 0) {
                    // Posted so the scroll runs after the current layout pass has finished.
                    chatList.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the list grows (negative diff), it scrolls back the full diff
                            // only if the user has scrolled at least that far; otherwise it
                            // scrolls by the accumulated offset. With diff -600 and offset -200,
                            // it scrolls by -200.
                            if (diff > 0 || (Math.abs(scrollOffset.get()) >= Math.abs(diff))) {
                                chatList.scrollBy(0, diff);
                            } else {
                                chatList.scrollBy(0, scrollOffset.get());
                            }
                        }
                    });
                }
            }
        });

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Tracks whether a user-driven scroll is in progress. compareAndSet accepts only IDLE
            // to any state, DRAGGING to SETTLING, and DRAGGING or SETTLING back to IDLE. A drag
            // and fling therefore runs IDLE, DRAGGING, SETTLING, IDLE.
            AtomicInteger scrollState = new AtomicInteger(RecyclerView.SCROLL_STATE_IDLE);

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState);
                // Recomputed on every state change, including the final IDLE.
                atBottom = !recyclerView.canScrollVertically(1);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (!scrollState.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState)) {
                            scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState);
                        }
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState);
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState);
                        break;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only movement during a tracked gesture is summed. scrollBy and scrollToPosition
                // calls made while the state is idle leave scrollOffset unchanged.
                if (scrollState.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset.getAndAdd(dy);
                }
            }
        });
    }

    /**
     * Each option starts its flow and then dismisses the sheet. Camera and gallery images map to
     * requestImageAccess 1 and 2; the two video options map to requestVideoAccess 1 and 2.
     */
    private void bindAttachmentOptions(View view, final BottomSheetDialog dialog) {
        LinearLayout cameraLayout = (LinearLayout) view.findViewById(ViewIds.llCamera);
        LinearLayout videoLayout = (LinearLayout) view.findViewById(ViewIds.llVideo);
        LinearLayout galleryLayout = (LinearLayout) view.findViewById(ViewIds.llGallery);
        LinearLayout videoGalleryLayout = (LinearLayout) view.findViewById(ViewIds.llVideoFromGallery);
        LinearLayout pdfLayout = (LinearLayout) view.findViewById(ViewIds.llPdfAttach);
        LinearLayout audioLayout = (LinearLayout) view.findViewById(ViewIds.llAudioAttach);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(ViewIds.llCancel);

        cameraLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                requestImageAccess(1);
                dialog.dismiss();
            }
        });

        galleryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                requestImageAccess(2);
                dialog.dismiss();
            }
        });

        videoLayout.setOnClickListener(clicked -> onCameraVideoClicked(dialog, clicked));

        videoGalleryLayout.setOnClickListener(clicked -> onVideoFromGalleryClicked(dialog, clicked));

        audioLayout.setOnClickListener(clicked -> onAudioAttachClicked(dialog, clicked));

        pdfLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                try {
                    // On KitKat and later, the single type is set directly and also passed as
                    // EXTRA_MIME_TYPES. Below that, the types are joined with a bar and the
                    // trailing separator dropped, so a one-element array gives application/pdf.
                    // The result returns with request code 113.
                    String[] mimeTypes = {"application/pdf"};
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//Check for kitkat or above
                        intent.setType((mimeTypes.length == 1) ? mimeTypes[0] : "*/*");
                        if (mimeTypes.length > 0) {
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        }
                    } else {
                        String mimeTypesStr = "";
                        for (String mimeType : mimeTypes) {
                            mimeTypesStr += mimeType + "|";
                        }
                        intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                    }

                    toActivity(getContext()).startActivityForResult(intent, 113);

                } catch (Exception exp) {
                    // A failure to start the picker is swallowed, and the sheet is dismissed
                    // either way.
                    exp.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        cancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Full opacity and clickable. It pairs with disableView, which dims to 40% and blocks clicks;
     * the text watcher drives both.
     */
    private void enableView(ImageView view) {
        view.setAlpha(1.0f);
        view.setClickable(true);
        view.setEnabled(true);
    }

    private void disableView(ImageView view) {
        view.setAlpha(0.4f);
        view.setClickable(false);
        view.setEnabled(false);
    }

    private void onVideoFromGalleryClicked(final BottomSheetDialog dialog, View clicked) {
        requestVideoAccess(2);
        dialog.dismiss();
    }

    private void onCameraVideoClicked(final BottomSheetDialog dialog, View clicked) {
        requestVideoAccess(1);
        dialog.dismiss();
    }

    private void onAudioAttachClicked(final BottomSheetDialog dialog, View clicked) {
        checkAudioPermissionAndRecord();
        dialog.dismiss();
    }

    /**
     * Asks the media scanner to index the file so it shows up in media queries; a null file is
     * only logged.
     */
    private void scanFile(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            Logger.logError("ChatViewNew", "scanFile() failed because file is null");
        }
    }

    /**
     * If the clipboard service is missing, the could-not-copy toast is shown instead.
     */
    private void copyToClipboard(String message) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        int msgId;
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("chat_msg_lbl", message);
            clipboard.setPrimaryClip(clip);
            msgId = StringResources.text_copied;
        } else {
            msgId = StringResources.couldnt_copy_text;
        }
        showToastRes(msgId);
    }

    private void setupListeners() {
        // Enables send only for non-blank text, and saves the trimmed text as the draft on every
        // such change. Blank text only disables the button, so the stored draft keeps its last
        // non-blank value until sendMessage clears it.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().isEmpty()) {
                    disableView(sendButton);
                } else {
                    String loggedInUserId;
                    try{
                        loggedInUserId = Helper.getUser(getContext()).getUid();

                        // Any failure while saving the draft is swallowed, so the button state
                        // still updates.
                        EncryptedPrefs.putString(getContext(), "CHAT_DRAFT_MESSAGE", UserUtils.makeOrderedKey(loggedInUserId, chatUser.getKey()), charSequence.toString().trim());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    enableView(sendButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
    }

    /**
     * Reverse layout with stack-from-end puts adapter position 0, the newest message, at the
     * bottom and anchors the list there. This matches the newest-first order of messages.
     */
    private void setupAdapter() {
        adapter = new ChatMessagesAdapter();
        adapter.setListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setStackFromEnd(true);
        manager.setSmoothScrollbarEnabled(true);
        manager.setReverseLayout(true);

        chatList.setLayoutManager(manager);
        chatList.setAdapter(adapter);
    }

    /**
     * Scales a bitmap to a fixed target size. Images wider than 1080 and taller than 720 keep
     * their aspect ratio with the longer side at 1080: 4000×3000 (ratio 1.33) becomes 1080×810,
     * and 3000×4000 becomes 810×1080. Any other image is stretched to 720×1080 if portrait or
     * 1080×720 otherwise, so 800×600 and 2000×500 both become 1080×720.
     */
    public static Bitmap getResizedBitmap(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // The single & evaluates both comparisons; with booleans, the result is the same as &&.
        if (width > 1080 & height > 720) {

            float bitmapRatio = (float) width / (float) height;

            if (bitmapRatio > 1) {
                width = 1080;
                height = (int) (width / bitmapRatio);
            } else {
                height = 1080;
                width = (int) (height * bitmapRatio);
            }
            return Bitmap.createScaledBitmap(image, width, height, true);
        }

        if (height > width) {
            //Expected width will be 720 and height will be 1080
            image = Bitmap.createScaledBitmap(image, 720, 1080, true);
        } else {
            image = Bitmap.createScaledBitmap(image, 1080, 720, true);
        }
        return image;
    }

    /**
     * Does nothing without a chat user key. Otherwise it clears the retry layout, shows progress
     * and arms the 10-second timeout before requesting the latest 10 messages.
     */
    private void loadLatestMessages() {
        if (chatUser != null && !chatUser.getKey().isEmpty()) {
            hideRetry();
            showProgress();
            startLoadTimeout();

            // bolts onSuccess runs this continuation only when the fetch succeeds. A failed fetch
            // leaves the progress showing until the timeout replaces it with the retry layout.
            ChatHelper.getLatestMessages(getContext(), chatUser.getKey(), 10).onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
                @Override
                public Object then(Task<ArrayList<ChatMessage>> task) {
                    hideProgress();
                    cancelLoadTimeout();

                    if (task.isCancelled() || task.isFaulted()) {
                        showToastRes(StringResources.error_retrieving_data);
                    } else {
                        setMessages(task.getResult());
                    }

                    return null;
                }
            });
        }
    }

    /**
     * Removes any earlier child-added listener first, so calling setMessages again after a retry
     * does not stack listeners.
     */
    private void attachChildListener() {
        if (childAddedQuery != null) {
            childAddedQuery.removeEventListener(addListener);
        }

        String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());

        // Both queries point at clientOrganizations/{primary org}/chat/messages/{key}, where the
        // key is makeOrderedKey of the signed-in user's id and the chat user's key. Drafts use the
        // same key.
        childAddedQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser().getUid(), chatUser.getKey()));

        // Ordering by key and starting at the last loaded message delivers that message and every
        // later one; addListener discards those already in the list.
        childAddedQuery.orderByKey().startAt(lastMessage.getKey())
                .addChildEventListener(addListener);

    }

    /**
     * Watches the whole conversation with no start point, so deletion flags on old messages are
     * also seen. It is attached once per init path and only cleanUp removes it.
     */
    private void attachChangeListener() {
        String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());

        childChangedQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser().getUid(), chatUser.getKey()));

        childChangedQuery.addChildEventListener(changeListener);

    }

    /**
     * Requires a non-empty key on the oldest loaded message. It shows the loading footer, arms the
     * pagination timeout and widens messageLimit by 10 before asking for messages older than that
     * key.
     */
    private void loadOlderMessages() {
        if (firstMessage != null && firstMessage.getKey() != null && !firstMessage.getKey().isEmpty()) {
            showLoadingMore();
            startPaginationTimeout();
            messageLimit = messageLimit + 10;

            // As in loadLatestMessages, onSuccess runs only on success; a failed request ends with
            // the pagination timeout's toast.
            ChatHelper.getOldMessages(getContext(), chatUser.getKey(), firstMessage.getKey(), messageLimit, messages)
                    .onSuccess(new Continuation<ArrayList<ChatMessage>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<ChatMessage>> task) {
                            hideLoadingMore();
                            cancelPaginationTimeout();

                            if (task.isCancelled() || task.isFaulted()) {
                                showToastRes(StringResources.error_retrieving_data);
                            } else {
                                ArrayList<ChatMessage> newMessages = task.getResult();

                                onOlderMessagesLoaded(newMessages);
                            }

                            return null;
                        }
                    });
        }
    }

    /**
     * The parameter shadows the field, so the field is left unchanged. The returned list is sorted
     * by ascending timestamp, reversed to newest first, and given to the adapter as its whole item
     * set.
     */
    private void onOlderMessagesLoaded(ArrayList<ChatMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            Collections.sort(messages, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage o1, ChatMessage o2) {
                    if (o1.getTimestamp() > o2.getTimestamp()) {
                        return 1;
                    }

                    if (o1.getTimestamp() < o2.getTimestamp()) {
                        return -1;
                    }

                    return 0;
                }
            });

            Collections.reverse(messages);

            // After the reverse, the last element is the oldest, and it becomes the anchor for the
            // next page.
            firstMessage = messages.get(messages.size() - 1);

            if (adapter != null) {
                // Load-more is disabled while the items are replaced and re-enabled afterwards. An
                // empty or null result only disables it.
                adapter.disableLoadMore();

                adapter.setItems(messages);

                adapter.enableLoadMore();
            }
        } else {
            if (adapter != null) {
                adapter.disableLoadMore();
            }
        }
    }

    /**
     * Clears the stored draft before sending. With no network it only shows a toast, and still
     * hands the message to ChatHelper together with a notification for the other user.
     */
    private void sendMessage() {
        String message = messageInput.getText().toString().trim();
        if (!message.isEmpty()) {

            try{
                String loggedInUserId = Helper.getUser(getContext()).getUid();

                EncryptedPrefs.putString(getContext(), "CHAT_DRAFT_MESSAGE", UserUtils.makeOrderedKey(loggedInUserId, chatUser.getKey()), "");
            }catch (Exception e){
                e.printStackTrace();
            }

            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                showToastRes(StringResources.msg_will_be_sent_when_internet_available);
            }

            if (chatUser != null && !chatUser.getKey().isEmpty()) {
                ChatHelper.sendMessage(getContext(), chatUser.getKey(), message);
                ChatHelper.sendChatNotificationToUser(getContext(), chatUser.getKey(), message);
            }

        } else {
            showToastRes(StringResources.msg_empty);
        }

        // Runs for empty input too. Clearing the field fires the text watcher, which disables the
        // send button.
        messageInput.setText("");
    }

    /**
     * Without a network nothing happens, and the retry layout stays visible.
     */
    private void retryLoad() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadLatestMessages();
        }
    }

    /**
     * Once the sheet is shown, any playing chat audio is paused.
     */
    private void showAttachmentDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), StyleRes.BottomSheetDialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.chat_attachment_dialog, null);

        bindAttachmentOptions(view, dialog);

        dialog.setContentView(view);

        dialog.show();

        pauseAudio();
    }

    /**
     * Removes only the child-added listener; the change listener stays until cleanUp.
     */
    private void removeChatListener() {
        if (childAddedQuery != null) {
            if (addListener != null) {
                childAddedQuery.removeEventListener(addListener);
            }
        }
    }

    private void cancelLoadTimeout() {
        if (loadTimeoutHandler != null) {
            loadTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoadingMore() {
        if (adapter != null) {
            adapter.showLoadingFooter();
        }
    }

    private void hideLoadingMore() {
        if (adapter != null) {
            adapter.hideLoadingFooter();
        }
    }

    /**
     * Opens the image picker with capture allowed, multi-select up to 10 and no preview. Results
     * return with request code 105 and are uploaded without editing.
     */
    private void pickGalleryImages() {
        int targetHeightDimension = getResources().getDimensionPixelSize(DimenRes.grid_expected_size);
        MediaPickerBuilder _mediaPickerBuilder = ImagePicker.from(toActivity(getContext())).choose(MediaPickerType.imageTypes(), true);
        _mediaPickerBuilder.capture(true);
        _mediaPickerBuilder.setMultiSelect(true);
        _mediaPickerBuilder.setShowFolders(false);
        _mediaPickerBuilder.captureStrategy(new CaptureStrategy(true, "com.renrirel.knownuggets.service.provider"));
        _mediaPickerBuilder.maxSelectable(10);
        _mediaPickerBuilder.gridExpectedSize(targetHeightDimension);
        _mediaPickerBuilder.setSpanCount(1);
        _mediaPickerBuilder.thumbnailScale(0.85f);
        _mediaPickerBuilder.setShowPreview(false);
        _mediaPickerBuilder.maxSelectable(10);
        _mediaPickerBuilder.setAutoReturn(true);
        _mediaPickerBuilder.forResult(105);
    }

    /**
     * Same picker, limited to one video; the result returns with request code 20 to
     * handleGalleryVideo.
     */
    private void pickGalleryVideos() {
        int targetHeightDimension = getResources().getDimensionPixelSize(DimenRes.grid_expected_size);

        MediaPickerBuilder _mediaPickerBuilder = ImagePicker.from(toActivity(getContext())).choose(MediaPickerType.videoTypes(), true);
        _mediaPickerBuilder.capture(true);
        _mediaPickerBuilder.setMultiSelect(true);
        _mediaPickerBuilder.setShowFolders(false);
        _mediaPickerBuilder.captureStrategy(new CaptureStrategy(true, "com.renrirel.knownuggets.service.provider"));
        _mediaPickerBuilder.maxSelectable(1);
        _mediaPickerBuilder.gridExpectedSize(targetHeightDimension);
        _mediaPickerBuilder.setSpanCount(1);
        _mediaPickerBuilder.thumbnailScale(0.85f);
        _mediaPickerBuilder.setShowPreview(false);
        _mediaPickerBuilder.maxSelectable(1);
        _mediaPickerBuilder.setAutoReturn(true);
        _mediaPickerBuilder.forResult(20);
    }

    /**
     * Runs after the camera reports success. The photo is scanned, a new edited-file path is
     * created, and both paths are passed to the annotation activity, whose result returns with
     * code 115.
     */
    private void openImageEditor(){
        if (cameraFile == null) {
            return;
        }

        scanFile(cameraFile);

        Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);

        Uri originalImageUri = Uri.fromFile(cameraFile);
        intent.putExtra("image_path", originalImageUri.getPath());

        editedFile = MediaFileUtils.createEditedImageFile("Chat");

        Uri editedImageUri = Uri.fromFile(editedFile);
        intent.putExtra("edited_image_path", editedImageUri.getPath());

        toActivity(getContext()).startActivityForResult(intent, 115);
    }

    /**
     * Creates the target file first and shares it through the app's FileProvider authority, the
     * package name plus .provider. If the file cannot be created, a toast is shown and the camera
     * is not started.
     */
    private void openCamera() {
        cameraFile = MediaFileUtils.createImageFile("Chat");

        if (cameraFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri tempImageUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);

            toActivity(getContext()).startActivityForResult(intent, 100);
        } else {
            showToastRes(StringResources.cannot_create_file);
        }
    }

    /**
     * Mirrors requestImageAccess: both audio and storage permissions must be granted before the
     * recorder opens, with a separate prompt for each missing combination.
     */
    private void checkAudioPermissionAndRecord() {
        if (!PermissionDialogHelper.checkAudioPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withAudio(true);
            builder.withStorage(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_audio_storage_perm_message));
            return;
        }

        if (!PermissionDialogHelper.checkAudioPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withAudio(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.microphone_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.storage_permission_message));
            return;
        }

        showAudioRecorder();
    }

    /**
     * The recorder cannot be dismissed by touching outside it. Confirming a recording triggers the
     * upload, and any exception while building the dialog is swallowed.
     */
    private void showAudioRecorder() {
        try {

            AudioRecordDialog recordDialog = new AudioRecordDialog(getContext(), StyleRes.BottomSheetDialogTheme);
            recordDialog.setRecordingMode(false);
            recordDialog.setRecordingFinishedListener(new AudioRecordDialog.RecordingFinishedListener() {
                @Override
                public void onYesClicked() {
                    uploadRecordedAudio();
                }
            });
            recordDialog.setCanceledOnTouchOutside(false);
            recordDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the path the recorder published in its static OUTPUT_PATH. The bytes are read off the
     * main thread; then, on the UI thread, they are uploaded with the file's duration in seconds
     * and the local recording is deleted.
     */
    private void uploadRecordedAudio() {
        if (AudioRecordDialog.OUTPUT_PATH != null && !AudioRecordDialog.OUTPUT_PATH.isEmpty()) {
            Task.callInBackground(new Callable<byte[]>() {
                @Override
                public byte[] call() {
                    return MediaFileUtils.readFileBytes(new File(AudioRecordDialog.OUTPUT_PATH));
                }
            }).continueWith(new Continuation<byte[], Object>() {
                @Override
                public Object then(Task<byte[]> task) {
                    if (task.getResult() != null) {
                        showToastRes(StringResources.media_being_uploaded);

                        ChatHelper.uploadAudioOffline(getContext(), task.getResult(),
                                AppUtils.getMediaDurationSeconds(AudioRecordDialog.OUTPUT_PATH), chatUser.getKey());

                        MediaFileUtils.deleteFiles(new File(AudioRecordDialog.OUTPUT_PATH));
                    } else {
                        showToast(getContext().getString(StringResources.couldnot_upload_audio));
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        } else {
            showToast(getContext().getString(StringResources.couldnot_upload_audio));
        }
    }

    /**
     * Same permission chain as requestImageAccess. Value 1 captures with the camera; any other
     * value opens the video picker.
     */
    private void requestVideoAccess(int requestedPermission) {
        final int requestType = requestedPermission;

        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_video_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            PermissionDialogHelper helper = builder.build();
            helper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.video_storage_permission_message));
            return;
        }

        if (requestType == 1) {
            captureVideo();
        } else {
            pickGalleryVideos();
        }
    }

    /**
     * The capture target comes from getTempVideoUri(2), the only argument that produces a file. It
     * equals TEMP_VIDEO_PATH, where compressAndUploadVideo reads the recording after result code
     * 200.
     */
    private void captureVideo() {
        Intent videoCaptureIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

        Uri videoFileUri = getTempVideoUri(2);

        pendingVideoUri = videoFileUri;
        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);

        toActivity(getContext()).startActivityForResult(videoCaptureIntent, 200);
    }

    private void compressAndUploadVideo() {
        final VideoCompressor compressor = new VideoCompressor();

        // mkdirs returns false both on failure and when the directory already exists, so
        // isDirectory tells the two apart. If neither holds, the method returns without any
        // message.
        if (!VIDEO_OUTPUT_DIR.mkdirs() && !VIDEO_OUTPUT_DIR.isDirectory()) {
            return;
        }

        showToast("Compressing video...");

        compressor.attach(getContext(), new VideoCompressor.CompressionListener() {
            @Override
            public void onCompressionPreExecute() {
            }

            @Override
            public void onCompressionProgress() {
            }

            @Override
            public void onCompressionPostExecuteSuccess(final String path) {
                Task.callInBackground(new Callable<byte[]>() {
                    @Override
                    public byte[] call() {
                        return MediaFileUtils.readFileBytes(new File(path));
                    }
                }).continueWith(new Continuation<byte[], Object>() {
                    @Override
                    public Object then(Task<byte[]> task) {
                        if (task.getResult() != null && task.getResult().length > 0) {
                            if (isFileTooLarge(task.getResult())) {
                                DialogUtils.showSimpleDialog(getContext(), "File size is more than 15 MB");
                                return null;
                            }

                            byte[] videoThumb = new byte[0];
                            try {
                                // The thumbnail needs a MediaStore URI, so the compressed file's
                                // path is looked up or inserted there first; any failure leaves an
                                // empty thumbnail.
                                Uri videoUri = getVideoMediaUri(Uri.fromFile(new File(path)));
                                videoThumb = getVideoThumbnailBytes(videoUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            onVideoReady(task.getResult(), videoThumb, path);
                        } else {
                            Logger.logError("ChatViewNew", "Byte array is null or zero length");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onCompressionPostExecuteFailure() {
                showToast("Compression failed");
            }
        });

        compressor.execute(TEMP_VIDEO_PATH, VIDEO_OUTPUT_DIR.getPath());
    }

    /**
     * Reads the file path from the DATA column of the given MediaStore URI and builds a micro-size
     * thumbnail, returned as PNG bytes. Callers catch any exception, for example from a null
     * cursor.
     */
    private byte[] getVideoThumbnailBytes(Uri videoUri) {
        String resourcePath;

        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(videoUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        resourcePath = cursor.getString(columnIndex);
        cursor.close();

        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(resourcePath, MediaStore.Images.Thumbnails.MICRO_KIND);
        return MediaFileUtils.bitmapToPngBytes(bmThumbnail);
    }

    /**
     * Deletes the captured temp video and the compressed file, then uploads the bytes already in
     * memory. Both the camera and gallery flows end here, so the temp path is deleted even when
     * the video came from the gallery.
     */
    private void onVideoReady(byte[] bytes, byte[] videoThumb, String filePath) {
        if (bytes != null) {
            if (TEMP_VIDEO_PATH != null && !TEMP_VIDEO_PATH.isEmpty()) {
                MediaFileUtils.deleteFiles(new File(TEMP_VIDEO_PATH));
            }

            if (filePath != null && !filePath.isEmpty()) {
                MediaFileUtils.deleteFiles(new File(filePath));
            }

            uploadVideo(bytes, videoThumb);
        } else {
            showToast(getContext().getString(StringResources.couldnot_upload_video));
        }
    }

    /**
     * Shares the temp file through the app's FileProvider authority so the camera app can write to
     * it.
     */
    private Uri getTempVideoUri(int requestedPermission) {
        File file = getTempVideoFile(requestedPermission);
        return FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * The limit is strictly greater than 15,000,000 bytes: 15,000,000 passes and 15,000,001 is
     * refused.
     */
    private boolean isFileTooLarge(byte[] bytes) {
        return bytes.length > 15000000;
    }

    /**
     * Only the value 2 yields a file, VID_TEMP.mp4 at the external storage root; any other value
     * returns null.
     */
    private File getTempVideoFile(int requestedPermission) {
        if (requestedPermission == 2) {
            return new File(Environment.getExternalStorageDirectory() + File.separator + "VID_TEMP.mp4");
        }

        return null;
    }

    private void cancelPaginationTimeout() {
        if (paginationTimeoutHandler != null) {
            paginationTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * After 10,000 ms without a response, the loading footer is hidden and a server-unreachable
     * toast is shown.
     */
    private void startPaginationTimeout() {
        paginationTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelPaginationTimeout();
                hideLoadingMore();
                showToastRes(StringResources.couldnot_reach_server_msg);
            }
        }, 10000);
    }

    /**
     * The editor's is_edited extra selects the edited file over the original photo. The chosen
     * file is scanned, decoded with ImageUtils.decodeScaled and uploaded. A null intent skips all
     * of this.
     */
    private void onCameraImageEdited(Intent data) {
        if (data == null) {
            return;
        }

        File file = cameraFile;
        boolean edited = data.getBooleanExtra("is_edited", false);
        if (edited) {
            scanFile(editedFile);
            file = editedFile;
        } else {
            scanFile(cameraFile);
        }

        Uri imageUri = Uri.fromFile(file);

        String filePath = imageUri.getPath();

        Bitmap bitmap = ImageUtils.decodeScaled(filePath, 3);

        uploadBitmap(bitmap);
    }

    /**
     * Edited images are read from editedFile; unedited ones are re-read from the orig_img_uri
     * extra. Either way, the bitmap passes through getResizedBitmap before upload, and an
     * IOException is only logged.
     */
    private void onGalleryImageEdited(Intent data) {
        if (data == null) {
            return;
        }

        boolean edited = data.getBooleanExtra("is_edited", false);

        if (edited) {
            Bitmap savedBmp = BitmapFactory.decodeFile(editedFile.getPath());

            Bitmap bitmapToSend = getResizedBitmap(savedBmp);
            uploadBitmap(bitmapToSend);
        } else {
            try {
                InputStream is = toActivity(getContext()).getContentResolver().openInputStream((Uri) data.getParcelableExtra("orig_img_uri"));
                Bitmap orginal = BitmapFactory.decodeStream(is);
                if (is != null) {
                    is.close();
                }

                Bitmap bitmapToSend = getResizedBitmap(orginal);
                uploadBitmap(bitmapToSend);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the editor for one image: the intent's data URI when present, otherwise the first clip
     * item, so further clip items are ignored. A fresh edited-file path is created, and the result
     * returns with code 112.
     */
    private void openGalleryImageEditor(Intent data) {
        try{
            Uri uri = data.getData();
            Intent editIntent;
            if (data.getData() != null) {
                uri = data.getData();

                editIntent = new Intent(getContext(), ImageAnnotationActivity.class);
                editIntent.putExtra("image_uri", uri);
                editIntent.putExtra("is_gallery_img", true);
                editedFile = MediaFileUtils.createEditedImageFile("Chat");
                Uri editedImageUri = Uri.fromFile(editedFile);
                editIntent.putExtra("edited_image_path", editedImageUri.getPath());

                toActivity(getContext()).startActivityForResult(editIntent, 112);
            } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                uri = data.getClipData().getItemAt(0).getUri();

                editIntent = new Intent(getContext(), ImageAnnotationActivity.class);
                editIntent.putExtra("image_uri", uri);
                editIntent.putExtra("is_gallery_img", true);
                editedFile = MediaFileUtils.createEditedImageFile("Chat");
                Uri editedImageUri = Uri.fromFile(editedFile);
                editIntent.putExtra("edited_image_path", editedImageUri.getPath());

                toActivity(getContext()).startActivityForResult(editIntent, 112);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleGalleryImages(Intent data){
        if (data != null) {
            final List<Uri> uris = ImagePicker.obtainResult(data);
            uploadGalleryImages(uris);
        }
    }

    /**
     * Converts the picked URIs to byte arrays off the main thread and uploads them as one batch. A
     * null or empty result shows the could-not-upload toast.
     */
    private void uploadGalleryImages(final List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            showToastRes(StringResources.couldnot_upload_image);
            return;
        }

        Task.callInBackground(new Callable<ArrayList<byte[]>>() {
            @Override
            public ArrayList<byte[]> call() {
                return ChatHelper.getArrayOfBytes(getContext(), uris);
            }
        }).continueWith(new Continuation<ArrayList<byte[]>, Object>() {
            @Override
            public Object then(Task<ArrayList<byte[]>> task) {
                if (task.getResult() != null && !task.getResult().isEmpty()) {
                    uploadImages(task.getResult());
                } else {
                    showToastRes(StringResources.couldnot_upload_image);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * PDFs over 15,000,000 bytes are refused with a size alert. Otherwise the file is uploaded
     * with its display name, or with an empty name if the name lookup throws.
     */
    private void uploadPdf(Uri filePath) {
        String fileName = "";
        try {
            fileName = getFileName(filePath);
        }catch (Exception e){
            e.printStackTrace();
        }

        int messageResId;
        boolean pdfFileTooLarge = MediaFileUtils.getFileSize(getContext(), filePath) > 15000000;
        if (pdfFileTooLarge) {
            messageResId = StringResources.chat_pdf_size_alert;
        } else {
            ChatHelper.uploadPdfFile(this.getContext(), chatUser.getKey(), filePath, fileName, MediaFileUtils.getFileSize(getContext(), filePath));
            messageResId = StringResources.media_being_uploaded;
        }

        showToastRes(messageResId);
    }

    /**
     * The task reads the text from this field, together with the key and both languages, through
     * its weak reference when it runs.
     */
    private void translateMessage(String message) {
        if (message == null || message.isEmpty()) return;
        textToTranslate = message;
        try {

            if (translationApiKey == null) {
                showToastRes(StringResources.google_api_key_required);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                showToastRes(StringResources.no_internet_connection_available);
                return;
            }

            // Any exception while starting the task shows the generic error toast.
            new TranslateLanguage(this).execute(new Void[0]);
        } catch (Exception exp) {
            showToastRes(StringResources.error_occured);
        }
    }

    /**
     * Holds the view through a WeakReference so the running task does not keep it reachable. It
     * shows a spinner while translating and reports the result as a dialog or a toast.
     */
    private static class TranslateLanguage extends AsyncTask {
        private final WeakReference<ChatViewNew> chatRef;

        private Translator translator;
        private ProgressDialog progressDialog;

        public TranslateLanguage(ChatViewNew context) {
            this.chatRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(chatRef.get().getContext(), null, "Translating...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);

            super.onPreExecute();
        }

        /**
         * Any failure, including an empty source text, returns an empty string, which showResult
         * turns into the could-not-translate toast.
         */
        private String translate(Void... voids) {
            String translatedTxt = "";
            try {
                if (chatRef.get().textToTranslate != null && !chatRef.get().textToTranslate.isEmpty()) {
                    translator = new Translator();

                    String txt = chatRef.get().textToTranslate;

                    // The languages are read when the task runs, so a preference fetch that
                    // finished before then is reflected.
                    translatedTxt = translator.translate(chatRef.get().translationApiKey, txt, chatRef.get().sourceLang, chatRef.get().targetLang);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            return translatedTxt;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return translate((Void[]) voids);
        }

        /**
         * The dialog is shown only while the Activity is not finishing, and the method then
         * returns without a toast. If showing the dialog throws, the translation is shown as a
         * long toast instead.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Toast translatedToast;
            if (result == null || result.isEmpty()) {
                translatedToast = Toast.makeText(chatRef.get().getContext(), StringResources.coulnot_translate, Toast.LENGTH_LONG);
            } else {
                try {
                    if (!((Activity) chatRef.get().getContext()).isFinishing()) {
                        DialogUtils.showSimpleDialog(chatRef.get().getContext(), result);
                    }
                    return;
                } catch (Exception e) {
                    translatedToast = Toast.makeText(chatRef.get().getContext(), result, Toast.LENGTH_LONG);
                }
            }

            translatedToast.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }
    }

    /**
     * For content URIs, the display-name column is read from a full-projection query. Otherwise,
     * or when that yields null, the last path segment is used: /a/b/c.pdf gives c.pdf, and a path
     * with no slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            String projection = "_display_name";
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(projection));
                }
            } finally {
                cursor.close();
            }
        }

        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');

            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    /**
     * Removes the child-added and change listeners.
     */
    public void cleanUp() {
        removeChatListener();
        if (childChangedQuery != null) {
            childChangedQuery.removeEventListener(changeListener);
        }
    }

    /**
     * Tells the host whether any live message was added while this view was showing.
     */
    public boolean isNewMessageSentOrReceived() {
        return newMessageReceived;
    }

    /**
     * Activities are started through the host Activity, so their results reach this view only if
     * the host forwards them here. Non-OK results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request codes map to flows: 100 camera photo to editor, 115 edited camera photo, 10
        // gallery image to editor, 112 edited gallery image, 105 picked images, 20 picked video,
        // 200 captured video, 113 picked PDF.
        switch(requestCode) {
            case 200:
                compressAndUploadVideo();
                break;

            case 100:
                openImageEditor();
                break;

            case 112:
                onGalleryImageEdited(data);
                break;

            case 20:
                handleGalleryVideo(data);
                break;

            case 115:
                onCameraImageEdited(data);
                break;

            case 105:
                handleGalleryImages(data);
                break;

            case 113:
                uploadPdf(data.getData());
                break;

            case 10:
                openGalleryImageEditor(data);
        }
    }

    public void onBackPressed() {
        pauseAudio();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.ivSend) {
            sendMessage();
        } else if (v.getId() == ViewIds.bRetry) {
            retryLoad();
        } else if (v.getId() == ViewIds.ivAttachment) {
            showAttachmentDialog();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching removes only the child-added listener; cleanUp removes the change listener.
        super.onDetachedFromWindow();
        removeChatListener();
    }

    /**
     * Opens a full-screen carousel at the tapped position; the cast requires the adapter to pass
     * an ArrayList.
     */
    @Override
    public void onImageClicked(List<String> urls, int position) {
        if (urls == null || urls.isEmpty()) {
            return;
        }

        Intent intent = new Intent(getContext(), CarouselActivity.class);
        intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
        intent.putExtra("POS", position);
        getContext().startActivity(intent);
    }

    /**
     * Requires a network. A PDF URL takes precedence over a video URL, and a message with neither
     * does nothing.
     */
    @Override
    public void onItemClicked(ChatMessage chatMessage) {

        Intent intent;

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (!chatMessage.getPdfURL().isEmpty()) {
                intent = new Intent(getContext(), PdfRenderActivity.class);
                String url = chatMessage.getPdfURL();
                intent.putExtra("url", url);
                getContext().startActivity(intent);
            } else if (!chatMessage.getVideoURL().isEmpty()) {
                String fileUrl = chatMessage.getVideoURL();
                intent = new Intent(getContext(), VideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("media_url", fileUrl);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        } else {
            showToastRes(StringResources.no_internet_connection);
        }

    }

    /**
     * Already-deleted messages get no menu. Copy and translate are hidden for deleted, PDF and
     * audio messages, and delete is hidden when the adapter reports the message cannot be deleted.
     */
    @Override
    public void onItemLongClicked(final ChatMessage chatMessage, final boolean canDelete, boolean isDeleted, final int adapterPosition) {
        if (chatMessage.isDeleted()) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        View dialogView = LayoutInflater.from(getContext()).inflate(LayoutIds.chat_options_dialog, null);

        TextView copy = (TextView) dialogView.findViewById(ViewIds.tvCopy);
        TextView translate = (TextView) dialogView.findViewById(ViewIds.tvTranslate);
        TextView delete = (TextView) dialogView.findViewById(ViewIds.tvDelete);

        if (isDeleted) {
            copy.setVisibility(GONE);
            translate.setVisibility(GONE);
        }

        if (!canDelete) {
            delete.setVisibility(GONE);
        }

        if (!chatMessage.getPdfURL().isEmpty()) {
            copy.setVisibility(GONE);
            translate.setVisibility(GONE);
        }

        if (!chatMessage.getAudioURL().isEmpty()) {
            copy.setVisibility(GONE);
            translate.setVisibility(GONE);
        }

        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        if (alertDialog != null && alertDialog.getWindow() != null) {
            alertDialog.setCancelable(true);

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Title removal has to be requested before the dialog is shown and its content
            // installed.
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard(chatMessage.getMessage());
                    alertDialog.dismiss();
                }
            });

            translate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String txtToTranslate = chatMessage.getMessage();

                    translateMessage(txtToTranslate);

                    alertDialog.dismiss();
                }
            });

            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the newest message in the reversed list, so deleting it also
                    // marks the conversation's last message as deleted.
                    if (adapterPosition == 0) {
                        ChatHelper.markLastMessageAsDeleted(getContext(), chatUser.getKey());
                    }

                    ChatHelper.markMessageAsDelete(getContext(), chatUser.getKey(), chatMessage.getKey(), adapterPosition);

                    // The media-center entry is marked under docs, media or video, chosen by the
                    // first non-empty URL among PDF, image and video. Audio and text messages have
                    // no entry.
                    if (!chatMessage.getPdfURL().isEmpty()) {
                        ChatHelper.markMediaCenterAsDelete(getContext(), chatUser.getKey(), chatMessage.getKey(), "docs");
                    } else if (!chatMessage.getImageURL().isEmpty()) {
                        ChatHelper.markMediaCenterAsDelete(getContext(), chatUser.getKey(), chatMessage.getKey(), "media");
                    } else if (!chatMessage.getVideoURL().isEmpty()) {
                        ChatHelper.markMediaCenterAsDelete(getContext(), chatUser.getKey(), chatMessage.getKey(), "video");
                    }

                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * loadingMore is set after the request starts and nothing in this class resets it. From then
     * on, new messages auto-scroll only when they are the user's own or the list is at the bottom.
     */
    @Override
    public void onLoadMore() {
        loadOlderMessages();
        loadingMore = true;
        pauseAudio();
    }

    /**
     * Mute state is stored per chat user key under the chat category; onUnMuteClicked removes it.
     */
    public void onMuteClicked() {
        MuteUtils.saveMute(getContext(), "chat", chatUser.getKey());
    }

    public void onPause() {
        if (audioDialog != null) {
            audioDialog.dismiss();
        }
    }

    /**
     * Android calls these only for views that have an id. They let both files survive Activity
     * recreation while the camera or editor is in front, with the parent state nested under
     * super_state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        return bundle;
    }

    public void onUnMuteClicked() {
        MuteUtils.removeMute(getContext(), "chat", chatUser.getKey());
    }

    /**
     * The player is static and shared by every chat audio view; it is paused only when it is set
     * to play.
     */
    public void pauseAudio() {
        if (ChatAudioPlayerView.player != null && ChatAudioPlayerView.player.getPlayWhenReady()) {
            ChatAudioPlayerView.player.setPlayWhenReady(false);
        }
    }

    public void setNewMessageSentOrReceived(boolean newMessageSentOrReceived) {
        this.newMessageReceived = newMessageSentOrReceived;
    }

    /**
     * For an inactive user, the input footer is hidden permanently and the notice is shown for 3
     * seconds. Messages are loaded either way.
     */
    public void setUser(User user) {
        chatUser = user;
        if(!user.isIsActive())
        {
            footerCard.setVisibility(GONE);
            errorFooterCard.setVisibility(VISIBLE);
            deactiveMessageView.setText("This user is de-activated");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorFooterCard.setVisibility(GONE);
                }
            }, 3 * 1000);
        }
        loadLatestMessages();
    }

    /**
     * The anchors are taken in the order the fetch returned, before the sort. The list is then
     * sorted by ascending timestamp and reversed to newest first. Load-more is enabled only when
     * at least 10 messages arrived, and the live listener is attached even for an empty result.
     */
    private void setMessages(ArrayList<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            showEmptyState();
        } else {
            showChatList();

            this.messages.clear();

            this.messages.addAll(messages);

            if (adapter != null) {
                if (this.messages.size() > 0) {
                    firstMessage = this.messages.get(0);
                    lastMessage = this.messages.get(this.messages.size() - 1);
                }

                Collections.sort(this.messages, new Comparator<ChatMessage>() {
                    @Override
                    public int compare(ChatMessage o1, ChatMessage o2) {
                        if (o1.getTimestamp() > o2.getTimestamp()) {
                            return 1;
                        }

                        if (o1.getTimestamp() < o2.getTimestamp()) {
                            return -1;
                        }

                        return 0;
                    }
                });

                Collections.reverse(this.messages);

                // With fewer than the 10 requested messages, load-more is left off.
                if (this.messages.size() < 10) {
                    adapter.setItems(this.messages);
                }

                if (this.messages.size() >= 10) {
                    adapter.setItems(this.messages);
                    adapter.enableLoadMore();
                }

                adapter.notifyDataSetChanged();
                chatList.scrollToPosition(0);
            }
        }

        attachChildListener();
    }

    /**
     * Handles live additions. Each message gets its key, is passed to writeToUserStatus, and has
     * its text replaced with the deleted text if flagged. A message already in the list is dropped
     * only after that status write; new ones are inserted at the newest end.
     */
    private ChildEventListener addListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            ChatMessage msg = dataSnapshot.getValue(ChatMessage.class);

            if(msg !=null){
                msg.setKey(dataSnapshot.getKey());

                ChatHelper.writeToUserStatus(getContext(), msg, chatUser);

                if(msg.isDeleted()){
                    msg.setMessage(getContext().getString(StringResources.chat_deleted));
                }

                if (messages.isEmpty()) {
                    showChatList();
                }

                // Duplicates stop here, including the inclusive start message of the query.
                if(messages.contains(msg)) return;

                newMessageReceived = true;

                messages.add(0, msg);

                if (adapter != null) {
                    // When the adapter is still empty, the list is sorted by ascending timestamp
                    // and handed to it before the insert is announced.
                    if (adapter.getItemCount() == 0) {
                        Collections.sort(messages, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage o1, ChatMessage o2) {
                                if (o1.getTimestamp() > o2.getTimestamp()) {
                                    return 1;
                                }

                                if (o1.getTimestamp() < o2.getTimestamp()) {
                                    return -1;
                                }

                                return 0;
                            }
                        });

                        adapter.setItems(messages);
                    }

                    adapter.notifyItemInserted(0);

                    try{
                        // Scrolls to the newest message when it is the user's own, when the list
                        // is at the bottom, or when no older page has been requested. An exception
                        // from the user lookup is swallowed.
                        if (msg.getFrom().equalsIgnoreCase(Helper.getUser(getContext()).getUid()) || atBottom || !loadingMore) {
                            chatList.scrollToPosition(0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Handles changes, acting only on messages flagged as deleted. A match found in the list by
     * equality is replaced with a placeholder message that keeps the sender, receiver, timestamp
     * and key, and that position is refreshed.
     */
    private ChildEventListener changeListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            ChatMessage msg = dataSnapshot.getValue(ChatMessage.class);

            if (msg != null && msg.isDeleted()) {
                msg.setKey(dataSnapshot.getKey());

                int position = messages.indexOf(msg);

                if (position != -1) {
                    ChatMessage deletedMsg = new ChatMessage(msg.getFrom(), msg.getTo(), "\u2298 Deleted", msg.getTimestamp(), msg.getKey());
                    deletedMsg.setDeleted(true);

                    messages.set(position, deletedMsg);

                    chatList.getAdapter().notifyItemChanged(position);
                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Host contract: onUserRetrieved is called once the chat user is known.
     * getApiKeyForTranslation is read once in init, and a null key makes translation show a
     * key-required toast.
     */
    public interface ChatViewListener {
        void onUserRetrieved(User user);
        String getApiKeyForTranslation();
    }
}
