/*
 * Shows one leave request as a form inside a WebView and connects the page to native features.
 * Setup reads the launching intent's extras and fetches the form definition through
 * LeaveRequestDetailDBHelper, plus the stored answers when editing. It then loads an HTML template
 * and pushes the definition into the page once loading finishes. The page calls back through
 * FormJavaScriptInterface to save answers, to record the dates, leave type and notes that
 * validation checks, and to open the manager, image, video and signature pickers. Their results
 * arrive through onActivityResult and go back to the page via setResponse. Two Handlers guard the
 * loads with timeouts that successful loads and detaching cancel.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.common.util.JsonUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.ConfigIds;
import com.renrirel.knownuggetssdk.DimenRes;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.MapUtils;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.modules.forms.FormReadTracker;
import com.renrirel.knownuggetssdk.data.forms.FormRepository;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerType;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerBuilder;
import com.renrirel.knownuggetssdk.mediapicker.internal.entity.CaptureStrategy;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaUploadService.VideoUploadService;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;
import com.renrirel.knownuggetssdk.widget.SdkBottomSheetDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The context must be an AppCompatActivity that also implements LeaveRequestViewListener. init
 * throws when the listener is missing, and getAppCompactActivity casts the context directly. The
 * host activity must also forward its onActivityResult calls here.
 */
public class LeaveRequestDetailView extends RelativeLayout implements View.OnClickListener {

    /**
     * Package-private so FinishAfterFeedback can read it. It comes from the "is_new" extra or from
     * saved state, and it decides whether finishing after submit sets RESULT_OK.
     */
    boolean isNew;
    /**
     * Defaults to true when the extra is absent. In that case getForm hides the edit/submit row
     * and the preview button.
     */
    private boolean isMyResponses;

    private Toolbar toolbar;
    private TextView formNameText;
    private TextView submitView;

    private WebView webView;
    private CardView progressCard;

    /**
     * When true, getForm marks the form as read, and the toolbar's up button passes this value as
     * openFormsListOnExit to the save prompt.
     */
    private boolean isFromNotification;
    private LinearLayout editSubmitLayout;
    private TextView previewView;
    private TextView editView;

    private LeaveRequestViewListener listener;

    /**
     * Kept separate from delayHandler because cancelInitialTimeout clears every pending message on
     * this handler with removeCallbacksAndMessages(null). Sharing one handler would let one cancel
     * wipe out the other timer.
     */
    private Handler timeoutHandler;
    private Handler delayHandler;

    /**
     * Taken when init runs. It becomes the signature timestamp for a new submission, and
     * getFormAfterImageCapture treats 0 as not set.
     */
    private long pageOpenedTime;

    /**
     * Written by getOutputMediaFileUri as a side effect of recordVideo. onVideoRecordResult
     * uploads from this path. It is not part of the saved instance state.
     */
    private String outputMediaPath;
    private Uri videoUri;

    private File cameraFile;
    private File editedFile;

    /**
     * Raw JSON of the page's latest uploadImage request. saveImageResponse needs it to be
     * non-empty and to carry an id so it knows which question receives the images.
     */
    private String imgResponseStr = "";

    /**
     * Maps a question id to the JSON of its uploadVideo request, so results from the upload
     * service can be matched back to their question. A second upload for the same id replaces the
     * earlier entry.
     */
    private HashMap<String, String> videoResponses = new HashMap<>();

    /**
     * Id of the question whose video pick is in progress. Only one is tracked, so starting a
     * second pick before the first upload starts redirects that upload.
     */
    private String pendingVideoId = "";
    private String videoStoragePath;
    /**
     * Rebuilt on every sendVideoResponse call with a fresh timestamped name. startVideoUpload
     * relies on sendVideoId having just rebuilt it.
     */
    private StorageReference videoStorageRef;

    /**
     * Built lazily by showProgressDialog on first use and reused afterwards.
     */
    private AlertDialog progressDialog;

    /**
     * Set only by onRestoreInstanceState. It makes the annotation result (request code 103) reload
     * the form before the captured image is delivered.
     */
    private boolean isRestored = false;

    /**
     * Defaults to 6. Each uploadImage request overwrites it with its own limit, and
     * pickImagesFromGallery uses it as the maximum number of selectable images.
     */
    private long imageLimit = 6;

    /**
     * Package-private so FinishAfterFeedback can read it. When true, getForm loads stored answers
     * for an existing request instead of a blank form.
     */
    boolean isEdit;

    /**
     * Together with requestedUserId and managerId, these come from extras and default to an empty
     * string. The approve, reject and cancel calls do nothing unless the ids they need are
     * non-empty.
     */
    private String leaveRequestId;
    private String requestedUserId;
    private String managerId;
    private LinearLayout managerButtonLayout;

    /**
     * Stays null until the helper's getMangers task succeeds. It is passed unchanged to the
     * manager picker.
     */
    private ArrayList<User> managers;

    /**
     * notes and leaveType, together with startDate and endDate, are the four values
     * validateSubmission requires. Only postMessage updates them, based on the answer's id.
     */
    private String notes = "";
    private String leaveType = "";

    /**
     * Stays null until onManagerSelected receives a user. submitForm passes it to the helper, and
     * the success message reads its name.
     */
    private User selectedManager;

    /**
     * JSON of the page's pickContact request. setSelectedMangerResponse parses it to find the
     * question that receives the chosen manager.
     */
    private String pickContactResponse = "";
    /**
     * JSON of stored answers that the next form load should pre-fill. onPageFinished clears it
     * after loadWebForm has already captured it as a parameter.
     */
    private String editedFormResponse;
    private String editedFormTimestamp;
    private String formKey;
    /**
     * Base64 signature image, from either the signature dialog or the result with request code
     * 100. saveSignature stores it only when the form requires a signature.
     */
    private String signatureStr;
    private Boolean isSignatureRequired = false;


    private TextView approveView;
    private TextView rejectView;
    private LeaveRequestDetailDBHelper dbHelper;
    /**
     * Compared case-insensitively against "pending", "cancelled", "approved" and "rejected".
     * updateButtons and sendStatusResponse both call equalsIgnoreCase on it, so it must not be
     * null.
     */
    private String leaveStatus;
    private TextView cancelView;
    /**
     * endDate and startDate hold 0 until the page reports a date range. validateSubmission treats
     * 0 as not chosen.
     */
    private long endDate;
    private long startDate;

    /**
     * Drops the helper. The next getLeaveRequestDetailDBHelper call creates a fresh one, so calls
     * made after detaching still get a helper.
     */
    public void cleanUp() {
        dbHelper = null;
    }

    /**
     * Lazily creates the helper. Every data call in this view goes through this method rather than
     * the field.
     */
    public LeaveRequestDetailDBHelper getLeaveRequestDetailDBHelper() {
        if (dbHelper == null) {
            dbHelper = new LeaveRequestDetailDBHelper();
        }
        return dbHelper;
    }

    /**
     * Implemented by the host activity and captured in init. It is notified on submit, asked to
     * open the forms list, and asked to share.
     */
    public interface LeaveRequestViewListener {
        void onSubmitted(long submittedTime);

        void openFormsListPage();

        void onShareClicked();
    }

