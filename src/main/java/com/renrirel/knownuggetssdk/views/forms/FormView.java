/*
 * Shows one form inside a WebView and keeps the user's answers to it. Loading runs from intent
 * extras through FormRepository: the form definition, then any earlier answers, then a template
 * URL. The questions and answers then go to page script as base64 strings. The page calls back
 * through the KnowJSInterface bridge, whose methods cache each answer in formResponses and save it
 * under a response key. That key is formTimestamp when editing and pageOpenedTime for a new
 * response. Camera, gallery, QR, signature and video flows return through onActivityResult, which
 * the hosting activity has to forward, and their results go back to the page through setResponse
 * script calls. Two handlers drive ten-second fallbacks, and instance state goes to files or the
 * bundle so a recreated view can reload its answers.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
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
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.modules.forms.FormReadTracker;
import com.renrirel.knownuggetssdk.data.forms.FormRepository;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaUploadService.VideoUploadService;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerBuilder;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerType;
import com.renrirel.knownuggetssdk.mediapicker.internal.entity.CaptureStrategy;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.LocationFetcher;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;
import com.renrirel.knownuggetssdk.widget.SdkBottomSheetDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The context must be an AppCompatActivity that also implements FormViewListener. initView throws
 * if the listener is missing, and getAppCompactActivity casts getContext() everywhere, so any
 * other context fails at the first cast. The view is its own click listener for the submit, edit
 * and preview buttons, and onClick tells them apart by view id.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {
    private FormViewListener listener;
    private String signatureStr;
    /**
     * Read from the definition's isSignatureRequired entry. When true, submitForm has
     * uploadSignature save signatureStr under the same key as the answers.
     */
    private Boolean isSignatureRequired = false;
    /**
     * When true, the submit button goes through startLocationCapture before submitForm, the
     * coordinates are saved with the response, and the flag is passed as the last argument to
     * updateFormDefinitionBase64.
     */
    private Boolean captureLocation = false;
    /**
     * Decides whether the success dialog offers the share button. Every assignment in setCanShare
     * also posts a FormShareEvent carrying the same value.
     */
    private Boolean canShare = true;
    private FormRepository formViewHelper;
    private Toolbar toolbar;
    private TextView formNameView;
    private TextView submitView;
    private TextView previewView;
    private TextView editView;
    private long submittedTime = 0;
    /**
     * cameraFile is the full-size photo target that launchCamera gives the camera app. editedFile
     * is the output path handed to ImageAnnotationActivity. Both go into instance state because
     * the activity can be recreated while the camera runs, and sendImageResponses deletes both
     * once the image reaches the page.
     */
    private File cameraFile;
    private File editedFile;
    /**
     * timeoutHandler holds only the fetch timeout set by setInitialTimeOut, and delayHandler holds
     * only the template fallback set by startLoadTimeout. Each is cleared with
     * removeCallbacksAndMessages(null), which also drops any other job posted to the same handler.
     */
    private Handler timeoutHandler = new Handler();
    private Handler delayHandler=new Handler();
    /**
     * JSON of the question that last asked for images or a QR scan. The later picker or scanner
     * result is written into a copy of this JSON, so the page can tell which question it answers.
     * Empty means no such request is pending, and the send methods then show a failure toast.
     */
    private String imgResponseStr = "";
    private String qrResponseStr = "";
    private CardView progressCard;
    private LinearLayout editSubmitLayout;
    private WebView webView;
    /**
     * Both come from the is_edit and is_new intent extras and are kept across recreation. isEdit
     * picks formTimestamp as the response key; the two flags together decide how onSubmitFinished
     * closes the activity.
     */
    boolean isEdit;
    boolean isNew;
    private String formKey;
    /**
     * Set once in initView and restored from instance state. For a new response it is the key for
     * answers, location, draft, deletion and signature, so a recreated view must keep the same
     * value or its answers would land under a different key.
     */
    private long pageOpenedTime;
    /**
     * Set only by onRestoreInstanceState. With network available, it makes the annotation result
     * reload the stored answers and the definition before uploading the photo.
     */
    private boolean restored = false;
    /**
     * Highest number of gallery images, taken from the current question's limit in uploadImage. It
     * keeps 6 until a question sets it, and openImageGallery narrows it to int.
     */
    private long imageLimit = 6;
    private AlertDialog progressDialog;
    private String formName;
    private ProgressBar locationProgressBar;
    private String userId="";
    /**
     * Viewing one's own earlier responses. The edit/submit bar and the preview button are hidden,
     * and true goes to the page as the third script argument.
     */
    private boolean isMyResponses;
    private boolean isFromNotification;

    /**
     * Absolute path that getOutputMediaFileUri built for the camera's video output. It is kept in
     * instance state so onVideoRecordResult can still find the file after recreation.
     */
    private String recordedFilePath;
    /**
     * Question JSON keyed by video question id. An upload result carries only the id, so
     * sendVideoResponse looks the question up here to rebuild its reply.
     */
    private HashMap<String,String> videoResponseMap=new HashMap<>();
    private String videoResponseId="";
    /**
     * gsStoragePath, videoStorageUrl and videoStorageRef are replaced on each sendVideoResponse
     * call by a freshly named storage reference. startVideoUpload passes gsStoragePath to the
     * upload service right after setting it this way.
     */
    private String gsStoragePath;
    private String videoStorageUrl;
    private StorageReference videoStorageRef;
    private Uri videoUri;

    /**
     * Both stay 0 until startLocationCapture gets a fix, and submitForm saves them only when
     * captureLocation is set.
     */
    private double latitude=0;
    private double longitude=0;

    /**
     * Latest answers keyed by question id. Ids of the form parent/index keep a list under the
     * parent id. The map is written out on save and turned back into JSON on restore, so it must
     * only hold types that RESTORABLE_CLASSES accepts.
     */
    private HashMap<String,Object> formResponses=new HashMap<>();
    /**
     * Key, as a string, of the response being edited. In the new-form restore path onStateRestored
     * sets it from pageOpenedTime, and submitForm and submitResponse parse it with Long.valueOf in
     * edit mode.
     */
    private String formTimestamp;
    /**
     * Earlier answers as JSON. When it is non-null, loadForm takes the edited branch and the page
     * is filled with these answers instead of the fixed empty literal.
     */
    private String editedFormResponse;
    private AsyncTask asyncTask;

    /**
     * Each constructor clears formName and then calls initView, which starts loading at once. The
     * intent extras must therefore already be on the activity when the view is inflated.
     */
    public FormView(Context context) {
        super(context);
        formName="";
        initView(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        formName="";
        initView(context, attrs);
    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        formName="";
        initView(context, attrs);
    }

    /**
     * pageOpenedTime is taken before anything else. bindViews must run before setClickListeners,
     * setupToolbar and getForm, since all three use the bound views and getForm starts fetches
     * whose callbacks change them.
     */
    private void initView(Context context, AttributeSet attrs) {
        pageOpenedTime = System.currentTimeMillis();

        // Fails fast at construction time rather than at the first callback. Submit, the draft
        // prompt and sharing all report back through this listener.
        if (!(context instanceof FormViewListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement FormViewListener");
        }
        this.listener = (FormViewListener) context;
        View ui = LayoutInflater.from(context).inflate(LayoutIds.view_form, this, true);
        bindViews(ui);
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setClickListeners();
        setupToolbar();

        getForm();
    }

    private void afterBindViews() {

    }

    private void bindViews(View view) {
        toolbar=view.findViewById(ViewIds.toolbar);
        formNameView = view.findViewById(ViewIds.tvFormName);
        submitView = view.findViewById(ViewIds.tvSubmit);
        webView = view.findViewById(ViewIds.wvForm);
        // Chooses a software layer before KitKat and a hardware layer from KitKat on.
        int hardwareLayerSwitch = View.LAYER_TYPE_SOFTWARE;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            hardwareLayerSwitch = View.LAYER_TYPE_HARDWARE;
        }
        webView.setLayerType(hardwareLayerSwitch, null);
        progressCard = view.findViewById(ViewIds.cvProgress);
        editSubmitLayout=view.findViewById(ViewIds.editSubmitLayout);
        editView=view.findViewById(ViewIds.tvEdit);
        previewView=view.findViewById(ViewIds.tvPreview);
        locationProgressBar=view.findViewById(ViewIds.location_progress_bar);

        afterBindViews();
    }

    private void setClickListeners() {
        submitView.setOnClickListener(FormView.this);
        previewView.setOnClickListener(FormView.this);
        editView.setOnClickListener(FormView.this);
    }


    /**
     * The whole setup is inside try, because it casts the context and works on the activity's
     * action bar. If anything throws, the trace is printed and the toolbar is left without up
     * navigation, but construction goes on.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);

            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up navigation first asks the page for the field still being typed,
                        // through getLastResponseEdit, so that answer is saved under the response
                        // key. A new response then gets the save-draft prompt; an edit just
                        // finishes.
                        dismissKeyboard();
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
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_HIDDEN);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save-draft prompt shown when leaving a response that is not an edit. Yes keeps a draft under
     * formKey and pageOpenedTime. No removes the draft and deletes the stored answers under the
     * same key. Afterwards, if openFormsList is true and a listener is set, the listener opens the
     * forms list; otherwise the activity finishes, with RESULT_OK only after Yes.
     */
    public void promptDialogAndFinish(boolean openFormsList) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                View promptView = LayoutInflater.from(getContext()).inflate(LayoutIds.save_form_draft_dialog, null);

                TextView yesView = promptView.findViewById(ViewIds.tvYes);
                TextView noView = promptView.findViewById(ViewIds.tvNo);

                alertDialogBuilder.setView(promptView);
                final AlertDialog dialog = alertDialogBuilder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    // Not cancelable, so back or an outside tap cannot close the prompt without a
                    // choice between keeping and dropping the draft.
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable
                            (new ColorDrawable(Color.TRANSPARENT));
                    // Window features have to be requested before the dialog shows its content, so
                    // this runs before any show.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    yesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DraftStore.saveDraft(getContext(), formKey, pageOpenedTime);
                            Logger.logError("FormView", "" + pageOpenedTime);
                            dialog.dismiss();
                            if (openFormsList && FormView.this.listener != null) {
                                FormView.this.listener.openFormsListPage();
                            } else {
                                getAppCompactActivity().setResult(Activity.RESULT_OK);
                                getAppCompactActivity().finish();
                            }
                        }
                    });

                    noView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                           DraftStore.removeDraft(getContext(), formKey, pageOpenedTime);
                            // Deletion is skipped when formKey is missing, because the stored
                            // answers are addressed by formKey plus pageOpenedTime. The draft
                            // removal above still runs with whatever key is there.
                            if (formKey != null && !formKey.isEmpty()) {
                                getFormViewHelper().deleteFormResponse(getContext(), formKey, pageOpenedTime);
                            } else {
                                Logger.logError("FormView", "formKey null or empty");
                            }
                            if (openFormsList && FormView.this.listener != null) {
                                FormView.this.listener.openFormsListPage();
                            } else {
                                getAppCompactActivity().finish();
                            }
                        }
                    });

                    //Now show the dialog
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Two loading paths. Edit mode fetches the stored answers by form_id, form_timestamp and
     * userId, then calls loadFormDefinition. Otherwise a serialized UserForm supplies the key and
     * its definition is fetched directly. Without extras only an error toast appears and nothing
     * loads.
     */
    private void getForm() {
        Intent intent = ((Activity) getContext()).getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            showProgress();
            isEdit = b.getBoolean("is_edit");
            isNew = b.getBoolean("is_new");
            isMyResponses=b.getBoolean("is_my_responses");
            isFromNotification=b.getBoolean("is_from_notification",false);

            // When the intent has no userId extra, the current user's uid is used, so by default a
            // user edits their own responses.
            userId=b.getString("userId",Helper.getUser(getContext()).getUid());

            if(isMyResponses){
                editSubmitLayout.setVisibility(GONE);
                previewView.setVisibility(View.GONE);
            }
            
            if (isEdit) {
                formKey = b.getString("form_id");
                formTimestamp = b.getString("form_timestamp");
                formName=b.getString("form_name","");

                if (formKey != null && formTimestamp != null) {
                    showProgress();
                    // If the fetch takes longer than 10000 ms, the timeout hides the progress card
                    // and the submit button and shows the connection dialog. A later result still
                    // runs the continuation, because that continuation only cancels a timeout that
                    // is still pending.
                    setInitialTimeOut(10000);
                    setToolbarName(formName);
                    getFormViewHelper().fetchFormResponse(getContext(), formKey, formTimestamp,userId).continueWith(
                            new Continuation<String, Object>(){
                                @Override
                                public Object then(Task<String> task){
                                    // Progress is hidden and then shown again on success, because
                                    // loadFormDefinition and loadFormPage keep loading, and
                                    // hideProgress runs again when the page finishes.
                                    cancelInitialTimeout();
                                    hideProgress();
                                    if (!task.isCancelled() && !task.isFaulted()) {
                                        showProgress();
                                        editedFormResponse = task.getResult();
                                        loadFormDefinition();
                                    } else {
                                        showToast(getContext().getString(StringResources.error_retrieving_data));
                                    }

                                    return null;
                                }
                            });
                }
            } else {
                UserForm userForm = (UserForm) b.getSerializable("user_form");
                if (userForm != null) {
                    //set form read if opened from clicking notification
                if (isFromNotification){
                    // Only forms opened from a notification are marked read here. The read mark
                    // does not wait for the definition fetch.
                    setFormReadIfOpenedFromClickingNotification(userForm);
                }

                    if (userForm.getKey() != null && !userForm.getKey().isEmpty()) {
                        setInitialTimeOut(10000);
                        getFormViewHelper().getFormDefinition(getContext(), userForm.getKey()).continueWith(
                                new Continuation<HashMap<String, Object>, Object>(){
                                    @Override
                                    public Object then(Task<HashMap<String, Object>> task){
                                        cancelInitialTimeout();
                                        hideProgress();

                                        if (!task.isCancelled() && !task.isFaulted()) {
                                            HashMap<String, Object> object = task.getResult();
                                            // The toolbar name, signature, location and share
                                            // flags are all set from the definition before formKey
                                            // is assigned. Each setter falls back to its default
                                            // when the map is null.
                                            setFormNameInToolbar(object);
                                            setSignatureRequired(object);
                                            setCaptureLocationFlag(object);
                                            setCanShare(object);
                                            formKey = userForm.getKey();

                                            if (object != null && object.containsKey("questions")) {
                                                HashMap<String, Object> questions = (HashMap<String, Object>) object.get("questions");
                                                String questionsStr = GsonWrapper.getGson().toJson(questions);
                                                // No earlier answers on this path, so loadForm takes
                                                // the new-form branch and the page gets the fixed
                                                // literal instead of a response.
                                                loadFormPage(questionsStr, null);
                                            } else {
                                                // Without a questions entry there is nothing to
                                                // answer. Submit is hidden, and the error dialog's
                                                // OK button finishes the activity.
                                                submitView.setVisibility(View.GONE);
                                                showErrorDialog(getContext().getString(StringResources.error), getContext().getString(StringResources.error_retrieving_data));
                                            }
                                        } else {
                                            showToast(getContext().getString(StringResources.error_retrieving_data));
                                        }
                                        return null;
                                    }
                                });
                    } else {
                        Logger.logError("FormView", "formKey is null or empty");
                    }
                } else {
                    Logger.logError("FormView", "userForm obj is null");
                }
            }
        } else {
            showToast(getContext().getString(StringResources.error_retrieving_data));
        }
    }

    /**
     * Changes the toolbar text only for a non-empty String name, so a missing, non-string or empty
     * name leaves the current text, which may be the form_name extra set in edit mode.
     */
    private void setFormNameInToolbar(HashMap<String, Object> object){
        if (object != null && object.containsKey("name")) {
            Object nameifor=object.get("name");
            if (nameifor instanceof String){
                String name = (String) nameifor;
                if (!name.isEmpty()) {
                    formNameView.setText(name);
                }
            }
        }
    }

    private void setFormReadIfOpenedFromClickingNotification(UserForm userForm){
       new FormReadTracker().markFormRead(getContext(),userForm);
    }

    /**
     * API 23 and up needs both the read and write external storage grants. Lower levels return
     * true, since permissions were granted at install. The result decides whether instance state
     * puts the answers in files or in the bundle.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && getContext().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Gate before a location-required submit. Missing permission shows the permission dialog;
     * disabled providers show the settings dialog. Either case returns without submitting, so the
     * user must press submit again. A successful fix stores the coordinates and calls submitForm
     * itself.
     */
    private void startLocationCapture() {
        if (!PermissionDialogHelper.checkLocationPermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withLocation(true);
            builder.build().showPermissionAlertDialog(getContext(), getContext().getString(StringResources.location_permission_required));
            return;
        }
        boolean enable =isLocationEnabled(getContext());
        if(!enable){
            return;
        }

        // The overlay goes up before the fetch starts. The continuation hides it, and so does the
        // 5000 ms fallback in showLocationProgress.
        showLocationProgress();

        LocationFetcher.fetchLastLocation(getContext()).continueWith(
                task -> {
                    Location location = (Location) task.getResult();
                    hideLocationProgress();
                    if (location == null) {
                        // A null last location leaves latitude and longitude unchanged and does
                        // not submit. Only the message dialog appears.
                        showMessageDialog("Try again","Failed to capture location");
                    } else {
                        latitude=location.getLatitude();
                        longitude=location.getLongitude();
                        submitForm();
                    }

                    return null;
                }
        );
    }

    /**
     * Returns true if either the GPS or the network provider is on. A null LocationManager counts
     * as both off. When both are off it shows a dialog with a shortcut to location settings and
     * returns false at once, without waiting for the user. The context parameter is used only to
     * start the settings screen.
     */
    private boolean isLocationEnabled(Context context){
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (!gps_enabled && !network_enabled) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final View view = LayoutInflater.from(getContext()).inflate(LayoutIds.location_info_alert, null);

            TextView titleView = view.findViewById(ViewIds.tvTitle);
            TextView messageView = view.findViewById(ViewIds.tvMessage);
            titleView.setText(StringResources.location_turned_off);
            messageView.setText(getContext().getString(StringResources.turn_on_location));

            TextView open_settings_button = view.findViewById(ViewIds.tvSettings);
            TextView cancel_button = view.findViewById(ViewIds.tvClose);

            builder.setView(view);
            final AlertDialog dialog = builder.create();
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable
                        (new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                open_settings_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });

                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //Now show the dialog
                dialog.show();
            }

            return false;
        }else{
            return true;
        }
    }


    /**
     * Dims the page to 0.4 alpha and makes the edit button unclickable while the fix runs. The
     * 5000 ms fallback hides the overlay even if the fetch is still pending. hideLocationProgress
     * only sets visibility, alpha and clickability, so running it twice leaves the same state.
     */
    private void showLocationProgress(){
        if(locationProgressBar!=null){
            locationProgressBar.setVisibility(View.VISIBLE);
        }

        if(webView!=null){
            webView.setAlpha(0.4f);
        }

        if(editView!=null){
            editView.setClickable(false);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLocationProgress();
            }
        },5000);
    }
    private void hideLocationProgress(){
        if(locationProgressBar!=null){
            locationProgressBar.setVisibility(View.GONE);
        }

        if(webView!=null){
            webView.setAlpha(1.0f);
            webView.setClickable(true);
        }

        if(editView!=null){
            editView.setClickable(true);
        }
    }

    public class FormJavaScriptInterface {
        private Context context;

        public FormJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Each answer the page posts is cached in formResponses for restoring and saved to the
         * repository under the current response key.
         */
        @JavascriptInterface
        public void postMessage(String response) {
            storeResponse(response);
            submitResponse(response);
        }

        /**
         * Reply to the getLastResponseEdit call from submitLastInputFieldResponse. It is stored
         * exactly like postMessage.
         */
        @JavascriptInterface
        public void getLastResponseEdit(String response) {
            storeResponse(response);
            submitResponse(response);
        }

        /**
         * Image question tapped. Its JSON is kept in imgResponseStr for sendImageResponses and its
         * limit goes into imageLimit. When isRestrictImagePicker is set it goes straight to the
         * camera permission check (choice 1); otherwise the user chooses between camera and
         * gallery.
         */
        @JavascriptInterface
        public void uploadImage(String response) {
            storeResponse(response);
            imgResponseStr = response;
            String imgResponse = imgResponseStr;
            FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(imgResponse, FormUserResponse.class);
            if(formUserResponse!=null){
                imageLimit = formUserResponse.getLimit();
            }

            if(formUserResponse.isRestrictImagePicker()){
                showImagePermissionDialog(1);
            }else {
                showImagePickerDialog();
            }
        }

        /**
         * Shows the raw string from the page as a short toast. Nothing is stored.
         */
        @JavascriptInterface
        public void getFormResponses(String response) {
            Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
        }

        /**
         * Opens the signature pad and caches the question. The dialog keeps this JSON, so the
         * drawn image is written back into the same question.
         */
        @JavascriptInterface
        public void captureImage(String response) {
            showSignatureDialog(response);
            storeResponse(response);
        }

        /**
         * Needs network, since both routes stream remotely. A direct url plays at once. Otherwise
         * the URL-encoded gs path is decoded with UTF-8 and resolved to a download URL first.
         * fetchDownloadUrl ends with an empty string on any failure, so an empty result and a
         * faulted task both show the same failure toast.
         */
        @JavascriptInterface
        public void previewVideo(String response) {
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                FormView.this.showToast(StringResources.check_internet_connection);
                return;
            }

            storeResponse(response);
            FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(response, FormUserResponse.class);
            if (formUserResponse.getUrl() != null && !formUserResponse.getUrl().isEmpty()) {
                playVideo(formUserResponse.getUrl());
            }else{
                try {
                    FormView.this.showToast(String.format(Locale.getDefault(),"%s %s",getContext().getString(StringResources.loading),getContext().getString(StringResources.please_wait)));
                    fetchDownloadUrl(URLDecoder.decode(formUserResponse.getGsPath(),"UTF-8")).continueWith(
                            task -> {
                                if(!task.isFaulted()&& task.isCompleted()){
                                    if(!task.getResult().isEmpty()) {
                                        playVideo(task.getResult());
                                    }else{
                                        FormView.this.showToast("Failed to load video");
                                    }
                                }else{
                                    FormView.this.showToast("Failed to load video");
                                }
                                return null;
                            }
                    );
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reply to validateForm. Only true switches to review mode; false changes nothing on the
         * native side.
         */
        @JavascriptInterface
        public void isValid(boolean boolParam) {
            if (boolParam) {
                showReview();
            }
        }

        /**
         * The question JSON is kept in qrResponseStr so handleQrResult can send the decoded value
         * back into the same question.
         */
        @JavascriptInterface
        public void QRScanner(String response){
            storeResponse(response);
            FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(response, FormUserResponse.class);
            qrResponseStr = response;
            launchQrScanner();
        }

        /**
         * Video question tapped. Its JSON is stored under its id because the upload result arrives
         * later carrying only the id. videoResponseId marks it as the question the next upload
         * belongs to.
         */
        @JavascriptInterface
        public void uploadVideo(String response){
            storeResponse(response);
            FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(response, FormUserResponse.class);
            videoResponseMap.put(formUserResponse.getId(),response);
            videoResponseId = formUserResponse.getId();
            if(formUserResponse.isRestrictImagePicker()){
                showVideoPermissionDialog(1);
            }else {
                showVideoPickerDialog();
            }
        }
    }

    /**
     * Saves the signature only when the definition requires one and a signature was drawn. longKey
     * is the same response key submitForm used for the answers, so the signature is stored with
     * them.
     */
    private void uploadSignature(Long longKey) {
        if (isSignatureRequired && signatureStr != null) {
            getFormViewHelper().saveSignature(getContext(), formKey, longKey, signatureStr);
        }
    }

    /**
     * Checks camera and storage grants in a fixed order, both missing first, then camera, then
     * storage, and the first match picks the dialog text. The denied paths only show that dialog,
     * so the user must tap again after granting. With both granted, choice 1 records a video and
     * any other value opens the gallery.
     */
    private void showVideoPermissionDialog(int choice) {
        PermissionDialogHelper permissionAlert;
        Context context;
        String contextStr;

        if (!(PermissionDialogHelper.checkCameraPermission(getContext())) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this.getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            permissionAlert = builder.build();
            context = getContext();
            contextStr = getContext().getString(StringResources.camera_storage_permission_message);
        } else if (!(PermissionDialogHelper.checkCameraPermission(getContext()))) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this.getContext());
            builder.withCamera(true);
            permissionAlert = builder.build();
            context = getContext();
            contextStr = getContext().getString(StringResources.nugget_creation_video_permission_message);
        } else if (!(PermissionDialogHelper.checkStoragePermission(getContext()))) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            permissionAlert = builder.build();
            context = getContext();
            contextStr = getContext().getString(StringResources.video_storage_permission_message);
        } else {
           if(choice==1){
               recordVideo();
           }else{
               openVideoGallery();
           }
           return;
        }

        permissionAlert.showPermissionAlertDialog(context, contextStr);
    }

    /**
     * Same order and behaviour as the video check, with image messages. With both granted, choice
     * 1 opens the camera and any other value opens the image gallery.
     */
    private void showImagePermissionDialog(int choice){
        PermissionDialogHelper permissionAlert;
        Context context;
        String contextStr;

        if (!(PermissionDialogHelper.checkCameraPermission(getContext())) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this.getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            permissionAlert = builder.build();
            context = getContext();
            contextStr = getContext().getString(StringResources.camera_storage_permission_message);
        } else if (!(PermissionDialogHelper.checkCameraPermission(getContext()))) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this.getContext());
            builder.withCamera(true);
            permissionAlert = builder.build();
            context = getContext();
            contextStr = getContext().getString(StringResources.camera_permission_message);
        } else if (!(PermissionDialogHelper.checkStoragePermission(getContext()))) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            permissionAlert = builder.build();
            context = getContext();
            contextStr = getContext().getString(StringResources.nugget_creation_storage_perm_message);
        } else {
            if(choice==1) {
                launchCamera();
            }else{
                openImageGallery();
            }
            return;
        }

        permissionAlert.showPermissionAlertDialog(context, contextStr);
    }

    /**
     * The camera writes into cameraFile through a FileProvider uri whose authority is the package
     * name plus .provider. The result comes back as request 102 and goes on to
     * openImageAnnotation. If the file cannot be created, only a toast appears and cameraFile
     * stays null.
     */
    private void launchCamera() {
        cameraFile = MediaFileUtils.createImageFile("Submit Form");
        if (cameraFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile));
            getAppCompactActivity().startActivityForResult(intent, 102);
        } else {
            showToast(StringResources.cannot_create_file);
        }
    }


    /**
     * Needs both camera and storage grants. Each missing combination shows its own dialog and
     * returns. BarCodeActivity's result comes back as request 104 and is read by handleQrResult.
     */
    private void launchQrScanner(){
        if (!(PermissionDialogHelper.checkCameraPermission(getContext())) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this.getContext());
            builder.withCamera(true);
            builder.withStorage(true);
            PermissionDialogHelper permissionAlert = builder.build();
            permissionAlert.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_storage_permission_message));
            return;
        } else if (!(PermissionDialogHelper.checkCameraPermission(getContext()))) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(this.getContext());
            builder.withCamera(true);
            PermissionDialogHelper permissionAlert = builder.build();
            permissionAlert.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.camera_permission_message));
            return;
        } else if (!(PermissionDialogHelper.checkStoragePermission(getContext()))) {
            PermissionDialogHelper.PermissionDialogBuilder builder = new PermissionDialogHelper.PermissionDialogBuilder(getContext());
            builder.withStorage(true);
            PermissionDialogHelper permissionAlert = builder.build();
            permissionAlert.showPermissionAlertDialog(getContext(), getContext().getString(StringResources.nugget_creation_storage_perm_message));
            return;
        }

        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        getAppCompactActivity().startActivityForResult(intent, 104);
    }

    /**
     * Gallery picker for exactly one video, with in-picker capture enabled. The result comes back
     * as request 24, and onVideoPickResult reads the file path from the
     * extra_result_selection_path extra.
     */
    private void openVideoGallery(){
        MediaPickerBuilder mediaPickerBuilder = ImagePicker.from(getAppCompactActivity())
                .choose(MediaPickerType.videoTypes(), true);

        mediaPickerBuilder.countable(true);
        mediaPickerBuilder.capture(true);
        mediaPickerBuilder.showSingleMediaType(false);

        mediaPickerBuilder.captureStrategy(new CaptureStrategy(true,
                "com.renrirel.knownuggets.service.provider"));

        mediaPickerBuilder.maxSelectable(1);//1 video
        mediaPickerBuilder.gridExpectedSize(getResources().getDimensionPixelSize
                (DimenRes.grid_expected_size));//size of each thumbnailview
        mediaPickerBuilder.restrictOrientation(1);
        mediaPickerBuilder.thumbnailScale(0.85f);
        mediaPickerBuilder.autoHideToolbarOnSingleTap(false);
        mediaPickerBuilder.maxOriginalSize(10);
        mediaPickerBuilder.originalEnable(true);
        mediaPickerBuilder.forResult(24);
    }

    /**
     * Image picker capped at imageLimit, for example a question limit of 3 allows three
     * selections. The result comes back as request 101 and goes to handleImageResult.
     */
    private void openImageGallery(){
        int limit=(int)imageLimit;
        MediaPickerBuilder mediaPickerBuilder = ImagePicker.from(getAppCompactActivity())
                .choose(MediaPickerType.imageTypes(), true);
        mediaPickerBuilder.countable(true);
        mediaPickerBuilder.capture(true);
        mediaPickerBuilder.showSingleMediaType(false);
        mediaPickerBuilder.captureStrategy(new CaptureStrategy(true,
                "com.renrirel.knownuggets.service.provider"));
        mediaPickerBuilder.maxSelectable(limit);
        mediaPickerBuilder.gridExpectedSize(getResources().getDimensionPixelSize
                (DimenRes.grid_expected_size));
        mediaPickerBuilder.restrictOrientation(1);
        mediaPickerBuilder.thumbnailScale(0.85f);
        mediaPickerBuilder.autoHideToolbarOnSingleTap(false);
        mediaPickerBuilder.maxOriginalSize(10);
        mediaPickerBuilder.originalEnable(true);
        mediaPickerBuilder.forResult(101);
    }

    /**
     * Gets VideoUploadService's outcome through the failed, videoResponseId and videoUrl bundle
     * keys. startVideoUpload creates it with a Handler made on the main thread, so onReceiveResult
     * runs there. A null bundle is ignored.
     */
    public class VideoUploadReceiver extends ResultReceiver{
        public VideoUploadReceiver(Handler handler){
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if(resultData!=null){
                boolean failed=resultData.getBoolean("failed");
                String videoId=resultData.getString("videoResponseId");
                Log.d("FormView","videoId "+videoId);
                if(failed){
                    // Failure sends that question an empty response list; success sends the
                    // download URL the service reported.
                    sendVideoIdResponse(videoId, true);
                }else{
                    String videoUrl=resultData.getString("videoUrl");
                    Log.d("FormView","videoUrl "+videoUrl);
                    sendVideoResponse(videoUrl,videoId,false);
                }
            }
        }
    }

    /**
     * Non-OK results return early, so cancelling any picker, camera or scanner leaves the question
     * unchanged. Requests 102 (photo) then 103 (annotation) form one chain. 101 is the image
     * gallery, 24 the video gallery, 25 video recording and 104 the QR scanner. 100 carries a
     * sign_str extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case 103: {

                // After recreation, with network, the stored answers and definition are first
                // loaded into the new page. The photo is handled only once that task completes.
                // Offline, or without recreation, it is uploaded at once.
                if(NetworkUtils.isNetworkAvailable(getContext()) && restored){
                    Log.d("FormView","restore and camera");
                    getFormAfterImageCapture().continueWith(
                            new Continuation<Void, Object>(){
                                @Override
                                public Object then(Task<Void> task){
                                    handleCameraResult(data);
                                    return null;
                                }
                            });
                }else{
                    handleCameraResult(data);
                }

                break;
            }

            case 102: {
                openImageAnnotation();
                break;
            }

            case 100: {
                handleSignatureResult(data);
                break;
            }

            case 101: {
                handleImageResult(data);
                break;
            }

            case 24: {
                onVideoPickResult(resultCode,data);
                break;
            }

            case 25: {
                onVideoRecordResult(resultCode);
                break;
            }

            case 104:{
              handleQrResult(data);
                break;
            }
        }

    }

    /**
     * Adds the raw photo to the media store and creates editedFile as the annotation output.
     * ImageAnnotationActivity gets both paths and answers as request 103. handleCameraResult then
     * picks one of the two files based on its is_edited flag.
     */
    private void openImageAnnotation() {
        if (cameraFile != null) {
            scanMediaFile(cameraFile);

            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_path", Uri.fromFile(cameraFile).getPath());
            editedFile = MediaFileUtils.createEditedImageFile("Submit Form");
            intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getAppCompactActivity().startActivityForResult(intent, 103);
        } else {
            showToast(StringResources.couldnot_upload_image);
        }
    }

    private void scanMediaFile(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            Logger.logError("FormView", "scanFile() failed because file is null");
        }
    }

    /**
     * A null intent means no annotation outcome and only shows a toast. is_edited true uploads
     * editedFile; otherwise the original cameraFile is scanned and uploaded. Either way exactly
     * one uri reaches uploadImages.
     */
    private void handleCameraResult(Intent data) {
        if (data == null) {
            showToast(StringResources.couldnot_upload_image);
            return;
        }

        boolean isEdited = data.getBooleanExtra("is_edited", false);
        Log.e("FormView", "on camera image edited");

        if (isEdited) {
            Log.e("FormView", "on camera image is edited");
            if (editedFile != null) {
                scanMediaFile(editedFile);

                ArrayList<Uri> imageUris = new ArrayList<>();
                imageUris.add(Uri.fromFile(editedFile));
                uploadImages(imageUris);
            }else{
                showToast(StringResources.couldnot_upload_image);
            }
        } else {
            Log.e("FormView","else");
            scanMediaFile(cameraFile);
            uploadCameraImage();
        }
    }

    private void uploadCameraImage(){
        if (cameraFile != null) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            imageUris.add(Uri.fromFile(cameraFile));
            uploadImages(imageUris);
        }else{
            showToast(StringResources.couldnot_upload_image);
        }
    }

    /**
     * A signature returned this way is stored and the form is submitted immediately, so
     * uploadSignature sees the new value.
     */
    private void handleSignatureResult(Intent data) {
        if (data != null) {
            signatureStr = data.getStringExtra("sign_str");
            submitForm();
        }
    }

    /**
     * Copies the picker's uris into an ArrayList for uploadImages. An empty selection shows the
     * upload error toast instead.
     */
    private void handleImageResult(Intent data) {
        if (data != null) {
            List<Uri> mUriResults = ImagePicker.obtainResult(data);
            ArrayList<Uri> selectedImageList = new ArrayList<>(mUriResults);
            if(selectedImageList!=null && !selectedImageList.isEmpty()) {
                uploadImages(selectedImageList);
            }else{
                showToast(StringResources.couldnot_upload_image);
            }
        }
    }

    /**
     * Only a non-null intent is handled. The decoded value, even if null, is handed to
     * sendQrResponse.
     */
    private void handleQrResult(Intent data){
        if(data!=null){
           String value=data.getStringExtra("qrDecodedValue");
           sendQrResponse(value);
            Log.d("FormView","qr val: "+value);
        }
    }

    /**
     * Uploads the first path from the extra_result_selection_path extra. If the extras are missing
     * or the cast fails, the path stays empty and nothing uploads, with no message. Only an empty
     * uri list shows the video error toast.
     */
    private void onVideoPickResult(int resultCode, Intent data){
        String actualFilePath = "";
        if(resultCode==Activity.RESULT_OK){
            List<Uri> mUriResults = ImagePicker.obtainResult(data);
            if(mUriResults!=null && !mUriResults.isEmpty()) {
                Uri videoUri = mUriResults.get(0);
            try {
                ArrayList mPaths = (ArrayList) data.getExtras().get("extra_result_selection_path");
                actualFilePath = (String) mPaths.get(0);

            } catch (Exception e) {
                e.printStackTrace();
                actualFilePath = "";
            }

            if(!actualFilePath.isEmpty()) {
                startVideoUpload(actualFilePath,false);
            }
        }else{
            showToast(StringResources.error_loading_video);
        }
        }
    }

    /**
     * Uploads the recording from recordedFilePath, which was set when the capture intent was
     * built. It is marked as from the camera.
     */
    private void onVideoRecordResult(int resultCode){
        if (resultCode == Activity.RESULT_OK) {
            String initialFilePath=Environment.getExternalStorageDirectory().getPath()
                    +File.separator+"VID_TEMP_"+ new Date().getTime()+"_.mp4";
            Uri videoUri=Uri.fromFile(new File(initialFilePath));
            String absFilePath=recordedFilePath;
            startVideoUpload(absFilePath,true);
        }
    }


    /**
     * Runs 1000 ms later. First sendVideoIdResponse gives the pending question an interim answer;
     * as a side effect it makes a new storage reference and sets gsStoragePath. Only then is the
     * intent built, so its videoStorageRefPath extra is that new path. Swapping the two steps
     * would pass the previous upload's path or null.
     */
    private void startVideoUpload(String absFilePath,boolean isFromCamera){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FormView.this.sendVideoIdResponse(videoResponseId,false);
                Intent intent=new Intent(getContext(),VideoUploadService.class);
                intent.putExtra("receiverTag",new VideoUploadReceiver(new Handler()));
                intent.putExtra("actualVideoPath", absFilePath);
                intent.putExtra("videoResponseId",videoResponseId);
                intent.putExtra("isVideoFromCamera",isFromCamera);
                intent.putExtra("videoStorageRefPath",gsStoragePath);
                // From API 26 the service is started as a foreground service, except when isXiaomi
                // is true, where a plain startService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isXiaomi()) {
                    getContext().startForegroundService(intent);
                }else{
                    getContext().startService(intent);
                }
            }
        }, 1000);
    }

    /**
     * True when Build.MANUFACTURER matches the literal in the check, ignoring case. Any exception
     * is printed and leaves false.
     */
    private boolean isXiaomi(){
        boolean isXiaomi=false;
        try{
            if("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)){
                isXiaomi = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isXiaomi;
    }

    /**
     * A missing map or key resets the flag to false, so a value never carries over from an earlier
     * definition.
     */
    private void setCaptureLocationFlag(HashMap<String, Object> object) {
        if (object != null && object.containsKey("captureLocation")) {
            captureLocation = (Boolean) object.get("captureLocation");
        } else {
            captureLocation = false;
        }
    }

    /**
     * Sharing defaults to allowed when the map or the key is missing. Every path posts a
     * FormShareEvent with the value it sets, so subscribers stay in step with canShare.
     */
    private void setCanShare(HashMap<String,Object> data){
        if(data!=null){
            if(data.containsKey("canShare")){
                canShare=(Boolean)data.get("canShare");
                EventBus.getDefault().post(new FormShareEvent(canShare));
                return;
            }else{
                canShare=true;
                EventBus.getDefault().post(new FormShareEvent(true));
            }
        }else{
            canShare=true;
            EventBus.getDefault().post(new FormShareEvent(true));
        }
    }

    /**
     * A missing map or key resets the requirement to false.
     */
    private void setSignatureRequired(HashMap<String, Object> object) {
        if (object != null && object.containsKey("isSignatureRequired")) {
            isSignatureRequired = (Boolean) object.get("isSignatureRequired");
        } else {
            isSignatureRequired = false;
        }
    }

    /**
     * Drops the repository and cancels asyncTask if one is set. A later getFormViewHelper call
     * would build a new FormRepository.
     */
    public void cleanUp() {
        formViewHelper = null;
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }

    /**
     * Finishes without setting a result, unlike the submit and draft paths that set RESULT_OK.
     */
    public void onBackPressed() {
        if(getAppCompactActivity()!=null){
            getAppCompactActivity().finish();
        }
    }

    /**
     * Not cancelable. Close drops the drawing, Clear empties the canvas, and Save with an empty
     * pad only toasts. A non-empty pad is turned into base64 in signatureStr and written into the
     * question from responseStr as a data URL.
     */
    private void showSignatureDialog(String responseStr) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        View promptView = LayoutInflater.from(getContext()).inflate(LayoutIds.signature_dialog, null);
        SignatureView signatureView = promptView.findViewById(ViewIds.signatureView);
        ImageView close = promptView.findViewById(ViewIds.ivClose);
        TextView clearView = promptView.findViewById(ViewIds.tvClear);
        TextView saveView = promptView.findViewById(ViewIds.tvSave);

        alertDialogBuilder.setView(promptView);
        final AlertDialog dialog = alertDialogBuilder.create();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (signatureView != null) {
                        signatureView.clearCanvas();
                    }
                }
            });

            saveView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (signatureView != null) {
                        if (signatureView.isBitmapEmpty()) {
                            showToast(getContext().getString(StringResources.enter_signature));
                        } else {
                            dialog.dismiss();
                            uploadSignatureImage(signatureView);
                            if (signatureStr != null && !signatureStr.isEmpty()) {
                                sendImageResponse(responseStr, signatureStr);
                            }
                        }
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Replaces the question's response with a single JPEG data URL and hands the JSON to the
     * page's setResponse. HTML escaping is off so Gson does not turn characters such as = in
     * base64 padding into unicode escapes.
     */
    private void sendImageResponse(String responseStr, String bitmapStr) {
        FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(responseStr, FormUserResponse.class);
        if (formUserResponse != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add("data:image/jpeg;base64," + bitmapStr);
            formUserResponse.setResponse(list);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            final String json = gsonBuilder.create().toJson(formUserResponse);

            // WebView methods must be called on the UI thread. evaluateJavascript only exists from
            // KitKat, so older versions run the same script as a javascript: URL.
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

    /**
     * Sets signatureStr from ImageUtils.bitmapToBase64 with the arguments 320 and 240. Both
     * sendImageResponse and uploadSignature read the field afterwards.
     */
    private void uploadSignatureImage(SignatureView v) {
        Bitmap bitmap =v.getSignatureBitmap();
        signatureStr = ImageUtils.bitmapToBase64(bitmap, 320, 240);
    }

    /**
     * Needs imgResponseStr with an id. Each base64 string gets the JPEG data-URL prefix, so two
     * picked images become a two-item response list. The script runs 1000 ms after the UI post.
     * After that the temporary camera and edited files are deleted and rescanned, and a failure
     * there is only printed.
     */
    private void sendImageResponses(final ArrayList<String> list) {
        if (!imgResponseStr.isEmpty()) {
            String imgResponse = imgResponseStr;
            FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(imgResponse, FormUserResponse.class);
            if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
                ArrayList<String> listModified = new ArrayList<>();

                for (String s : list) {
                    listModified.add("data:image/jpeg;base64," + s);
                }
                formUserResponse.setResponse(listModified);

                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.disableHtmlEscaping();
                    final String json = gsonBuilder.create().toJson(formUserResponse);

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Delays on the FormView's own queue after first switching to the UI
                            // thread.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        webView.evaluateJavascript("javascript:setResponse('" + json + "')", null);
                                    } else {
                                        webView.loadUrl("javascript:setResponse('" + json + "')");
                                    }
                                    try {
                                        MediaFileUtils.deleteFilesAndScan(getContext(), cameraFile, editedFile);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        }
                    });
                } catch (Exception e) {
                    Logger.logError("FormView", e.getMessage());
                }

            } else {
                Logger.logError("FormView", "Could not save image response");
                showToast(StringResources.failed_to_save_image);
            }
        } else {
            Logger.logError("FormView", "Could not save image response");
            showToast(StringResources.failed_to_save_image);
        }
    }

    /**
     * Needs a cached QR question with an id. Its response list becomes the single decoded value,
     * and setResponse runs 200 ms after the UI post. A missing question or id shows a short
     * failure toast.
     */
    private void sendQrResponse(String value){
        if (!qrResponseStr.isEmpty()) {
            FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(qrResponseStr,FormUserResponse.class);
            if (formUserResponse != null && formUserResponse.getId()!=null && !formUserResponse.getId().isEmpty()) {
                ArrayList<String> listModified = new ArrayList<>();
                listModified.add(value);

                formUserResponse.setResponse(listModified);

                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.disableHtmlEscaping();
                    // The scanned value is untrusted, so escape it for the single-quoted JS string
                    final String json = gsonBuilder.create().toJson(formUserResponse)
                            .replace("\\", "\\\\").replace("'", "\\'");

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
                            }, 200);
                        }
                    });
                }catch (Exception e){
                    Logger.logError("FormView",e.getMessage());
                }

            } else {
                showToast("Failed!");
            }
        } else {
            showToast("Failed");
        }
    }

    private void sendVideoResponse(String videoUrl, String videoId, boolean failed){
        FormUserResponse videoResponse = GsonWrapper.getGson().fromJson(videoResponseMap.get(videoId), FormUserResponse.class);

        if (videoResponse != null) {
            ArrayList<String> videoUrlList=new ArrayList<>();
            videoStorageRef=createVideoStorageRef(videoResponse.getId());
            gsStoragePath = videoStorageRef.getPath();
            videoStorageUrl =videoStorageRef.toString();
            if(!failed) {
                if(videoUrl==null){
                    videoUrlList.add(videoStorageUrl);
                }else{
                    videoUrlList.add(videoUrl);
                }
            }

            videoResponse.setResponse(videoUrlList);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            final String json = gsonBuilder.create().toJson(videoResponse);
            Log.d("FormView","VideoResponse "+json);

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

    /**
     * Interim or failure reply: a null url means the reference string is sent when not failed, and
     * an empty list when failed.
     */
    private void sendVideoIdResponse(String videoId, boolean failed){
        sendVideoResponse(null,videoId,failed);
    }


    private void setToolbarName(String name) {
        if (formNameView != null) {
            formNameView.setText(name);
        }
    }

    /**
     * Builds the repository lazily, so after cleanUp nulls it a later call gets a new instance.
     */
    public FormRepository getFormViewHelper() {
        if (formViewHelper == null) {
            formViewHelper = new FormRepository();
        }
        return formViewHelper;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.tvSubmit) {
            onSubmitClicked();
        } else if (view.getId() == ViewIds.tvEdit) {
            hideReview();
        } else if (view.getId() == ViewIds.tvPreview) {
            validateForm();
        }
    }

    /**
     * Without formKey it only logs. When the definition asked for location, submitting waits for
     * startLocationCapture, which calls submitForm itself after a fix.
     */
    private void onSubmitClicked() {
        if (formKey != null && !formKey.isEmpty()) {
            dismissKeyboard();
            if (captureLocation) {
                startLocationCapture();
            } else {
                submitForm();
            }
        } else {
            Logger.logError("FormView", "formKey null or empty");
        }
    }

    private void dismissKeyboard() {
        if (getAppCompactActivity() != null) {
            Config.dismissKeyboard(getAppCompactActivity());
        }
    }


    /**
     * Steps in both modes: request the last field, save the location when required, notify the
     * listener, mark the response submitted, remove the draft, save the signature and show
     * success. Edit mode keys everything by Long.valueOf(formTimestamp), new mode by
     * pageOpenedTime; for example, pageOpenedTime 5000 stores location, submission, draft removal
     * and signature under 5000. The last field's answer arrives later through getLastResponseEdit
     * and is saved under the same key.
     */
    private void submitForm() {
        submitLastInputFieldResponse();

        Long key;
        if (isEdit) {
            if (captureLocation) {
                getFormViewHelper().saveLocation(getContext(), formKey, Long.valueOf(formTimestamp), latitude, longitude);
            }
            submittedTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSubmitted(submittedTime);
            }
            getFormViewHelper().markSubmitted(getContext(), formKey, Long.valueOf(formTimestamp), submittedTime);
            DraftStore.removeDraft(getContext(),formKey, Long.valueOf(formTimestamp));
            key = Long.valueOf(formTimestamp);
        } else {
            if (captureLocation) {
                getFormViewHelper().saveLocation(getContext(), formKey, pageOpenedTime,latitude,longitude);
            }
            submittedTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSubmitted(submittedTime);
            }
            getFormViewHelper().markSubmitted(getContext(), formKey, pageOpenedTime, submittedTime);
            DraftStore.removeDraft(getContext(),formKey, pageOpenedTime);
            key = pageOpenedTime;
        }

        uploadSignature(key);
        showSubmitSuccess(canShare);
    }

    /**
     * Skipped while the activity is finishing. OK runs onSubmitFinished. The second button,
     * labelled share and offered according to canShare, calls listener.onShareClicked. Exceptions
     * are printed.
     */
    private void showSubmitSuccess(boolean canShare) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(getContext(),
                        StringResources.ok, StringResources.share,
                        StringResources.success, StringResources.form_submitted_successfully,
                        canShare,
                        false, new DialogUtils.ConfirmDialogListener() {
                    public void onOkClicked() {
                        onSubmitFinished();
                    }

                    public void onCancelClicked() {
                        if (listener != null) {
                            listener.onShareClicked();
                        }
                    }
                });
            }
        }catch (Exception e){
             e.printStackTrace();
        }
    }

    /**
     * Shows gamification feedback for a forms nugget keyed by formKey. New and edit responses both
     * finish with RESULT_OK; any other open finishes with no result through onBackPressed.
     */
    private void onSubmitFinished() {
        Nugget nugget = new Nugget();
        nugget.setKey(formKey);
        nugget.setClassificationType("forms");
        nugget.setType("forms");
        GamificationUtils.showGamificationFeedback(getContext(), nugget, "toast", getContext()
                .getString(StringResources.gam_form_submit), "submitted", new GamificationUtils.OkCallback() {
            @Override
            public void onOkClicked() {

            }
        });

        if (isNew) {
            if(getAppCompactActivity()==null){
                return;
            }
            getAppCompactActivity().setResult(Activity.RESULT_OK);
            getAppCompactActivity().finish();
        } else if (isEdit) {
            if(getAppCompactActivity()==null){
                return;
            }
            getAppCompactActivity().setResult(Activity.RESULT_OK);
            getAppCompactActivity().finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * On expiry, clears its own handler, hides progress and hides submit. Edit mode shows the
     * connection dialog, whose OK finishes the activity; otherwise only a toast appears.
     */
    private void setInitialTimeOut(int time){
   timeoutHandler.postDelayed(new Runnable() {
       @Override
       public void run() {
           cancelInitialTimeout();
           hideProgress();
           if (isEdit) {
               submitView.setVisibility(View.GONE);
               showConnectionError();
           } else {
               showToast(getContext().getString(StringResources.couldnot_reach_server_msg));
               submitView.setVisibility(View.GONE);
           }
       }
   },time);
    }

    /**
     * Clears every pending job on timeoutHandler. Called by each fetch continuation and on detach.
     */
    private void cancelInitialTimeout(){
        if(timeoutHandler!=null){
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelDelayedCallbacks(){
        if(delayHandler!=null){
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Not cancelable. OK finishes the activity and ignores failures; Cancel does nothing.
     */
    private void showConnectionError() {
        DialogUtils.showResConfirmDialog(getContext(), StringResources.error
                , StringResources.couldnot_reach_server_msg, false, false, new DialogUtils.ConfirmDialogListener() {
            public void onOkClicked() {
                try {
                    getAppCompactActivity().finish();
                } catch (Exception e) {

                }
            }

            public void onCancelClicked() {

            }
        });
    }

    /**
     * Races the template URL fetch against a 10000 ms fallback. A fetch result cancels the
     * fallback and loads its URL, or the bundled know_form.html asset when the URL is null. If the
     * fallback fires first it loads the asset, and a fetch result arriving later loads the form a
     * second time.
     */
    private void loadFormPage(String questions, String responseStr) {
        startLoadTimeout(questions,responseStr);
        showProgress();
        getFormViewHelper().getFormTemplateUrl(getContext()).continueWith(
                new Continuation<String, Object>(){
                    @Override
                    public Object then(Task<String> task){
                        cancelDelayedCallbacks();
                        hideProgress();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            if (task.getResult() == null) {
                               loadForm(questions, responseStr, "file:///android_asset/know_form.html");
                            } else {
                                loadForm(questions, responseStr, task.getResult());
                            }
                        } else {
                            showToast(getContext().getString(StringResources.error_retrieving_data));
                        }
                        return null;
                    }
                });
    }

    /**
     * Loads the bundled asset page when the template URL has not arrived in time. It clears its
     * own handler first.
     */
    private void startLoadTimeout(String questions, String responseStr){
delayHandler.postDelayed(new Runnable() {
    @Override
    public void run() {
        cancelDelayedCallbacks();
        hideProgress();
        loadForm(questions, responseStr, "file:///android_asset/know_form.html");
    }
},10000);
    }

    /**
     * Whether edited is null decides which script call onPageFinished makes.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadForm(String questions, String edited, String url) {
        boolean isEdited = (edited != null);
        loadFormInWebView(questions, edited, url, isEdited);
    }

    /**
     * Turns on JavaScript, registers the bridge as KnowJSInterface and loads url. When the page
     * finishes, questions and answers go to updateFormDefinitionBase64 as base64 text. The third
     * argument is true only for isMyResponses, and the fourth is captureLocation. Base64 keeps
     * quotes in the JSON out of the single-quoted script literal, and JsonUtils.escapeString
     * escapes the line breaks that Base64.DEFAULT inserts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadFormInWebView(final String questions, final String edited, String url, final boolean isEdited) {
        showProgress();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new FormJavaScriptInterface(getContext()), "KnowJSInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Without storage permission the earlier answers are dropped once the page has
                // loaded, so a later onSaveInstanceState puts null into the bundle.
                if(!(hasStoragePermission())){
                    editedFormResponse=null;
                }

                hideProgress();
                submitView.setVisibility(View.VISIBLE);

                // Submit is already visible at this point. An empty or missing questions string
                // only toasts, and no script call is made.
                if (questions == null || questions.isEmpty()) {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                    return;
                }

                if (isEdited) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if(isMyResponses){
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" +
                                    JsonUtils.escapeString(encodeBase64(questions)) + "', '"
                                    + JsonUtils.escapeString(encodeBase64(edited)) + "'" + ","
                                    + "true" + ","
                                    + captureLocation + ")", null);
                        }else {
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" +
                                    JsonUtils.escapeString(encodeBase64(questions)) + "', '"
                                    + JsonUtils.escapeString(encodeBase64(edited)) + "'" + ","
                                    + "false" + ","
                                    + captureLocation + ")", null);
                        }

                    } else {
                        if(isMyResponses) {
                            webView.loadUrl("javascript:updateFormDefinitionBase64('" + JsonUtils
                                    .escapeString(encodeBase64(questions)) + "', '" + JsonUtils.escapeString
                                    (encodeBase64(edited)) + "'" + "," + true + "," + String.valueOf(captureLocation) + ")", null);
                        }else{
                            webView.loadUrl("javascript:updateFormDefinitionBase64('" +
                                    JsonUtils.escapeString(encodeBase64(questions)) + "', '"
                                    + JsonUtils.escapeString(encodeBase64(edited)) + "'" + ","
                                    + "false" + ","
                                    + captureLocation + ")");
                        }
                    }
                } else {
                    // New-form branch: a fixed base64 literal goes in place of stored answers,
                    // with false as the third argument.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(questions)) + "','e30=',"
                                + "false" + "," + captureLocation + ")", null);
                    } else {
                        webView.loadUrl("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(questions)) + "', 'e30=',"
                                + "false" + "," + captureLocation + ")");
                    }
                }
            }

            // This overload supplies the numeric error code that handleWebError maps to a title
            // and message.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleWebError(errorCode,description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Hands a main-frame error to the callback above, and nothing else.
                super.onReceivedError(view, request, error);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * ERROR_FILE and ERROR_FILE_NOT_FOUND show their dialog and return early. The other listed
     * codes break to the shared call at the end. Unlisted codes return without any dialog. Each
     * dialog's OK finishes the activity through showErrorDialog.
     */
    private void handleWebError(int errorCode, String desc){
        String title = getContext().getString(StringResources.error);
        String message = getContext().getString(StringResources.error_retrieving_data);

        switch (errorCode){
            case WebViewClient.ERROR_AUTHENTICATION:
                title = "Auth Error";
                message = "User authentication failed on server";
                break;
            case WebViewClient.ERROR_BAD_URL:
                title = "Malformed URL";
                message = "Check entered URL..";
                break;
            case WebViewClient.ERROR_CONNECT:
                title = "Connection";
                message = "Failed to connect to the server";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                title = "SSL Handshake Failed";
                message = "Failed to perform SSL handshake";
                break;
            case WebViewClient.ERROR_FILE:
                title = "File";
                message = "Generic file error";
                showErrorDialog(title, message);
                return;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                title = "File";
                message = "File not found";
                showErrorDialog(title, message);
                return;
            case WebViewClient.ERROR_IO:
                title = "IO Error";
                message = "The server failed to communicate. Try again later.";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                title = "Proxy Auth Error";
                message = "User authentication failed on proxy";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                title = "Redirect Loop Error";
                message = "Too many redirects";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                title = "Connection Timeout";
                message = "The server is taking too much time to communicate. Try again later.";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                title = "Too Many Requests";
                message = "Too many requests during this load";
                break;
            case WebViewClient.ERROR_UNKNOWN:
                title = "Unknown Error";
                message = "Generic error";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                title = "Auth Scheme Error";
                message = "Unsupported authentication scheme (not basic or digest)";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                title = "URI Scheme Error";
                message = "Unsupported URI scheme";
                break;
            default:
                return;
        }
        showErrorDialog(title, message);
    }

    /**
     * The progress card covers the page during fetches. Several paths call these in pairs, and a
     * later show or hide simply wins.
     */
    private void showProgress() {
        progressCard.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressCard.setVisibility(GONE);
    }

    /**
     * Turns the uris into base64 on a background thread through FormRepository.getBase64Images.
     * The continuation runs on the UI thread, where it dismisses the modal loader and sends the
     * images. A cancelled, faulted or null result shows the upload error toast.
     */
    private void uploadImages(final ArrayList<Uri> mSelected) {
        showLoader();


        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() {
            return FormRepository.getBase64Images(getContext(), mSelected);
            }
        }).continueWith(
        new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) {
                dismissLoader();
                if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
                    sendImageResponses(task.getResult());
                } else {
                    showToast(StringResources.couldnot_upload_image);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Keeps every field a recreated view needs to resume pickers and uploads, under keys that
     * onRestoreInstanceState reads back. With storage permission the answer map and edited JSON go
     * to two files in the data directory instead of the bundle; without it they go into the
     * bundle.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        bundle.putString("imgResponseStr", imgResponseStr);
        bundle.putBoolean("isSignatureRequired", isSignatureRequired);
        bundle.putString("editedFormTimestamp", formTimestamp);
        bundle.putString("formKey", formKey);
        bundle.putString("userId",userId);
        bundle.putString("signatureStr", signatureStr);
        bundle.putLong("pageOpenedTime", pageOpenedTime);
        bundle.putBoolean("isEdit", isEdit);
        bundle.putBoolean("isNew", isNew);
        bundle.putBoolean("isFromNotification",isFromNotification);
        bundle.putString("GSstoragePath",gsStoragePath);
        bundle.putString("recordedFilePath",recordedFilePath);
        bundle.putString("videoResponseId",videoResponseId);
        bundle.putSerializable("videoResposeStrMap",videoResponseMap);
        bundle.putString("qrResponseStr",qrResponseStr);

        if((hasStoragePermission())){
            saveEditedResponse(editedFormResponse);
            saveRecentResponse(formResponses);
        }else{
            bundle.putString("editedFormResponse",editedFormResponse);
            bundle.putSerializable("recentFormResponse",formResponses);
        }

        return bundle;
    }

    /**
     * Java-serializes the string to the editFormResponse file, overwriting the previous one. Each
     * step catches its own IOException, so a failed write still attempts flush and close. A null
     * value leaves the old file in place.
     */
    private void saveEditedResponse(String editedFormResponse){
        if(editedFormResponse==null){
           return;
        }
        File file=new File(MediaFileUtils.getDirectory("data"),"editFormResponse");
        ObjectOutputStream oos=null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(oos==null){
            return;
        }

        try {
            oos.writeObject(editedFormResponse);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same file handling as saveEditedResponse, for the answer map in recentFormResponse. Every
     * value in the map must be serializable and in RESTORABLE_CLASSES to be read back.
     */
    private void saveRecentResponse(HashMap<String,Object> formResponses){
        if(formResponses==null){
            return;
        }
        File file=new File(MediaFileUtils.getDirectory("data"),"recentFormResponse");
        ObjectOutputStream oos=null;

        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(oos==null){
            return;
        }

        try {
            oos.writeObject(formResponses);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers are read from the same place onSaveInstanceState chose, judged by the permission
     * check at this moment. After the fields are restored, restored is set and onStateRestored
     * reloads the form. super then receives the parent state saved under super_state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            imgResponseStr = bundle.getString("imgResponseStr");
            isSignatureRequired = bundle.getBoolean("isSignatureRequired");
            formTimestamp = bundle.getString("editedFormTimestamp");
            formKey = bundle.getString("formKey");
            signatureStr = bundle.getString("signatureStr");
            pageOpenedTime = bundle.getLong("pageOpenedTime");
            isEdit = bundle.getBoolean("isEdit");
            isNew = bundle.getBoolean("isNew");
            isFromNotification=bundle.getBoolean("isFromNotification");
            gsStoragePath=bundle.getString("GSstoragePath");
            recordedFilePath=bundle.getString("recordedFilePath");
            videoResponseId=bundle.getString("videoResponseId");
            videoResponseMap= (HashMap<String, String>) bundle.getSerializable("videoResposeStrMap");
            qrResponseStr=bundle.getString("qrResponseStr");

            if(hasStoragePermission()) {
                formResponses=getRecentFormResponse();
                // A missing or unreadable file gives null, which is replaced by an empty map so
                // later puts work. In edit mode an empty map makes onStateRestored fetch the
                // answers again.
                if (formResponses == null) {
                    formResponses = new HashMap<>();
                }
                editedFormResponse = getEditedFormResponse();

            }else{
                formResponses=(HashMap<String, Object>) bundle.getSerializable("recentFormResponse");
                editedFormResponse =bundle.getString("editedFormResponse");
            }
            restored = true;
            userId=bundle.getString("userId");

            onStateRestored();
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Only these class names may appear in a response file: strings, the boxed numeric types,
     * Boolean and Character, and the map and list types formResponses holds.
     */
    private static final Set<String> RESTORABLE_CLASSES = new HashSet<>(Arrays.asList(
            "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
            "java.lang.Double", "java.lang.Float", "java.lang.Short", "java.lang.Byte",
            "java.lang.Boolean", "java.lang.Character",
            "java.util.HashMap", "java.util.LinkedHashMap", "java.util.ArrayList"));

    /**
     * ObjectInputStream calls resolveClass for every class descriptor in the stream. A name
     * outside RESTORABLE_CLASSES throws InvalidClassException before that class is loaded. The two
     * readers catch it and return null.
     */
    private ObjectInputStream openResponseStream(File file) throws IOException {
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!RESTORABLE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stored form response");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * A missing file throws FileNotFoundException while opening, which ends in null. A read
     * failure also returns null, and the stream is closed in finally.
     */
    private String getEditedFormResponse(){
        File file=new File(MediaFileUtils.getDirectory("data"),"editFormResponse");
        ObjectInputStream ois=null;

        try {
            ois =openResponseStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(ois!=null){
            try {
                return (String)ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Same as getEditedFormResponse for the answer map. The unchecked cast holds because only
     * HashMap and its listed element types pass resolveClass.
     */
    private HashMap<String,Object> getRecentFormResponse(){
        File file=new File(MediaFileUtils.getDirectory("data"),"recentFormResponse");
        ObjectInputStream ois=null;

        try {
            ois =openResponseStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(ois!=null){
            try {
                return (HashMap<String,Object>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A new response with a non-zero pageOpenedTime reloads at once, using that time as
     * formTimestamp and the cached answers as JSON. Edit mode with an empty map fetches the answer
     * map first. Otherwise, including a null map, it reloads after 1000 ms from what is cached. A
     * null map becomes the JSON text null.
     */
    private void onStateRestored(){
        Log.d("formview","onrestored");
        if(pageOpenedTime != 0 && !(isEdit)){
            formTimestamp=Long.toString(pageOpenedTime);
            editedFormResponse=getResponseToRestore();
            loadFormDefinition();
        }
        if(isEdit){
            if(formResponses!=null &&
                    formResponses.isEmpty()) {
                getFormViewHelper().fetchFormResponseMap(getContext(), formKey, formTimestamp,userId).continueWith(
                        new Continuation<HashMap<String, Object>, Object>() {
                            @Override
                            public Object then(Task<HashMap<String, Object>> task) {

                                if (task.getResult() != null) {
                                    formResponses = task.getResult();
                                    editedFormResponse = getResponseToRestore();
                                    loadFormDefinition();
                                }
                                return null;
                            }
                        });
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editedFormResponse=getResponseToRestore();
                        loadFormDefinition();
                    }
                },1000);
            }
        }
    }

    /**
     * Gson turns a null map into the text null, which the edited branch still sends to the page.
     */
    private String getResponseToRestore(){
        HashMap<String,Object> responsesToRestore=formResponses;
        return GsonWrapper.getGson().toJson(responsesToRestore);
    }

    /**
     * handleCameraResult runs as a continuation of the task returned here. completionSource goes
     * to reloadFormAfterCapture when the response fetch succeeds, and is completed at once when
     * it fails. With no formKey or a zero pageOpenedTime, no fetch starts at all.
     */
    private Task<Void> getFormAfterImageCapture() {
        final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();
        if (formKey != null && pageOpenedTime != 0) {
            showProgress();
            setInitialTimeOut(10000);
            Log.e("FormView", formKey + " " + pageOpenedTime + " " + userId);
            // Edit mode reads the answers under formTimestamp; a new response reads them under
            // pageOpenedTime as a string.
            getFormViewHelper().fetchFormResponse(getContext(), formKey, isEdit ? formTimestamp : String.valueOf(pageOpenedTime), userId).continueWith(
                    new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) {
                            Log.e("FormView", "" + task.getResult());
                            cancelInitialTimeout();
                            hideProgress();
                            if (!task.isCancelled() && !task.isFaulted()) {
                                showProgress();
                                editedFormResponse = task.getResult();
                                reloadFormAfterCapture(completionSource);
                            } else {
                                showToast(getContext().getString(StringResources.error_retrieving_data));
                                completionSource.setResult(null);
                            }
                            return null;
                        }
                    });
        }
        return completionSource.getTask();
    }

    /**
     * completionSource is set once loadFormPage has started, not when the page finishes.
     * handleCameraResult can therefore run while the new page is still loading, and
     * sendImageResponses applies its script 1000 ms after posting.
     */
    private void reloadFormAfterCapture(final TaskCompletionSource<Void> completionSource) {
        getFormViewHelper().getFormDefinition(getContext(), formKey).continueWith(
                new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) {
                        hideProgress();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            HashMap<String, Object> object = task.getResult();
                            setSignatureRequired(object);
                            if (object != null && object.containsKey("questions")) {
                                HashMap<String, Object> questions = (HashMap<String, Object>) object.get("questions");
                                setCaptureLocationFlag(object);
                                String questionsStr = GsonWrapper.getGson().toJson(questions);
                                loadFormPage(questionsStr, editedFormResponse);
                            } else {
                                submitView.setVisibility(View.GONE);
                                showErrorDialog(getContext().getString(StringResources.error), getContext().getString(StringResources.error_retrieving_data));
                            }
                            completionSource.setResult(null);
                        } else {
                            showToast(getContext().getString(StringResources.error_retrieving_data));
                        }
                        return null;
                    }
                });
    }

    /**
     * Wraps the Firebase download-URL request in a Bolts task that ends with a string. The URL is
     * returned on success, and an empty string on failure or an empty URL. The isCompleted checks
     * stop a second setResult, which a Bolts TaskCompletionSource rejects with an exception.
     */
    private Task<String> fetchDownloadUrl(String storagePath){
        final TaskCompletionSource<String> taskCompletionSource=new TaskCompletionSource<>();
        FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl(storagePath).getDownloadUrl().addOnSuccessListener(
                new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String urlStr=uri.toString();
                        if(!urlStr.isEmpty()){
                            if(!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(urlStr);
                            }
                        }else{
                            if(!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult("");
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult("");
                }
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Builds the path bucket/organization/forms/formKey/uid/questionId/form_video_<millis>.mp4.
     * Two calls in different milliseconds give different file names under the same question
     * folder.
     */
    private StorageReference createVideoStorageRef(String forVideoResposeId){
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        User user = UserUtils.getCurrentUser(getContext());

        StorageReference mstorageRef = FirebaseStorage.getInstance
                (KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization())
                .child("forms").child(formKey)
                .child(Helper.getUser(getContext()).getUid()).child(forVideoResposeId)
                .child("form_video" + "_" + new Date().getTime() + ".mp4");

        return mstorageRef;
    }

    /**
     * Loads the definition for editing and restore, sets the signature, share and location flags,
     * and loads the page with editedFormResponse. Without formKey nothing happens and the progress
     * card stays as it is.
     */
    private void loadFormDefinition() {
        if (formKey != null) {
            getFormViewHelper().getFormDefinition(getContext(), formKey).continueWith(
                    new Continuation<HashMap<String, Object>, Object>(){
                        @Override
                        public Object then(Task<HashMap<String, Object>> task){
                            hideProgress();
                            if (!task.isCancelled() && !task.isFaulted()) {
                                HashMap<String, Object> object = task.getResult();
                                setSignatureRequired(object);
                                setCanShare(object);

                                if (object != null && object.containsKey("questions")) {
                                    HashMap<String, Object> questions = (HashMap<String, Object>) object.get("questions");
                                    final String questionsStr = GsonWrapper.getGson().toJson(questions);

                                    setCaptureLocationFlag(object);
                                    loadFormPage(questionsStr, editedFormResponse);
                                } else {
                                    submitView.setVisibility(View.GONE);
                                    showErrorDialog(getContext().getString(StringResources.error), getContext().getString(StringResources.error_retrieving_data));
                                }
                            } else {
                                showToast(getContext().getString(StringResources.error_retrieving_data));
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * Take photo maps to choice 1 and gallery to choice 2, and each dismisses the dialog after the
     * permission check starts. If building the custom dialog throws, a plain list from
     * photo_picker_choices is shown with the same mapping by position.
     */
    private void showImagePickerDialog() {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            View promptView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_image_picker, null);
            LinearLayout take_photo = promptView.findViewById(ViewIds.llTakePhoto);
            LinearLayout select_from_gallery = promptView.findViewById(ViewIds.llPhotoFromGallery);
            LinearLayout cancel_dialog = promptView.findViewById(ViewIds.llCancel);
            LinearLayout root = promptView.findViewById(ViewIds.llRoot);

            cancel_dialog.setVisibility(View.GONE);
            root.setBackgroundResource(DrawableResources.rounded_dialog_bg_1);

            alertDialogBuilder.setView(promptView);
            final AlertDialog dialog = alertDialogBuilder.create();
            if (dialog != null && dialog.getWindow() != null) {
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImagePermissionDialog(1);
                        dialog.dismiss();
                    }
                });

                select_from_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImagePermissionDialog(2);
                        dialog.dismiss();
                    }
                });

                //Now show the dialog
                dialog.show();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getAppCompactActivity());
            dialogBuilder.setItems(getContext().getResources().getStringArray(ConfigIds.photo_picker_choices), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            showImagePermissionDialog(1);
                            break;
                        case 1:
                                showImagePermissionDialog(2);
                            break;
                    }
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Bottom sheet with record (choice 1), gallery (choice 2) and cancel. Any exception falls back
     * to a plain list from video_picker_choices mapped by position.
     */
    private void showVideoPickerDialog() {
        try {
            SdkBottomSheetDialog wallDialog = new SdkBottomSheetDialog(getAppCompactActivity(), StyleRes.BottomSheetDialogTheme);
            View promptView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_video_picker, null);
            LinearLayout record_video = promptView.findViewById(ViewIds.llTakeVideo);
            LinearLayout select_from_gallery = promptView.findViewById(ViewIds.llVideoFromGallery);
            LinearLayout cancel_dialog = promptView.findViewById(ViewIds.llCancel);

            record_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoPermissionDialog(1);
                    wallDialog.dismiss();
                }
            });

            select_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoPermissionDialog(2);
                    wallDialog.dismiss();
                }
            });

            cancel_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    wallDialog.dismiss();
                }
            });

            wallDialog.setContentView(promptView);
            wallDialog.show();

        } catch (Exception e1) {
            e1.printStackTrace();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getAppCompactActivity());
            dialogBuilder.setItems(getContext().getResources().getStringArray(ConfigIds.video_picker_choices), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            showVideoPermissionDialog(1);
                            break;
                        case 1:
                                showVideoPermissionDialog(2);
                            break;
                    }
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * EXTRA_VIDEO_QUALITY 1 asks MediaStore for high quality. The output uri and its path are made
     * just before, so request 25 can upload the file from recordedFilePath.
     */
    public void recordVideo(){
        Intent videoIntent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoUri=getOutputMediaFileUri();
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT,videoUri);
        videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
        getAppCompactActivity().startActivityForResult(videoIntent,25);
    }

    /**
     * Builds a path such as <external storage>/VID_TEMP_<millis>_.mp4, keeps it in
     * recordedFilePath and shares it through the package's .provider FileProvider authority.
     */
    private Uri getOutputMediaFileUri(){
        recordedFilePath=Environment.getExternalStorageDirectory().getPath() +
                File.separator+"VID_TEMP_"+
                new Date().getTime()+"_.mp4";
        return FileProvider.getUriForFile(
                getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider",
                new File(recordedFilePath));
    }

    /**
     * The URL goes to VideoPlayerActivity under media_url. It may be a stored url or a resolved
     * download URL.
     */
    private void playVideo(String url) {
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("media_url", url);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    public void showToast(int textId) {
        Toast.makeText(getContext(), textId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * For Submitting the last input field data
     */
    public void submitLastInputFieldResponse() {
        // The result does not come back from this call. The page answers through the bridge's
        // getLastResponseEdit, which stores and saves the field's value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(webView!=null) {
                webView.evaluateJavascript("javascript:getLastResponseEdit()", null);
            }
        } else {
            if(webView!=null) {
                webView.loadUrl("javascript:getLastResponseEdit()");
            }
        }
    }

    /**
     * Uses the platform default charset. Base64.DEFAULT adds line breaks every 76 output
     * characters, which loadFormInWebView escapes before building the script.
     */
    private String encodeBase64(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
    }

    /**
     * Saves under Long.valueOf(formTimestamp) when editing and pageOpenedTime otherwise. An empty
     * response or a missing formKey is only logged.
     */
    private void submitResponse(String response) {
        if (response == null || response.isEmpty()) {
            Logger.logError("FormView", "Response null or empty");
        } else if (formKey == null || formKey.isEmpty()) {
            Logger.logError("FormView", "formKey null or empty");
        } else {
            if (isEdit) {
                getFormViewHelper().saveResponse(getContext(), formKey, Long.valueOf(formTimestamp), response);
            } else {
                getFormViewHelper().saveResponse(getContext(), formKey, pageOpenedTime, response);
            }
        }
    }

    /**
     * Ids containing / go to the list storage. Other ids replace their map entry, unless the
     * response is null, which keeps the earlier value. Errors from indexed storing are printed,
     * and the map is then left unchanged.
     */
    private void storeResponse(String responseStr) {
        FormUserResponse formUserResponse = GsonWrapper.getGson().fromJson(responseStr, FormUserResponse.class);
        if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
            if (formUserResponse.getId().contains("/")) {
                try {
                    storeIndexedResponse(formUserResponse.getId(), formUserResponse.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (formUserResponse.getResponse() != null) {
                formResponses.put(formUserResponse.getId(), formUserResponse.getResponse());
            }
        }
    }

    // Ids like "questionId/index" keep their response at that index of a list stored under questionId
    private void storeIndexedResponse(String responseId, Object response) {
        // Example: a stored list [a, b] is copied. The id q/1 with c gives [a, c]; q/2 with c
        // gives [a, b, c]. An index beyond the list size makes add throw, and storeResponse
        // catches it. A null response returns before the map is touched.
        ArrayList<Object> responses = new ArrayList<>();
        if (formResponses != null) {
            String parentId = responseId.split("/")[0];
            if (formResponses.get(parentId) != null) {
                ArrayList<Object> stored = (ArrayList<Object>) formResponses.get(parentId);
                if (stored != null && stored.size() > 0) {
                    for (int i = 0; i < stored.size(); i++) {
                        int position = stored.indexOf(stored.get(i));
                        if (stored.get(position) != null) {
                            responses.add(position, stored.get(position));
                        }
                    }
                }
            }
            if (response == null) {
                return;
            }
            int index = Integer.parseInt(responseId.split("/")[1]);
            if (index < responses.size()) {
                responses.set(index, response);
            } else {
                responses.add(index, response);
            }
            formResponses.put(parentId, responses);
        }
    }


    /**
     * Fails with ClassCastException when the context is not an AppCompatActivity. Callers that
     * wrap it in try absorb that.
     */
    final AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Informational only: both buttons just close the dialog, and any error, including a finishing
     * activity, is swallowed.
     */
    private void showMessageDialog(String title, String message) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                DialogUtils.showMessageDialog(getContext(), title, message, false, false, new DialogUtils.ConfirmDialogListener() {
                    public void onCancelClicked() {
                    }

                    public void onOkClicked() {
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike showMessageDialog, OK here finishes the activity, so each error shown this way ends
     * the form screen.
     */
    private void showErrorDialog(String title, String message) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                DialogUtils.showMessageDialog(getContext(), title, message, false, false, new DialogUtils.ConfirmDialogListener() {
                    public void onOkClicked() {
                        getAppCompactActivity().finish();
                    }

                    public void onCancelClicked() {

                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Contract with the hosting activity. onSubmitted gets the submission time in milliseconds,
     * openFormsListPage comes from the draft prompt, and onShareClicked comes from the success
     * dialog.
     */
    public interface FormViewListener {
        void onSubmitted(long timeParam);

        void openFormsListPage();

        void onShareClicked();
    }

    /**
     * The dialog is built once and reused, and it is not cancelable. It is skipped while the
     * activity is finishing, and failures are only logged.
     */
    private void showLoader() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                if (progressDialog == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getAppCompactActivity());
                    View rootView = LayoutInflater.from(getAppCompactActivity()).inflate(LayoutIds.custom_progress_layout, null);
                    TextView message = rootView.findViewById(ViewIds.tvLoaderText);
                    message.setText(StringResources.processing_please_wait);
                    alertDialogBuilder.setView(rootView);
                    progressDialog = alertDialogBuilder.create();
                    if (progressDialog.getWindow() != null) {
                        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    }
                }
                showLoaderDialog();
            }
        } catch (Exception e) {
            Logger.logError("FormView", e.getMessage());
        }
    }

    private void showLoaderDialog() {
        if (progressDialog.getWindow() != null) {
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Runs on the UI thread because it is reached from the bridge's isValid. It shows the
     * edit/submit bar, hides preview and calls review(true) in the page.
     */
    private void showReview() {
        if(webView!=null) {
            webView.post(new Runnable() {
                @Override
                public void run() {

                   if(editSubmitLayout!=null) {
                       editSubmitLayout.setVisibility(View.VISIBLE);
                   }

                   if(previewView!=null) {
                       previewView.setVisibility(GONE);
                   }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:review(" + true + ")", null);
                    } else {
                        webView.loadUrl("javascript:review(" + true + ")");
                    }
                }
            });
        }
    }

    /**
     * Back from review to editing: the bar is hidden, preview shown and review(false) called.
     */
    private void hideReview() {
        if(editSubmitLayout!=null) {
            editSubmitLayout.setVisibility(View.GONE);
        }

        if(previewView!=null) {
            previewView.setVisibility(VISIBLE);
        }

        if(webView!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:review(" + false + ")", null);
            } else {
                webView.loadUrl("javascript:review(" + false + ")");
            }
        }
    }

    /**
     * The page replies through the bridge's isValid, and only a true reply opens review.
     */
    private void validateForm() {
        if(webView!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:isValid()", null);
            } else {
                webView.loadUrl("javascript:isValid()");
            }
        }
    }

    private void dismissLoader() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears both handlers so no pending timeout or fallback runs against a detached view, then
     * drops the repository through cleanUp.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelInitialTimeout();
        cancelDelayedCallbacks();
        cleanUp();
    }
}