    /**
     * Asks whether to leave. "Yes" first discards the stored draft answers through
     * removeFormResponses. It then opens the forms list when requested and a listener exists,
     * otherwise it finishes with RESULT_OK. "No" only closes the dialog, and opens the forms list
     * when requested, so the screen stays put otherwise. The dialog is not cancelable, so one of
     * the two buttons must be chosen. Any exception, for example from a non-AppCompat context, is
     * only printed.
     */
    public void promptDialogAndFinish(final boolean openFormsListOnExit) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder builderForm = new AlertDialog.Builder(getContext());
                final View view = LayoutInflater.from(getContext()).inflate(LayoutIds.save_leave_request, null);
                final TextView yesView = (TextView) view.findViewById(ViewIds.tvYes);
                final TextView noView = (TextView) view.findViewById(ViewIds.tvNo);
                builderForm.setView(view);
                final AlertDialog dialog = builderForm.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Requested after create() but before show(). Window features cannot be
                    // requested once the dialog's content has been installed.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    yesView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            getLeaveRequestDetailDBHelper().removeFormResponses(getContext());
                            if (openFormsListOnExit && listener != null) {
                                listener.openFormsListPage();
                            } else {
                                getAppCompactActivity().setResult(Activity.RESULT_OK);
                                getAppCompactActivity().finish();
                            }
                        }
                    });
                    noView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (openFormsListOnExit && listener != null) {
                                listener.openFormsListPage();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three constructors end in init, so inflating from code or from XML runs the same setup.
     * That setup includes reading the intent and starting the form fetch.
     */
    public LeaveRequestDetailView(Context context) {
        super(context);
        init(context, null);
    }

    public LeaveRequestDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LeaveRequestDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * All six buttons share onClick, which dispatches on the view id.
     */
    private void setClickListeners() {
        submitView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        editView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        approveView.setOnClickListener(this);
        rejectView.setOnClickListener(this);
    }

    /**
     * Preview stays dimmed and unclickable until onManagerSelected receives a manager and calls
     * enablePreview. Review mode therefore needs a chosen manager.
     */
    private void disablePreview() {
        if (previewView != null) {
            previewView.setClickable(false);
            previewView.setAlpha(0.4f);
        }
    }

    private void enablePreview() {
        if (previewView != null) {
            previewView.setClickable(true);
            previewView.setAlpha(1f);
        }
    }


    private void onLayoutReady() {
    }

    /**
     * The order matters. The listener check comes first so a wrong host fails before anything is
     * inflated. bindViews must run before any method touches the views. getForm runs last because
     * it reads the intent and immediately shows progress and hides controls.
     */
    private void init(Context context, AttributeSet attrs) {
        pageOpenedTime = System.currentTimeMillis();

        timeoutHandler = new Handler();
        delayHandler = new Handler();

        if (context instanceof LeaveRequestViewListener) {
            listener = (LeaveRequestViewListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FormViewListener");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.view_leave_request_detail, this, true);

        bindViews(view);

        setBackgroundColor(Color.parseColor(""));
        setClickListeners();
        disablePreview();
        setupToolbar();
        setToolbarName(getContext().getString(StringResources.leave_request));
        getForm();
    }

    /**
     * Makes the toolbar the action bar. The up button hides the keyboard and asks the page to post
     * the field still being edited. It then offers the save/discard prompt for requests not being
     * edited, while an edit just closes. Failures are only printed.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        hideKeyboard();

                        // Asynchronous: the page answers through getLastResponseEdit, which may
                        // arrive after the prompt below is already showing.
                        submitLastInputFieldResponse();

                        if (!isEdit) {
                            promptDialogAndFinish(isFromNotification);
                        } else {
                            onBackPressed();
                        }
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolbarName(String name) {
        if (formNameText != null) {
            formNameText.setText(name);
        }
    }

    /**
     * Only looks views up by id. Click wiring and visibility are set later by setClickListeners
     * and updateButtons.
     */
    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        formNameText = (TextView) view.findViewById(ViewIds.tvFormName);
        submitView = (TextView) view.findViewById(ViewIds.tvSubmit);
        webView = (WebView) view.findViewById(ViewIds.wvForm);
        progressCard = (CardView) view.findViewById(ViewIds.cvProgress);

        editSubmitLayout = (LinearLayout) view.findViewById(ViewIds.editSubmitLayout);

        LinearLayout leaveRequestButtonLayout = (LinearLayout) view.findViewById(ViewIds.leaveRequestButtonLayout);
        managerButtonLayout = (LinearLayout) view.findViewById(ViewIds.managerButtonLayout);

        approveView = (TextView) view.findViewById(ViewIds.tvApprove);
        rejectView = (TextView) view.findViewById(ViewIds.tvReject);
        cancelView = (TextView) view.findViewById(ViewIds.tvCancel);

        editView = (TextView) view.findViewById(ViewIds.tvEdit);
        previewView = (TextView) view.findViewById(ViewIds.tvPreview);

        onLayoutReady();
    }

    /**
     * Chooses the action buttons from the viewer's role and the status. A manager looking at a
     * pending request gets approve and reject. The requester of a pending request gets cancel. Any
     * other status hides both sets. For example, isManagerReceived false with status "Pending"
     * shows cancel and leaves the manager row as it was. An empty status counts as not pending.
     */
    private void updateButtons() {
        if (isManagerReceived) {
            if (leaveStatus.equalsIgnoreCase("pending")) {
                managerButtonLayout.setVisibility(VISIBLE);
                cancelView.setVisibility(GONE);
                rejectView.setVisibility(VISIBLE);
                approveView.setVisibility(VISIBLE);
            } else {
                managerButtonLayout.setVisibility(GONE);
                cancelView.setVisibility(GONE);
            }
        } else {
            if (leaveStatus.equalsIgnoreCase("pending")) {
                cancelView.setVisibility(VISIBLE);

            } else {
                managerButtonLayout.setVisibility(GONE);
                cancelView.setVisibility(GONE);
            }
        }
    }

    /**
     * Registered on the page as "KnowJSInterface" in loadWebForm. WebView calls these methods on
     * its own background thread, not the UI thread, which is why the responses going back to the
     * page are posted onto the WebView.
     */
    public class FormJavaScriptInterface {
        private Context context;

        public FormJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Every answer is saved through the helper before it is parsed. Three special question ids
         * then update local fields used by validation and submit. For example, an answer with id
         * "-notes" and a string response becomes notes. A JSON null parses to null and only the
         * save happens.
         */
        @JavascriptInterface
        public void postMessage(String response) {
            saveFormResponse(response);
            final FormUserResponse formUserResponse = GsonWrapper.createGson().fromJson(response, FormUserResponse.class);
            if (formUserResponse != null) {
                if (formUserResponse.getId().equalsIgnoreCase("-date-range")) {
                    setStartAndEndDate(formUserResponse);
                } else if (formUserResponse.getId().equalsIgnoreCase("-notes")) {
                    setNotes(formUserResponse);
                } else if (formUserResponse.getId().equalsIgnoreCase("-leave-type")) {
                    setLeaveType(formUserResponse);
                }
            }
        }

        /**
         * Keeps the request so the picked manager can be written back into the same question. The
         * manager list is whatever getMangers has delivered so far.
         */
        @JavascriptInterface
        public void pickContact(String response) {
            pickContactResponse = response;
            openManagerPicker(managers);
        }

        /**
         * The request's limit replaces imageLimit before the picker opens, so the gallery caps the
         * selection at that count.
         */
        @JavascriptInterface
        public void uploadImage(String params) {
            imgResponseStr = params;
            FormUserResponse userResponse = GsonWrapper.createGson().fromJson(imgResponseStr, FormUserResponse.class);
            if (userResponse != null) {
                imageLimit = userResponse.getLimit();
            }
            showImagePickerDialog();
        }

        /**
         * Records the request under its question id and marks it pending before the picker opens.
         * startVideoUpload and the upload receiver look the request up again by that id.
         */
        @JavascriptInterface
        public void uploadVideo(String params) {
            FormUserResponse formUserResponse = GsonWrapper.createGson().fromJson(params, FormUserResponse.class);
            videoResponses.put(formUserResponse.getId(), params);
            pendingVideoId = formUserResponse.getId();
            showVideoPickerDialog();
        }

        /**
         * A direct URL plays at once. Otherwise the storage path is URL-decoded as UTF-8 and
         * resolved to a download URL through fetchDownloadUrl before playback.
         */
        @JavascriptInterface
        public void previewVideo(String params) {
            FormUserResponse formUserResponse = GsonWrapper.createGson().fromJson(params, FormUserResponse.class);
            if (formUserResponse.getUrl() != null && !formUserResponse.getUrl().isEmpty()) {
                playVideo(formUserResponse.getUrl());
            } else {
                try {
                    showToast(String.format(Locale.getDefault(), "",
                            getContext().getString(StringResources.loading), getContext().getString(StringResources.please_wait)));
                    fetchDownloadUrl(URLDecoder.decode(formUserResponse.getGsPath(), "UTF-8"))
                            .continueWith(task -> playDownloadedVideo(task));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * fetchDownloadUrl never faults and signals failure with an empty string, so both a fault
         * and an empty result end in the failure toast.
         */
        private Object playDownloadedVideo(Task task) {
            if (!task.isFaulted() && task.isCompleted() && !((String) task.getResult()).isEmpty()) {
                playVideo((String) task.getResult());
            } else {
                showToast("Failed to load video");
            }
            return null;
        }

        /**
         * The page's reply to the native getLastResponseEdit() call. It is saved the same way as
         * postMessage but is not parsed, so dates, notes and leave type are not updated from it.
         */
        @JavascriptInterface
        public void getLastResponseEdit(String response) {
            saveFormResponse(response);
        }

        /**
         * Opens the signature pad. The drawn image is sent back to the question described by
         * params.
         */
        @JavascriptInterface
        public void captureImage(String params) {
            showSignatureDialog(params);
        }

        @JavascriptInterface
        public void getFormResponses(String response) {
            Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fallback for a slow template fetch: after 10 seconds the bundled asset template is loaded
     * instead. loadFormTemplate's continuation cancels this through cancelDelayedCallbacks when
     * the fetch answers in time.
     */
    private void scheduleFormLoad(final String definition, final String response) {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelDelayedCallbacks();
                hideProgress();
                loadFormWebView(definition, response, "file:///android_asset/know_form.html");
            }
        }, 10000);
    }

    /**
     * Builds the read-only "status" answer shown at the top of an opened request. For a pending
     * request, a manager sees the submitter's name and the requester sees who it was submitted to.
     * Approved and rejected requests add the reviewer's comment, and a cancelled one carries the
     * status only. The JSON is escaped and then embedded in a single-quoted setResponse call.
     */
    private void sendStatusResponse() {
        final FormUserResponse formUserResponse = new FormUserResponse();
        HashMap<String, Object> responseMap = null;
        if (isManagerReceived && leaveStatus.equalsIgnoreCase("pending")) {
            responseMap = new HashMap<>();
            responseMap.put("status", "Pending");
            responseMap.put("title", "Submitter Name");
            responseMap.put("name", submitterName);
        } else if (leaveStatus.equalsIgnoreCase("pending")) {
            responseMap = new HashMap<>();
            responseMap.put("status", "Pending");
            responseMap.put("title", "Submitted To");
            responseMap.put("name", submittedTo);
        } else if (leaveStatus.equalsIgnoreCase("cancelled")) {
            responseMap = new HashMap<>();
            responseMap.put("status", "Cancelled");
        } else if (leaveStatus.equalsIgnoreCase("approved")) {
            responseMap = new HashMap<>();
            responseMap.put("status", "Approved");
            responseMap.put("title", "");
            responseMap.put("name", submittedTo);
            responseMap.put("comment", comment);
        } else if (leaveStatus.equalsIgnoreCase("rejected")) {
            responseMap = new HashMap<>();
            responseMap.put("status", "Rejected");
            responseMap.put("title", "");
            responseMap.put("name", submittedTo);
            responseMap.put("comment", comment);
        }
        // An unknown status still posts the response, only without id and content
        if (responseMap != null) {
            formUserResponse.setId("status");
            formUserResponse.setResponse(responseMap);
        }
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        final String json = escapeForJsString(gson.toJson(formUserResponse));

        webView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("LeaveReq", json);
                // evaluateJavascript exists from API 19 (KitKat). Older versions run the same
                // script through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:setResponse('" + json + "')", null);
                } else {
                    webView.loadUrl("javascript:setResponse('" + json + "')");
                }
            }
        });
    }

    /**
     * Sends a single base64 JPEG, written as a data URI, as the answer to the question parsed from
     * params. The signature dialog uses this. Unparseable params send nothing.
     */
    private void sendImageResponse(String params, String encodedImage) {
        FormUserResponse userResponse = GsonWrapper.createGson().fromJson(params, FormUserResponse.class);
        if (userResponse != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("data:image/jpeg;base64," + encodedImage);
            userResponse.setResponse(arrayList);
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            final String json = escapeForJsString(gson.toJson(userResponse));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:setResponse('" + json + "')", null);
                    } else {
                        webView.loadUrl("javascript:setResponse('" + json + "')");
                    }
                }
            });
        }
    }

    private void cancelInitialTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelDelayedCallbacks() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Not cancelable, and OK finishes the activity, so reaching this dialog always ends the
     * screen.
     */
    private void showServerErrorDialog() {
        DialogUtils.showResConfirmDialog(getContext(), StringResources.error, StringResources.couldnot_reach_server_msg, false, false, new DialogUtils.ConfirmDialogListener() {
            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onOkClicked() {
                try {
                    getAppCompactActivity().finish();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Reads comment, status and the reviewer's name from the stored request. submittedTo changes
     * only when that name is non-empty, and the buttons are refreshed for the new status. Only
     * when non-empty stored answers exist is the initial timeout cancelled here. In that case they
     * are serialized into editedFormResponse before loadFormDefinition runs, because that load
     * reads the field.
     */
    private void handleFormResponse(Task<HashMap<String, Object>> task) {
        MapUtils utils = new MapUtils();
        final HashMap<String, Object> employeeHashmap = MapUtils.getHashMapfromMap(task.getResult(), "respondedBy");

        comment = MapUtils.getStringFromMap(task.getResult(), "comment");
        leaveStatus = MapUtils.getStringFromMap(task.getResult(), "status");
        if (!MapUtils.getStringFromMap(employeeHashmap, "name").isEmpty()) {
            submittedTo = MapUtils.getStringFromMap(employeeHashmap, "name");
        }
        updateButtons();
        if (task.getResult().containsKey("responses")) {
            final HashMap formResponsesHashMap = (HashMap) task.getResult().get("responses");
            if (formResponsesHashMap != null && !formResponsesHashMap.isEmpty()) {
                cancelInitialTimeout();
                showProgress();
                Gson gson = GsonWrapper.createGson();
                editedFormResponse = gson.toJson(formResponsesHashMap);
                loadFormDefinition();
            }
        }
    }

    /**
     * Reads every setting from the launching intent, so this view only works inside an Activity
     * started with these extras. Missing extras stop here after a toast. Editing fetches the
     * stored request for requestedUserId. Otherwise a blank form is fetched, and the manager list
     * is requested alongside it. Both paths arm a 10-second timeout first.
     */
    private void getForm() {

        final Bundle extras = ((Activity) getContext()).getIntent().getExtras();
        if (extras == null) {
            showToast(getContext().getString(StringResources.error_retrieving_data));
            return;
        }
        showProgress();
        isEdit = extras.getBoolean("is_edit");
        isNew = extras.getBoolean("is_new");
        isMyResponses = extras.getBoolean("is_my_responses", true);
        isFromNotification = extras.getBoolean("is_from_notification", false);

        final String userId = extras.getString("userId", Helper.getUser(getContext()).getUid());
        requestedUserId = extras.getString("requestedUserId", "");
        leaveRequestId = extras.getString("leaveRequestId", "");
        managerId = extras.getString("managerId", "");
        isManagerReceived = extras.getBoolean("isMangerReceivedApplication", false);

        leaveStatus = extras.getString("leaveStatus", "");
        submitterName = extras.getString("submitterName", "");
        submittedTo = extras.getString("submittedTo", "");
        comment = extras.getString("comment", "");

        if (isMyResponses) {
            editSubmitLayout.setVisibility(GONE);
            previewView.setVisibility(GONE);
        }
        updateButtons();

        // Falls back to the generic leave request title when no submitter name was passed.
        setToolbarName(submitterName.isEmpty()?getContext().getString(StringResources.leave_request):submitterName);

        if (isEdit) {
            formKey = extras.getString("form_id");
            editedFormTimestamp = extras.getString("form_timestamp");
            String formName = extras.getString("form_name", "");
            if (formKey == null)
                return;
            showProgress();
            setInitialTimeOut(10000);
            getLeaveRequestDetailDBHelper().getLeaveResponse(getContext(), formKey, requestedUserId)
                    .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                        @Override
                        public Object then(Task<HashMap<String, Object>> task) {
                            // A failed fetch yields no result, so it lands in the toast branch.
                            if (task.getResult() != null && task.getResult() instanceof HashMap) {
                                handleFormResponse(task);
                            } else {
                                showToast(getContext().getString(StringResources.error_retrieving_data));
                            }
                            return null;
                        }
                    });
        } else {
            final UserForm userForm = (UserForm) extras.getSerializable("user_form");
            if (userForm == null) {
                Logger.logError("LeaveRequestDetailView", "userForm obj is null");
                return;
            }
            if (isFromNotification) {
                setFormReadIfOpenedFromClickingNotification(userForm);
            }

            setInitialTimeOut(10000);
            // Cancelling the timeout and hiding progress come first, so the timeout cannot fire
            // once any result, good or bad, has arrived.
            getLeaveRequestDetailDBHelper().getFormHashMap(getContext())
                    .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                        @Override
                        public Object then(Task<HashMap<String, Object>> task) {
                            cancelInitialTimeout();
                            hideProgress();
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getContext().getString(StringResources.error_retrieving_data));
                            } else {
                                final HashMap<String, Object> formHashmap = task.getResult();

                                setFormNameInToolbar(formHashmap);

                                setSignatureRequired(formHashmap);
                                // Assigned only after a successful fetch. Video storage paths and
                                // the submit feedback both need it.
                                formKey = userForm.getKey();

                                if (formHashmap != null && formHashmap.containsKey("questions")) {
                                    final HashMap formQuestionsHashmap = (HashMap) formHashmap.get("questions");
                                    final Gson gson = GsonWrapper.createGson();
                                    final String formDefinition = gson.toJson(formQuestionsHashmap);
                                    loadForm(formDefinition, null);
                                } else {
                                    submitView.setVisibility(View.GONE);
                                    showErrorDialog(getContext().getString(StringResources.error), getContext().getString(StringResources.error_retrieving_data));
                                }
                            }
                            return null;
                        }
                    });

            if (dbHelper == null) return;
            dbHelper.getMangers(getContext())
                    .continueWith(new Continuation<ArrayList<User>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<User>> task) {
                            if (task.getResult() != null && !task.isFaulted()) {
                                managers = task.getResult();
                            }
                            return null;
                        }
                    });
        }
    }


    /**
     * Edit path: fetches the definition and loads it together with the stored answers, so the page
     * opens pre-filled. Unlike the new-form path, it leaves the toolbar title alone.
     */
    private void loadFormDefinition() {
        getLeaveRequestDetailDBHelper().getFormHashMap(getContext())
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) {
                        hideProgress();
                        if (task.isCancelled() || task.isFaulted()) {
                            showToast(getContext().getString(StringResources.error_retrieving_data));
                        } else {
                            final HashMap<String, Object> formHashmap = task.getResult();

                            setSignatureRequired(formHashmap);

                            if (formHashmap != null && formHashmap.containsKey("questions")) {
                                final HashMap formQuestionsHashmap = (HashMap) formHashmap.get("questions");
                                final Gson gson = GsonWrapper.createGson();
                                final String formDefinition = gson.toJson(formQuestionsHashmap);
                                loadForm(formDefinition, editedFormResponse);
                            } else {
                                submitView.setVisibility(View.GONE);
                                showErrorDialog(getContext().getString(StringResources.error), getContext().getString(StringResources.error_retrieving_data));
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * A missing flag resets the value to false, so a form loaded after one that needed a signature
     * does not inherit the requirement.
     */
    private void setSignatureRequired(HashMap<String, Object> formHashMap) {
        if (formHashMap != null && formHashMap.containsKey("isSignatureRequired")) {
            isSignatureRequired = (Boolean) formHashMap.get("isSignatureRequired");
        } else {
            isSignatureRequired = false;
        }
    }

    /**
     * Only a non-empty string name replaces the title. Anything else keeps what is shown.
     */
    private void setFormNameInToolbar(HashMap<String, Object> formHashMap) {
        if (formHashMap != null && formHashMap.containsKey("name")) {
            Object name = formHashMap.get("name");
            if (name instanceof String) {
                String formName = (String) name;
                if (!formName.isEmpty()) {
                    formNameText.setText(formName);
                }
            }
        }
    }

    private void setFormReadIfOpenedFromClickingNotification(UserForm userForm) {
        new FormReadTracker().markFormRead(getContext(), userForm);
    }

    /**
     * Request code 1 records a video, and any other value opens the gallery. When a permission is
     * missing, one dialog explains which ones are needed and nothing else happens, so the user has
     * to choose again after granting.
     */
    private void checkVideoPermissions(int requestCode) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder
                    = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            PermissionDialogHelper permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));

        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder
                    = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            PermissionDialogHelper permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_video_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder
                    = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            PermissionDialogHelper permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.video_storage_permission_message));
        } else {
            if (requestCode == 1) {
                recordVideo();
            } else {
                openGalleryVideoPicker();
            }
        }
    }

    /**
     * Single-video selection. The result comes back with request code 24, which onActivityResult
     * routes to onGalleryVideoResult.
     */
    private void openGalleryVideoPicker() {
        MediaPickerBuilder builder = ImagePicker.from(getAppCompactActivity())
                .choose(MediaPickerType.videoTypes(), true);

        builder.countable(true);
        builder.capture(true);
        builder.showSingleMediaType(false);
        builder.captureStrategy(new CaptureStrategy(true, "com.renrirel.knownuggets.service.provider"));
        builder.maxSelectable(1);
        builder.gridExpectedSize(getResources().getDimensionPixelSize(DimenRes.grid_expected_size));
        builder.restrictOrientation(1);
        builder.thumbnailScale(0.85f);
        builder.originalEnable(false);
        builder.maxOriginalSize(10);
        builder.autoHideToolbarOnSingleTap(true);
        builder.forResult(24);

    }

    /**
     * The camera writes to the file behind videoUri. getOutputMediaFileUri also records that path
     * in outputMediaPath for the upload. Quality 1 asks for high quality. The result uses request
     * code 25.
     */
    public void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoUri = getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        getAppCompactActivity().startActivityForResult(intent, 25);
    }

    /**
     * Names the file after the current time in milliseconds, in the external storage root. The
     * FileProvider authority is the package name plus ".provider", which has to match a provider
     * declared by the app.
     */
    private Uri getOutputMediaFileUri() {
        outputMediaPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + "" + new Date().getTime() + "";
        return FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", new File(outputMediaPath));
    }

    /**
     * Shows the bottom sheet. If building it throws, a plain list dialog from a string array takes
     * over, where index 0 records and index 1 opens the gallery, the same codes the sheet uses.
     */
    private void showVideoPickerDialog() {
        try {
            final SdkBottomSheetDialog mBottomSheetDialog = new SdkBottomSheetDialog(getAppCompactActivity(), StyleRes.BottomSheetDialogTheme);
            View sheetView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_video_picker, null);
            LinearLayout takeVideoLayout = (LinearLayout) sheetView.findViewById(ViewIds.llTakeVideo);
            LinearLayout vedioFromGalleryLayout = (LinearLayout) sheetView.findViewById(ViewIds.llVideoFromGallery);
            LinearLayout cancelLayout = (LinearLayout) sheetView.findViewById(ViewIds.llCancel);

            takeVideoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkVideoPermissions(1);
                    mBottomSheetDialog.dismiss();
                }
            });


            vedioFromGalleryLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkVideoPermissions(2);
                    mBottomSheetDialog.dismiss();
                }
            });

            cancelLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });

            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();

        } catch (Exception exception) {
            exception.printStackTrace();
            AlertDialog.Builder adb = new AlertDialog.Builder(getAppCompactActivity());
            String[] choices = getContext().getResources().getStringArray(ConfigIds.video_picker_choices);
            adb.setItems(choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int items) {
                    switch (items) {
                        case 0:
                            checkVideoPermissions(1);
                            break;
                        case 1:
                            checkVideoPermissions(2);
                            break;
                    }
                }
            });
            adb.show();
        }
    }

    /**
     * Same pattern as the video picker: option 1 is the camera and option 2 the gallery. The
     * fallback list maps indexes 0 and 1 to those two codes. The sheet's own cancel row is hidden
     * because this dialog is cancelable.
     */
    private void showImagePickerDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View sheetView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_image_picker, null);
            LinearLayout takePhotoLayout = (LinearLayout) sheetView.findViewById(ViewIds.llTakePhoto);
            LinearLayout photoFromGalleryLayout = (LinearLayout) sheetView.findViewById(ViewIds.llPhotoFromGallery);
            LinearLayout cancelLayout = (LinearLayout) sheetView.findViewById(ViewIds.llCancel);
            final LinearLayout root = (LinearLayout) sheetView.findViewById(ViewIds.llRoot);

            cancelLayout.setVisibility(GONE);
            root.setBackgroundResource(DrawableResources.rounded_dialog_bg_1);
            builder.setView(sheetView);
            final AlertDialog dialog = builder.create();
            if (dialog != null && dialog.getWindow() != null) {
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                takePhotoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkImagePermissions(1);
                        dialog.dismiss();
                    }
                });
                photoFromGalleryLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkImagePermissions(2);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder adb = new AlertDialog.Builder(getAppCompactActivity());
            String[] choices = getContext().getResources().getStringArray(ConfigIds.photo_picker_choices);
            adb.setItems(choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int items) {
                    switch (items) {
                        case 0:
                            checkImagePermissions(1);
                            break;
                        case 1:
                            checkImagePermissions(2);
                            break;
                    }
                }
            });
            adb.show();
        }
    }

    /**
     * Request code 1 takes a photo, and any other value opens the gallery. A missing permission
     * only shows an explanation dialog and does not continue.
     */
    private void checkImagePermissions(int requestCode) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder
                    = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            PermissionDialogHelper permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder
                    = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withCamera(true);
            PermissionDialogHelper permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder
                    = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            PermissionDialogHelper permissionDialogHelper = builder.build();
            permissionDialogHelper.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_storage_perm_message));
        } else {
            if (requestCode == 1) {
                launchCamera();
            } else {
                pickImagesFromGallery();
            }
        }
    }

    /**
     * cameraFile is kept so the annotation step and the later upload can find the photo. The
     * result uses request code 102, which leads to launchImageAnnotation. A null file only shows a
     * toast.
     */
    private void launchCamera() {
        cameraFile = MediaFileUtils.createImageFile("Submit Form");
        if (cameraFile != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile));
            getAppCompactActivity().startActivityForResult(cameraIntent, 102);
        } else {
            showToast(StringResources.cannot_create_file);
        }
    }

    /**
     * The long limit is narrowed to int for the picker. The result uses request code 101, routed
     * to onImagesPicked.
     */
    private void pickImagesFromGallery() {
        int count = (int) imageLimit;
        MediaPickerBuilder builder = ImagePicker.from(getAppCompactActivity())
                .choose(MediaPickerType.imageTypes(), true);

        builder.countable(true);
        builder.capture(true);
        builder.showSingleMediaType(false);
        builder.captureStrategy(new CaptureStrategy(true, "com.renrirel.knownuggets.service.provider"));
        builder.maxSelectable(count);
        builder.gridExpectedSize(getResources().getDimensionPixelSize(DimenRes.grid_expected_size));
        builder.restrictOrientation(1);
        builder.thumbnailScale(0.85f);
        builder.originalEnable(false);
        builder.maxOriginalSize(10);
        builder.autoHideToolbarOnSingleTap(true);
        builder.forResult(101);

    }

    /**
     * Uses the platform default charset. Base64.DEFAULT wraps its output with a newline every 76
     * characters, and JsonUtils.escapeString later turns those newlines into \n escapes inside the
     * script.
     */
    private String encodeBase64(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

    private static String escapeForJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '<':
                    sb.append("\\u003C");
                    break;
                case '>':
                    sb.append("\\u003E");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Passing null responses loads a blank form. Non-null responses, even an empty string, take
     * the pre-fill path.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadForm(String formDefinition, String responses) {
        loadFormTemplate(formDefinition, responses);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadFormWebView(final String formDefinition, final String responses, String formHtmlTemplatePath) {
        // Pre-filling is chosen by whether responses is non-null, not by its content.
        boolean updateResponses = false;
        if (responses != null) {
            updateResponses = true;
        }
        loadWebForm(formDefinition, responses, formHtmlTemplatePath, updateResponses);
    }

    /**
     * The 10-second fallback is armed before the template fetch starts, and the fetch's
     * continuation disarms it. A null template falls back to the bundled asset, and any other
     * result is loaded as the page URL.
     */
    private void loadFormTemplate(final String formDefinition, final String responses) {
        scheduleFormLoad(formDefinition, responses);
        showProgress();
        getLeaveRequestDetailDBHelper().getFormHtmlTemplate(getContext())
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        cancelDelayedCallbacks();
                        hideProgress();
                        if (task.isCancelled() || task.isFaulted()) {
                            showToast(getContext().getString(StringResources.error_retrieving_data));
                        } else {
                            if (task.getResult() == null) {
                                loadFormWebView(formDefinition, responses, "file:///android_asset/know_form.html");
                            } else {
                                loadFormWebView(formDefinition, responses, task.getResult());
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * The JavaScript interface is attached before loadUrl so the page's scripts can reach it from
     * the first load. Each call installs a new WebViewClient, so the latest load decides what
     * onPageFinished pushes.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebForm(final String formDefinition, final String responses, String path, final boolean updateResponses) {
        showProgress();
        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new FormJavaScriptInterface(getContext()), "KnowJSInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Cleared here because its value has already been captured in the responses
                // parameter. A later reload only pre-fills if a caller sets the field again.
                editedFormResponse = null;
                hideProgress();
                submitView.setVisibility(View.VISIBLE);
                if (formDefinition != null && !formDefinition.isEmpty()) {
                    if (updateResponses) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Both definition and answers are base64-encoded before escaping, so
                            // their JSON never has to survive being quoted. The trailing true
                            // tells the page it is receiving existing answers.
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(formDefinition)) + "', '" + JsonUtils.escapeString(encodeBase64(responses)) + "',true)", null);
                        } else {
                            webView.loadUrl("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(formDefinition)) + "', '" + JsonUtils.escapeString(encodeBase64(responses)) + "',true)", null);
                        }
                        // The status block goes out only on the pre-fill path, which is how opened
                        // requests are loaded.
                        sendStatusResponse();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(formDefinition)) + "", null);
                        } else {
                            webView.loadUrl("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(formDefinition)) + "");
                        }
                    }
                } else {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleWebError(errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Hands a main-frame error to the callback above, and nothing else.
                super.onReceivedError(view, request, error);
            }
        });
        webView.loadUrl(path);
    }

    /**
     * Only the listed network and file error codes produce a dialog. Any other code returns
     * silently, leaving the page as it is.
     */
    private void handleWebError(int errorCode, String description) {
        String errorMessage;
        String errorTitle;
        getContext().getString(StringResources.error);
        getContext().getString(StringResources.error_retrieving_data);

        if (errorCode == WebViewClient.ERROR_AUTHENTICATION
                || errorCode == WebViewClient.ERROR_TIMEOUT
                || errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS
                || errorCode == WebViewClient.ERROR_UNKNOWN
                || errorCode == WebViewClient.ERROR_BAD_URL
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION
                || errorCode == WebViewClient.ERROR_REDIRECT_LOOP
                || errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME
                || errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME
                || errorCode == WebViewClient.ERROR_IO) {
            errorMessage = "";
            errorTitle = "";
        } else if (errorCode == WebViewClient.ERROR_FILE) {
            errorMessage = "Generic file error";
            errorTitle = "File";
        } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
            errorMessage = "File not found";
            errorTitle = "File";
        } else {
            return;
        }

        showErrorDialog(errorTitle, errorMessage);
    }

    /**
     * Skipped while the activity is finishing. OK finishes the activity, and any exception is
     * swallowed.
     */
    private void showErrorDialog(String errorTitle, String errorMessage) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                DialogUtils.showMessageDialog(getContext(), errorTitle, errorMessage, false, false, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onCancelClicked() {

                    }

                    @Override
                    public void onOkClicked() {
                        getAppCompactActivity().finish();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Null or empty answers are only logged and never reach the helper.
     */
    private void saveFormResponse(String response) {
        if (response != null && !response.isEmpty()) {
            if (isEdit) {
                getLeaveRequestDetailDBHelper().updateFormResponse(getContext(), response);
            } else {
                getLeaveRequestDetailDBHelper().updateFormResponse(getContext(), response);
            }
        } else {
            Logger.logError("LeaveRequestDetailView", "Response null or empty");
        }
    }

    /**
     * Every encoded image becomes a JPEG data URI in the answer of the stored uploadImage
     * question. For example, two picked images produce a two-element list. The script is posted to
     * the WebView and then delayed one more second before running. A missing or id-less request
     * ends in the log and toast below, while a serialization exception is only logged.
     */
    private void saveImageResponse(ArrayList<String> encodedImages) {
        if (!imgResponseStr.isEmpty()) {
            FormUserResponse formUserResponse = GsonWrapper.createGson().fromJson(imgResponseStr, FormUserResponse.class);
            if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
                ArrayList<String> imageResponses = new ArrayList<>();
                Iterator<String> iterator = encodedImages.iterator();
                while (iterator.hasNext()) {
                    imageResponses.add("data:image/jpeg;base64," + iterator.next());
                }
                formUserResponse.setResponse(imageResponses);
                try {
                    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    final String json = escapeForJsString(gson.toJson(formUserResponse));
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        webView.evaluateJavascript("javascript:setResponse('" + json + "')", null);
                                    } else {
                                        webView.loadUrl("javascript:setResponse('" + json + "')");
                                    }
                                }
                            }, 1000);
                        }
                    });
                    return;
                } catch (Exception e) {
                    Logger.logError("LeaveRequestDetailView", e.getMessage());
                    return;
                }
            }
        }
        Logger.logError("LeaveRequestDetailView", "Could not save image response");
        showToast(StringResources.failed_to_save_image);
    }

    /**
     * Turns the picker result into URIs. An empty selection shows a toast and uploads nothing.
     */
    private void onImagesPicked(Intent data) {
        if (data == null)
            return;

        List<Uri> mimeList = ImagePicker.obtainResult(data);
        ArrayList<Uri> images = new ArrayList<>(mimeList);
        if (images.isEmpty()) {
            showToast(StringResources.couldnot_upload_image);
            return;
        }
        uploadImages(images);
    }

    /**
     * Base64 conversion runs on a background thread. The continuation runs on the UI thread
     * executor because it dismisses the dialog and touches the WebView. A cancelled, faulted or
     * null result only shows a toast.
     */
    private void uploadImages(final ArrayList<Uri> uris) {
        showProgressDialog();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() {
                return FormRepository.getBase64Images(getContext(), uris);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) {
                dismissProgressDialog();
                if (task.isCancelled() || task.isFaulted() || task.getResult() == null) {
                    showToast(StringResources.couldnot_upload_image);
                } else {
                    saveImageResponse(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Skipped while the activity is finishing. The dialog is built once, with its title feature
     * requested before the first show, and later calls only show it again.
     */
    private void showProgressDialog() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                if (progressDialog == null) {
                    AlertDialog.Builder builderForm = new AlertDialog.Builder(getAppCompactActivity());
                    final View view = LayoutInflater.from(getAppCompactActivity()).inflate(LayoutIds.custom_progress_layout, null);
                    TextView tvLoaderText = (TextView) view.findViewById(ViewIds.tvLoaderText);
                    tvLoaderText.setText(StringResources.processing_please_wait);
                    builderForm.setView(view);
                    progressDialog = builderForm.create();
                    if (progressDialog.getWindow() != null) {
                        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    }
                }
                showDialog();
            }
        } catch (Exception e) {
            Logger.logError("LeaveRequestDetailView", e.getMessage());
        }
    }

    /**
     * The progress dialog is not cancelable, so only dismissProgressDialog closes it.
     */
    private void showDialog() {
        if (progressDialog.getWindow() != null) {
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uploads from outputMediaPath, the file the camera was told to write, and flags the source as
     * the camera.
     */
    private void onVideoRecordResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            String fileStr = Environment.getExternalStorageDirectory().getPath() + File.separator + ""
                    + new Date().getTime() + "";
            Uri fileUri = Uri.fromFile(new File(fileStr));
            startVideoUpload(outputMediaPath, true);
        }
    }

    /**
     * The file path comes from the first entry of the picker's "extra_result_selection_path"
     * extra. If reading it throws, the path stays empty and nothing is uploaded. Only an empty URI
     * list shows a toast.
     */
    private void onGalleryVideoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> mimeList = ImagePicker.obtainResult(data);
            if (mimeList != null && !mimeList.isEmpty()) {
                Uri vedioUri = mimeList.get(0);

                String mVedioPath = "";
                try {
                    mVedioPath = ((ArrayList<String>) data.getExtras().get("extra_result_selection_path")).get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!mVedioPath.isEmpty()) {
                    startVideoUpload(mVedioPath, false);
                }

            } else {
                showToast(com.renrirel.knownuggetssdk.StringResources.error_loading_video);
            }
        }
    }

    /**
     * Order matters. sendVideoId first gives the page a placeholder answer holding the storage
     * path, and as a side effect rebuilds videoStorageRef, whose path the intent then carries.
     * This needs videoResponses to hold pendingVideoId. From API 26 (O) the service is started as
     * a foreground service. The receiver gets the outcome.
     */
    private void startVideoUpload(String filePath, boolean fromCamera) {
        sendVideoId(pendingVideoId, false);
        Intent intent = new Intent(getContext(), VideoUploadService.class);
        intent.putExtra("receiverTag", new VideoUploadReceiver(new Handler()));
        intent.putExtra("actualVideoPath", filePath);
        intent.putExtra("videoResponseId", pendingVideoId);
        intent.putExtra("isVideoFromCamera", fromCamera);
        intent.putExtra("videoStorageRefPath", videoStorageRef.getPath());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
    }

    /**
     * Receives the service's outcome on the Handler created in startVideoUpload, so its callbacks
     * run on the thread that started the upload. A failure sends an empty answer, and success
     * sends the download URL, both keyed by the returned question id.
     */
    public class VideoUploadReceiver extends ResultReceiver {

        public VideoUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultData != null) {

                boolean failed = resultData.getBoolean("failed");
                String videoId = resultData.getString("videoResponseId");

                Log.d("LeaveRequestDetailView", "videoId " + videoId);

                if (failed) {
                    sendVideoId(videoId, true);
                } else {
                    String videoDownloadUrl = resultData.getString("videoUrl");

                    Log.d("LeaveRequestDetailView", "videoUrl " + videoDownloadUrl);

                    sendVideoResponse(videoDownloadUrl, videoId, false);
                }
            }
        }
    }

    /**
     * Path segments, in order: organization, "forms", formKey, the current user's uid, the
     * question id and a millisecond-timestamped file name under the configured bucket. formKey
     * must be set, or building the child reference fails.
     */
    private StorageReference createVideoStorageRef(String formResponseName) {
        final com.google.firebase.FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        final User user = UserUtils.getCurrentUser(getContext());
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl("" + options.getStorageBucket())
                .child(user.getOrganization())
                .child("forms")
                .child(formKey)
                .child(Helper.getUser(getContext()).getUid())
                .child(formResponseName)
                .child("form_video_" + new Date().getTime() + "");
    }

    /**
     * Sends the storage path as a placeholder answer, or an empty answer when failed is true.
     */
    private void sendVideoId(String videoId, boolean failed) {
        sendVideoResponse(null, videoId, failed);
    }

    /**
     * Looks up the original request by question id, and an unknown id sends nothing. Each call
     * builds a new storage reference. The answer list holds the download URL when given, otherwise
     * that reference's path, and stays empty on failure. For example, failed true yields
     * "response": [].
     */
    private void sendVideoResponse(String videoDownloadUrl, String videoId, boolean failed) {
        FormUserResponse formUserResponse = GsonWrapper.createGson().fromJson(videoResponses.get(videoId), FormUserResponse.class);

        if (formUserResponse != null) {

            ArrayList<String> arrayList = new ArrayList<>();
            videoStorageRef = createVideoStorageRef(formUserResponse.getId());
            videoStoragePath = videoStorageRef.toString();

            if (!failed) {
                if (videoDownloadUrl == null) {
                    arrayList.add(videoStoragePath);
                } else {
                    arrayList.add(videoDownloadUrl);
                }
            }

            formUserResponse.setResponse(arrayList);

            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            final String json = escapeForJsString(gson.toJson(formUserResponse));

            Log.d("LeaveRequestDetailView", "VideoResponse " + json);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:setResponse('" + json + "')", null);
                    } else {
                        webView.loadUrl("javascript:setResponse('" + json + "')");
                    }
                }
            });
        }
    }

    private void playVideo(String videoUrl) {
        Intent in = new Intent(getContext(), VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("media_url", videoUrl);
        in.putExtras(bundle);
        getContext().startActivity(in);
    }

    /**
     * Wraps the Firebase download-URL lookup in a bolts Task that never faults: both failure and
     * an empty URL complete with "". The isCompleted checks keep setResult from being called
     * twice, which a TaskCompletionSource rejects.
     */
    private Task<String> fetchDownloadUrl(final String gsPath) {

        final TaskCompletionSource<String> completion = new TaskCompletionSource<>();

        FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl(gsPath)
                .getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        String url = downloadUri.toString();
                        if (!url.isEmpty()) {
                            if (!completion.getTask().isCompleted()) {
                                completion.setResult(url);
                            }
                        } else {
                            if (!completion.getTask().isCompleted()) {
                                completion.setResult("");
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (!completion.getTask().isCompleted()) {
                            completion.setResult("");
                        }
                    }
                });

        return completion.getTask();
    }

    private void showProgress() {
        progressCard.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressCard.setVisibility(GONE);
    }

    public void showToast(int stringRes) {
        Toast.makeText(getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String response) {
        Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
    }


    /**
     * Submit, edit and preview work offline. Cancel, approve and reject first check for a network
     * and otherwise only show a toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.tvSubmit) {
            onSubmitClicked();
        } else if (v.getId() == ViewIds.tvEdit) {
            exitReviewMode();
        } else if (v.getId() == ViewIds.tvPreview) {
            previewForm();
        } else if (v.getId() == ViewIds.tvCancel) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                showCancelDialog("Cancel Leave request", "Do you want to cancel leave request?");
            } else {
                showToast(getContext().getString(StringResources.check_internet_connection));
            }
        } else if (v.getId() == ViewIds.tvApprove) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                showApproveDialog(getContext().getString(StringResources.approve_leave), getContext().getString(StringResources.leave_approve), getContext().getString(StringResources.cancel));
            } else {
                showToast(getContext().getString(StringResources.check_internet_connection));
            }
        } else if (v.getId() == ViewIds.tvReject) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                showRejectDialog(getContext().getString(StringResources.reject_leave), getContext().getString(StringResources.leave_reject), getContext().getString(StringResources.cancel));
            } else {
                showToast(getContext().getString(StringResources.check_internet_connection));
            }
        }

    }

    /**
     * OK starts the cancellation through the helper and finishes at once, without waiting for it
     * to complete.
     */
    private void showCancelDialog(final String title, final String msg) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                DialogUtils.showButtonsDialog(getContext(), title, msg, true, "", "", false, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onCancelClicked() {

                    }

                    @Override
                    public void onOkClicked() {
                        cancelLeaveRequest();
                        getAppCompactActivity().finish();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * The remark is trimmed before approval. The activity finishes right after the helper call,
     * without waiting for it.
     */
    private void showApproveDialog(final String title, final String msg, final String btnText) {
        DialogUtils.showRemarkDialog(getContext(), title, msg, btnText, false, getContext().getString(StringResources.enter_remark_approve), new DialogUtils.RemarkDialogListener() {
            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onOkClicked(String remark) {
                approveLeaveRequest(remark.trim());
                getAppCompactActivity().finish();
            }
        });
    }

    /**
     * Unlike approval, the remark is passed on untrimmed.
     */
    private void showRejectDialog(final String title, final String msg, final String btnText) {
        DialogUtils.showRemarkDialog(getContext(), title, msg, btnText, true, getContext().getString(StringResources.enter_remark_reject), new DialogUtils.RemarkDialogListener() {
            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onOkClicked(String remark) {
                rejectLeaveRequest(remark);
                getAppCompactActivity().finish();
            }
        });
    }

    /**
     * Does nothing unless both the request id and the manager id are non-empty.
     */
    private void cancelLeaveRequest() {
        if (leaveRequestId != null && !leaveRequestId.isEmpty()) {
            if (managerId != null && !managerId.isEmpty()) {
                getLeaveRequestDetailDBHelper().cancelLeaveRequest(getContext(), leaveRequestId, managerId);
            }
        }
    }

    /**
     * Needs both the requesting user's id and the request id, and skips silently otherwise. The
     * same rule holds for rejection.
     */
    private void approveLeaveRequest(String remark) {
        if (requestedUserId != null && !requestedUserId.isEmpty()) {
            if (leaveRequestId != null && !leaveRequestId.isEmpty()) {
                getLeaveRequestDetailDBHelper().approveLeaveRequest(getContext(), requestedUserId, leaveRequestId, remark);
            }
        }
    }

    private void rejectLeaveRequest(String remark) {
        if (requestedUserId != null && !requestedUserId.isEmpty()) {
            if (leaveRequestId != null && !leaveRequestId.isEmpty()) {
                getLeaveRequestDetailDBHelper().rejectLeaveRequest(getContext(), requestedUserId, leaveRequestId, remark);
            }
        }
    }

    /**
     * Must be forwarded from the host activity. Every non-OK result is dropped here, so the
     * handlers below only ever see RESULT_OK. Codes: 100 signature, 101 gallery images, 25
     * recorded video, 24 gallery video, 102 camera photo (goes on to annotation), 26 picked
     * manager, 103 annotation result. After a restore with a network, code 103 reloads the form
     * before the image is delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                onSignatureResult(data);
                break;
            case 101:
                onImagesPicked(data);
                break;
            case 25:
                onVideoRecordResult(resultCode);
                break;
            case 24:
                onGalleryVideoResult(resultCode, data);
                break;
            case 102:
                launchImageAnnotation();
                break;
            case 26:
                onManagerSelected(data);
                break;
            case 103:
                if (NetworkUtils.isNetworkAvailable(getContext()) && isRestored) {
                    getFormAfterImageCapture().continueWith(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) {
                            onImageCaptured(data);
                            return null;
                        }
                    });
                } else {
                    onImageCaptured(data);
                }
                break;
        }
    }

    /**
     * Fetches the stored answers, puts them in editedFormResponse and rebuilds the form through
     * loadFormThen. The returned task completes from loadFormThen once the reload has started.
     * Progress and the initial timeout cover the fetch.
     */
    private Task<Void> getFormAfterImageCapture() {
        final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        if (formKey == null || pageOpenedTime == 0) {
            return completion.getTask();
        }
        showProgress();
        setInitialTimeOut(10000);
        getLeaveRequestDetailDBHelper().getFormResponse(getContext(), formKey, requestedUserId)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        cancelInitialTimeout();
                        hideProgress();
                        if (task.isCancelled() || task.isFaulted()) {
                            showToast(getContext().getString(StringResources.error_retrieving_data));
                        } else {
                            showProgress();
                            editedFormResponse = task.getResult();
                            loadFormThen(completion);
                        }
                        return null;
                    }
                });
        return completion.getTask();
    }

    /**
     * Adds the camera photo to the media index, then hands the annotation editor both the source
     * path and a new file path for the edited copy. The result returns with request code 103.
     */
    private void launchImageAnnotation() {
        if (cameraFile != null) {
            scanMediaFile(cameraFile);
            Intent imageEditorIntent = new Intent(getContext(), ImageAnnotationActivity.class);
            Uri imageUri = Uri.fromFile(cameraFile);
            String filePath = imageUri.getPath();
            imageEditorIntent.putExtra("image_path", filePath);
            editedFile = MediaFileUtils.createEditedImageFile("Submit Form");
            Uri editedImageUri = Uri.fromFile(editedFile);
            String editedFilePath = editedImageUri.getPath();
            imageEditorIntent.putExtra("edited_image_path", editedFilePath);
            getAppCompactActivity().startActivityForResult(imageEditorIntent, 103);
        } else {
            showToast(StringResources.couldnot_upload_image);
        }
    }

    private void scanMediaFile(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            Logger.logError("LeaveRequestDetailView", "scanFile() failed because file is null");
        }
    }

    /**
     * Same load as loadFormDefinition, but on success it also completes the caller's task after
     * starting the form load.
     */
    private void loadFormThen(final TaskCompletionSource<Void> completion) {
        getLeaveRequestDetailDBHelper().getFormHashMap(getContext())
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) {
                        hideProgress();
                        if (task.isCancelled() || task.isFaulted()) {
                            showToast(getContext().getString(StringResources.error_retrieving_data));
                        } else {
                            final HashMap<String, Object> formHashmap = task.getResult();

                            setSignatureRequired(formHashmap);
                            if (formHashmap != null && formHashmap.containsKey("questions")) {
                                final HashMap formQuestionsHashmap = (HashMap) formHashmap.get("questions");
                                final Gson gson = GsonWrapper.createGson();
                                final String formDefinition = gson.toJson(formQuestionsHashmap);
                                loadForm(formDefinition, editedFormResponse);
                            } else {
                                submitView.setVisibility(View.GONE);
                                showErrorDialog(getContext().getString(StringResources.error), getContext().getString(StringResources.error_retrieving_data));
                            }
                            completion.setResult(null);
                        }
                        return null;
                    }
                });
    }

    /**
     * A plain cast, so a non-AppCompatActivity context throws ClassCastException rather than
     * returning null. Package-private so FinishAfterFeedback can use it.
     */
    final AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * A signature returned under "sign_str" triggers submission straight away.
     */
    private void onSignatureResult(Intent data) {
        if (data != null) {
            signatureStr = data.getStringExtra("sign_str");
            submitForm();
        }
    }

    /**
     * The drawn bitmap is scaled to 320x240 before base64 encoding.
     */
    private void captureSignature(SignatureView signatureView) {
        Bitmap srcBitmap = signatureView.getSignatureBitmap();
        int width = 320;
        int height = 240;
        signatureStr = ImageUtils.bitmapToBase64(srcBitmap, width, height);
    }

    /**
     * Close discards the drawing and clear wipes the canvas. Save refuses an empty canvas,
     * otherwise it closes the dialog, encodes the drawing into signatureStr and sends it as the
     * image answer of the question described by sourceParam. The dialog cannot be dismissed by
     * tapping outside.
     */
    private void showSignatureDialog(final String sourceParam) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View sheetView = LayoutInflater.from(getContext()).inflate(LayoutIds.signature_dialog, null);
        SignatureView signatureView = (SignatureView) sheetView.findViewById(ViewIds.signatureView);
        ImageView closeIV = (ImageView) sheetView.findViewById(ViewIds.ivClose);
        TextView clearTV = (TextView) sheetView.findViewById(ViewIds.tvClear);
        TextView saveTV = (TextView) sheetView.findViewById(ViewIds.tvSave);
        builder.setView(sheetView);
        final AlertDialog dialog = builder.create();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            closeIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            clearTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null) {
                        signatureView.clearCanvas();
                    }
                }
            });

            saveTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null) {
                        if (signatureView.isBitmapEmpty()) {
                            showToast(getContext().getString(StringResources.enter_signature));
                            return;
                        }
                        dialog.dismiss();
                        captureSignature(signatureView);
                        if (signatureStr == null || signatureStr.isEmpty()) {
                            return;
                        }
                        sendImageResponse(sourceParam, signatureStr);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Stores the signature only when the form requires one and one was captured. The timestamp
     * pairs it with the submission: the stored timestamp when editing, the page-open time
     * otherwise.
     */
    private void saveSignature(Long editedFormTimestamp) {
        if (!isSignatureRequired || signatureStr == null) {
            return;
        }
        getLeaveRequestDetailDBHelper().saveSignature(getContext(), formKey, editedFormTimestamp, signatureStr);
    }

    /**
     * When the result's "is_edited" extra is true, the edited copy is indexed and uploaded.
     * Otherwise the original camera photo is. A missing result or missing edited file only shows a
     * toast.
     */
    private void onImageCaptured(Intent data) {
        if (data == null) {
            showToast(StringResources.couldnot_upload_image);
            return;
        }
        boolean isAnnotationSkipped = data.getBooleanExtra("is_edited", false);
        if (isAnnotationSkipped) {
            if (editedFile != null) {
                scanMediaFile(editedFile);
                ArrayList<Uri> images = new ArrayList<>();
                images.add(Uri.fromFile(editedFile));
                uploadImages(images);
            } else {
                showToast(StringResources.couldnot_upload_image);
            }
        } else {
            scanMediaFile(cameraFile);
            uploadCapturedImage();
        }
    }

    private void uploadCapturedImage() {
        if (cameraFile != null) {
            ArrayList<Uri> images = new ArrayList<>();
            images.add(Uri.fromFile(cameraFile));
            uploadImages(images);
        } else {
            showToast(StringResources.couldnot_upload_image);
        }
    }

    /**
     * From API 19 (KitKat), review mode starts in the script's completion callback, after the page
     * has processed getLastResponseEdit; the returned value is ignored. On older versions, review
     * mode starts immediately after the script is requested.
     */
    private void previewForm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webView != null) {
                webView.evaluateJavascript("javascript:getLastResponseEdit()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        enterReviewMode();
                    }
                });
            }
        } else {
            if (webView != null) {
                webView.loadUrl("javascript:getLastResponseEdit()");
            }
            enterReviewMode();
        }

    }

    /**
     * validateSubmission returns true when something is missing and has already shown a dialog, so
     * review mode only starts for a complete request.
     */
    private void enterReviewMode() {
        if (validateSubmission()) {
            return;
        }
        if (editSubmitLayout != null) {
            editSubmitLayout.setVisibility(VISIBLE);
        }
        if (previewView != null) {
            previewView.setVisibility(GONE);
        }
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:review(true)", null);
            } else {
                webView.loadUrl("javascript:review(true)");
            }
        }
    }

    /**
     * Reverses enterReviewMode: hides the edit/submit row, shows preview again and takes the page
     * out of review.
     */
    private void exitReviewMode() {
        if (editSubmitLayout != null) {
            editSubmitLayout.setVisibility(GONE);
        }
        if (previewView != null) {
            previewView.setVisibility(VISIBLE);
        }
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:review(false)", null);
            } else {
                webView.loadUrl("javascript:review(false)");
            }
        }
    }

    /**
     * Fires unless a load cancels it first. It hides progress and the submit button. When editing,
     * it shows the dialog whose OK closes the screen; otherwise it only shows a toast.
     */
    private void setInitialTimeOut(int delayMillis) {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelInitialTimeout();
                hideProgress();
                if (isEdit) {
                    submitView.setVisibility(View.GONE);
                    showServerErrorDialog();
                } else {
                    showToast(getContext().getString(StringResources.couldnot_reach_server_msg));
                    submitView.setVisibility(View.GONE);
                }
            }
        }, delayMillis);

    }

    /**
     * Finishes the activity directly. The save/discard prompt is not offered here.
     */
    public void onBackPressed() {
        if (getAppCompactActivity() == null) return;
        getAppCompactActivity().finish();
    }

    /**
     * Fire-and-forget: the page answers through FormJavaScriptInterface.getLastResponseEdit, so
     * the save happens after this returns.
     */
    public void submitLastInputFieldResponse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webView != null) {
                webView.evaluateJavascript("javascript:getLastResponseEdit()", null);
            }
        } else {
            if (webView != null) {
                webView.loadUrl("javascript:getLastResponseEdit()");
            }
        }
    }

    /**
     * Reads the chosen manager from the "user" extra. Without one, nothing changes and preview
     * stays disabled.
     */
    private void onManagerSelected(Intent data) {

        User manager = null;
        if (data != null && data.getExtras() != null) {
            manager = (User) data.getExtras().get("user");
        }
        if (manager != null) {
            selectedManager = manager;
            setSelectedMangerResponse(manager);
            enablePreview();
        }
    }

    /**
     * The page receives the manager as a one-element list with name, id, designation and avatar.
     * The concatenations with "" turn null values into the text "null". For example, first name A
     * and last name B become userName "A B". pickContactResponse must hold the original request,
     * since its parsed result is used directly.
     */
    private void setSelectedMangerResponse(User user) {
        FormUserResponse formUserResponse = GsonWrapper.createGson().fromJson(pickContactResponse, FormUserResponse.class);
        HashMap<String, String> responseMap = new HashMap<>();
        responseMap.put("userName", user.getFirstName(false) + " " + user.getLastName(false));
        responseMap.put("userId", user.getKey() + "");
        responseMap.put("designation", user.getDesignation() + "");
        responseMap.put("avatar", user.getAvatar() + "");

        ArrayList<HashMap> arrayList = new ArrayList<>();
        arrayList.add(responseMap);
        formUserResponse.setResponse(arrayList);
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        final String json = escapeForJsString(gson.toJson(formUserResponse));
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:setResponse('" + json + "')", null);
                } else {
                    webView.loadUrl("javascript:setResponse('" + json + "')");
                }
            }
        });
    }

    /**
     * Gson parses JSON numbers inside maps as Double, hence the casts and longValue. Gson's own
     * maps are LinkedTreeMap, which is not a HashMap, so parsed answers take the second branch,
     * where a missing "from" leaves startDate at 0. For example, "from": 1.7E9 gives startDate
     * 1700000000. A null answer resets both dates to 0, and any other non-map answer leaves them
     * unchanged.
     */
    private void setStartAndEndDate(FormUserResponse formUserResponse) {

        if (formUserResponse.getResponse() instanceof HashMap) {

            HashMap responseMap = (HashMap) formUserResponse.getResponse();
            if (responseMap == null) return;
            startDate = new Double((Double) responseMap.get("from")).longValue();
            endDate = new Double((Double) responseMap.get("")).longValue();

        } else if (formUserResponse.getResponse() instanceof com.google.gson.internal.LinkedTreeMap) {

            com.google.gson.internal.LinkedTreeMap responseMap = (com.google.gson.internal.LinkedTreeMap) formUserResponse.getResponse();
            if (responseMap == null) return;
            if (responseMap.get("from") != null) {
                startDate = new Double((Double) responseMap.get("from")).longValue();
            } else {
                startDate = 0l;
            }

            if (responseMap.get("") != null) {
                endDate = new Double((Double) responseMap.get("")).longValue();
            } else {
                endDate = 0l;
            }

        } else if (formUserResponse.getResponse() != null) {
            return;
        } else {
            startDate = 0l;
            endDate = 0l;
        }
    }

    /**
     * Any non-string answer, including null, clears the notes, so validation fails until text is
     * entered.
     */
    private void setNotes(FormUserResponse formUserResponse) {
        if (formUserResponse.getResponse() instanceof String) {
            notes = (String) formUserResponse.getResponse();
        } else {
            notes = "";
        }
    }


    /**
     * Accepts a plain string, or the "selected" entry of a map answer. Other types, and maps
     * without a string "selected", leave the previous leave type in place.
     */
    private void setLeaveType(FormUserResponse formUserResponse) {

        if (formUserResponse.getResponse() instanceof String) {
            leaveType = (String) formUserResponse.getResponse();
        } else if (formUserResponse.getResponse() instanceof HashMap) {
            HashMap responseMap = (HashMap) formUserResponse.getResponse();
            if (responseMap == null) return;
            if (responseMap.get("selected") instanceof String) {
                leaveType = (String) responseMap.get("selected");
            }
        } else if (formUserResponse.getResponse() instanceof com.google.gson.internal.LinkedTreeMap) {
            com.google.gson.internal.LinkedTreeMap responseMap = (com.google.gson.internal.LinkedTreeMap) formUserResponse.getResponse();
            if (responseMap == null) return;
            if (responseMap.get("selected") instanceof String) {
                leaveType = (String) responseMap.get("selected");
            }
        } else {
            return;
        }
    }

    /**
     * Opens the member list with the managers known so far. The picked user returns with request
     * code 26.
     */
    private void openManagerPicker(ArrayList<User> managers) {
        Intent intent = new Intent(getContext(), GroupMemberListActivity.class);
        intent.putExtra("page_title", "Managers");
        intent.putExtra("userList", managers);
        intent.putExtra("isFromLeaveRequest", true);
        getAppCompactActivity().startActivityForResult(intent, 26);
    }

    /**
     * submitterName and submittedTo come from extras. submittedTo may be replaced by the
     * reviewer's name in handleFormResponse, and sendStatusResponse shows one of the two depending
     * on the viewer's role.
     */
    private String submitterName = "";
    private String submittedTo = "";
    /**
     * True when the viewer is the manager who received the request. It switches the action buttons
     * to approve/reject and makes the status block show the submitter.
     */
    private boolean isManagerReceived;

    /**
     * Returns true when the request is incomplete, so callers stop on true. Checks run in order:
     * dates, then leave type, then notes. Only the first missing item gets a dialog. For example,
     * with both dates and a type set but empty notes, one dialog is shown and true is returned.
     */
    private boolean validateSubmission() {
        if (startDate != 0 && endDate != 0) {
            if (leaveType != null && !leaveType.isEmpty()) {
                if (notes != null && !notes.isEmpty()) {
                    return false;
                } else {
                    DialogUtils.showSimpleDialog(getContext(), "");
                }
            } else {
                DialogUtils.showSimpleDialog(getContext(), "");
            }
        } else {
            DialogUtils.showSimpleDialog(getContext(), "");
        }
        return true;
    }

    /**
     * Taken when submitting and reported to the listener.
     */
    private long submittedTime = 0;

    /**
     * Asks the page for the field still being edited, notifies the listener, and hands the manager
     * and dates to the helper without waiting for it. It then stores the signature and shows the
     * success dialog. When editing, editedFormTimestamp must hold a decimal number, or
     * Long.valueOf throws NumberFormatException.
     */
    private void submitForm() {
        submitLastInputFieldResponse();

        if (isEdit) {
            submittedTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSubmitted(submittedTime);
            }
            getLeaveRequestDetailDBHelper().submitForm(getContext(), selectedManager, startDate, endDate);
            saveSignature(Long.valueOf(editedFormTimestamp));

        } else {
            submittedTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSubmitted(submittedTime);
            }
            getLeaveRequestDetailDBHelper().submitForm(getContext(), selectedManager, startDate, endDate);
            saveSignature(pageOpenedTime);

        }

        showSubmitSuccessDialog();
    }

    /**
     * The message combines both dates, the day count and the manager's name. If building it
     * throws, for example with no manager picked, the message stays empty but the dialog still
     * appears. OK runs the completion steps, and the other button asks the listener to share.
     */
    private void showSubmitSuccessDialog() {

        String message = "";
        try {
            if (!((Activity) getContext()).isFinishing()) {

                try {
                    message = "" + DateTimeUtils.formatDateMonthName(startDate) + "" +
                            DateTimeUtils.formatDateMonthName(endDate) +
                            " (" + getBetweenDays() + ") sent to " + selectedManager.getFirstName() + " " +
                            selectedManager.getLastName();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogUtils.showMixedConfirmDialog(getContext(), StringResources.ok, StringResources.share,
                        com.renrirel.knownuggetssdk.StringResources.sent_to_supervisor, message, false, false, new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onCancelClicked() {
                                if (listener != null) {
                                    listener.onShareClicked();
                                }
                            }

                            @Override
                            public void onOkClicked() {
                                onSubmitComplete();
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats startDate and endDate as seconds and multiplies by 1000 to build the Dates.
     */
    private String getBetweenDays() {
        Date startDay = new Date();
        startDay.setTime(startDate * 1000);

        Date endDay = new Date();
        endDay.setTime(endDate * 1000);
        long daysBetween = (endDay.getTime() - startDay.getTime()) / (24 * 60 * 60 * 1000);


        int days = (int) daysBetween / 1000 + 1;
        return days == 1 ? days + "" : days + "";
    }

    /**
     * Hides the keyboard, then submits only when validation passes.
     */
    private void onSubmitClicked() {
        hideKeyboard();
        if (validateSubmission()) {
            return;
        }
        submitForm();
    }

    /**
     * Shows the gamification toast for this form with an empty callback, then applies the same
     * finishing rules as FinishAfterFeedback: new or edited requests finish with RESULT_OK, others
     * go through onBackPressed.
     */
    private void onSubmitComplete() {
        Nugget nugget = new Nugget();
        nugget.setKey(formKey);
        nugget.setClassificationType("forms");
        nugget.setType("forms");
        GamificationUtils.showGamificationFeedback(getContext(), nugget, "toast", getContext().getString(StringResources.gam_form_submit),
                "submitted", new GamificationUtils.OkCallback() {
                    @Override
                    public void onOkClicked() {
                    }
                });
        if (isNew) {
            if (getAppCompactActivity() == null) return;
        } else {
            if (!isEdit) {
                onBackPressed();
                return;
            }
            if (getAppCompactActivity() == null) return;
        }
        getAppCompactActivity().setResult(Activity.RESULT_OK);
        getAppCompactActivity().finish();
    }

    private void hideKeyboard() {
        if (getAppCompactActivity() != null) {
            Config.dismissKeyboard(getAppCompactActivity());
        }
    }

    /**
     * Both timers are cancelled so their runnables cannot touch a detached view, and the helper is
     * released.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelInitialTimeout();
        cancelDelayedCallbacks();
        cleanUp();
    }

    /**
     * Only a Bundle produced by onSaveInstanceState is unpacked. The parent's state is taken out
     * from "super_state" before being passed on, because the parent expects its own state object.
     * The platform only saves view state for views that have an id.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            imgResponseStr = bundle.getString("imgResponseStr");
            isSignatureRequired = bundle.getBoolean("isSignatureRequired");
            editedFormTimestamp = bundle.getString("editedFormTimestamp");
            editedFormResponse = bundle.getString("editedFormResponse");
            formKey = bundle.getString("formKey");
            signatureStr = bundle.getString("signatureStr");
            pageOpenedTime = bundle.getLong("pageOpenedTime");
            isEdit = bundle.getBoolean("isEdit");
            isNew = bundle.getBoolean("isNew");
            isFromNotification = bundle.getBoolean("isFromNotification");
            isRestored = true;
            state = bundle.getParcelable("super_state");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Keys must match onSaveInstanceState's counterpart. Only these fields survive recreation;
     * dates, notes, leave type, the picked manager and the video bookkeeping start over.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        bundle.putString("imgResponseStr", imgResponseStr);
        bundle.putBoolean("isSignatureRequired", isSignatureRequired);
        bundle.putString("editedFormTimestamp", editedFormTimestamp);
        bundle.putString("editedFormResponse", editedFormResponse);
        bundle.putString("formKey", formKey);
        bundle.putString("signatureStr", signatureStr);
        bundle.putLong("pageOpenedTime", pageOpenedTime);
        bundle.putBoolean("isEdit", isEdit);
        bundle.putBoolean("isNew", isNew);
        bundle.putBoolean("isFromNotification", isFromNotification);
        return bundle;
    }

    /**
     * Reviewer's comment, from extras or the stored request. The status block shows it for
     * approved and rejected requests.
     */
    private String comment = "";
}
