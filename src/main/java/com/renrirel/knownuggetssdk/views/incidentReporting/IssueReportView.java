/*
 * Keeps one incident report in progress on the host activity's screen. Its form fields, the chosen
 * attachment and the upload state live in fields shared with the continuation objects that
 * sendIncident chains, each of which receives this view through its issueView field. init wires
 * the form and starts two background fetches whose results, applied on the UI thread, fill the
 * type and severity choices; until they arrive both lists are empty. Picks come back through
 * onActivityResult and set attachedMedia, which sendIncident reads to choose a chain. Images go up
 * one at a time through startImageUpload, and a single progress dialog is reused for every stage.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;
import com.renrirel.knownuggetssdk.issues.helpers.MediaUploadListener;
import com.renrirel.knownuggetssdk.mediapicker.ImagePicker;
import com.renrirel.knownuggetssdk.mediapicker.MediaPickerType;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssuePrefetchData;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.severity.IssueSeverityDialog;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.views.issue.model.IssueFbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

/**
 * Reports an incident: a title, a description, where it happened, its type and severity, and the
 * photos, the video or the audio recording attached to it (one kind a report: the last one
 * picked). Send creates the incident nugget and then uploads what is attached through the chain
 * of continuations of this package (NuggetIdCallback when nothing is attached; ImageMediaCallback
 * and ImageBytesCallback; AudioBytesCallback and AudioUploadCallback; VideoBytesCallback and
 * VideoUploadCallback); once done, it offers to share the incident (IssueShareCallback). The
 * Context is the host AppCompatActivity, which forwards its onActivityResult here; its Intent may
 * carry "isAutoShare".
 */
public class IssueReportView extends RelativeLayout {

    /**
     * Passed to ImagePicker.forResult; onActivityResult tells an image pick from a video pick only
     * by comparing the request code with these two values, so the two must stay distinct.
     */
    static final int IMAGE_REQUEST_CODE = 601;
    static final int VIDEO_REQUEST_CODE = 602;

    /**
     * The picked video, copied to a file of its own so that it can be deleted once uploaded.
     */
    static String videoTempPath;

    /**
     * Key of the created incident nugget; startImageUpload, the image thread update and
     * shareIncident all read it, so it must be set before any of them runs.
     */
    String nuggetId;
    /**
     * Bytes of the images to upload, in upload order; startImageUpload indexes it by position and
     * stops once position reaches its size.
     */
    ArrayList<byte[]> imageBytesList = new ArrayList<>();
    /**
     * Details of each image uploaded so far, each tagged with type "image"; they are written to
     * the thread in one call once all are up, or as far as they got on an error or a cancel.
     */
    ArrayList<HashMap<String, Object>> imageDataList = new ArrayList<>();
    /**
     * Picked images keyed "0", "1", "2" and so on in pick order; each new image pick replaces the
     * whole map, so a second pick drops the first one.
     */
    HashMap<String, Media> mediaMap = new HashMap<>();
    /**
     * Denominator of the progress text, and the bound that position + 1 is compared with to decide
     * whether another image follows.
     */
    int totalImages;
    /**
     * Read from the host's Intent in init and handed on unchanged to ShareActivity.
     */
    boolean isAutoShare;
    VideoView videoView;

    private EditText titleEdit;
    private EditText descriptionEdit;
    private EditText locationEdit;
    private TextView incidentTypeText;
    private TextView severityText;
    private TextView attachmentText;
    private Button sendButton;
    /**
     * Built on the first showLoader call and then kept, so every later stage only changes its
     * message.
     */
    private AlertDialog progressDialog;
    /**
     * The upload that the dialog's cancel button cancels; only the latest one passed to
     * trackUpload is held.
     */
    private UploadTask currentUpload;
    private IssueFbHelper issueFbHelper;

    /**
     * "image", "audio", "video" or null; whichever pick finished last wins, and sendIncident
     * chooses its continuation chain from this value.
     */
    private String attachedMedia;
    /**
     * Sent with the incident as given; it stays null until the default severity arrives or the
     * user picks one.
     */
    private String severity;
    private String severityColor;
    /**
     * Both lists start empty, so their dialogs can open before the fetches return; they are then
     * replaced whole.
     */
    private ArrayList<IssueSeverity> severities = new ArrayList<>();
    private ArrayList<IssueType> issueTypes = new ArrayList<>();

    public IssueReportView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // view and the findViewById calls below search them.
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_incident_report, this, true);
        titleEdit = view.findViewById(ViewIds.issueTitle);
        descriptionEdit = view.findViewById(ViewIds.etDescription);
        locationEdit = view.findViewById(ViewIds.issue_location);
        incidentTypeText = view.findViewById(ViewIds.ddtvIncidentType);
        severityText = view.findViewById(ViewIds.tvIssueSeverity);
        attachmentText = view.findViewById(ViewIds.tvMessage);
        videoView = view.findViewById(ViewIds.videoView);
        sendButton = view.findViewById(ViewIds.bSubmit);

        // The cast requires the Context to be an Activity; without the extra, isAutoShare is
        // false.
        Intent intent = ((Activity) getContext()).getIntent();
        isAutoShare = intent != null && intent.getBooleanExtra("isAutoShare", false);

        incidentTypeText.setText(StringResources.select_issue_type);
        incidentTypeText.setOnClickListener(v -> showIssueTypes());
        severityText.setOnClickListener(v -> showSeverities());
        // Up to 10 images can be picked in one go, but only one video.
        view.findViewById(ViewIds.llPhotoFromGallery).setOnClickListener(v -> ImagePicker.from(getAppCompactActivity())
                .choose(MediaPickerType.imageTypes(), true).maxSelectable(10).forResult(IMAGE_REQUEST_CODE));
        view.findViewById(ViewIds.llVideoFromGallery).setOnClickListener(v -> ImagePicker.from(getAppCompactActivity())
                .choose(MediaPickerType.videoTypes(), true).maxSelectable(1).forResult(VIDEO_REQUEST_CODE));
        view.findViewById(ViewIds.llRecordAudio).setOnClickListener(v -> recordAudio());
        sendButton.setOnClickListener(v -> sendIncident());

        // Runs on the UI thread; a null result keeps the empty list, so the type dialog shows no
        // entries until a result arrives.
        IssueReportHelper.fetchIssueTypes(getContext()).continueWith((Continuation<ArrayList<IssueType>, Object>) task -> {
            if (task.getResult() != null) {
                issueTypes = task.getResult();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        // The default severity is applied whenever data arrives, even when its list is null and
        // the empty list is kept.
        IssueReportHelper.fetchIssueSeverities(getContext()).continueWith((Continuation<IssuePrefetchData, Object>) task -> {
            IssuePrefetchData data = task.getResult();
            if (data != null) {
                if (data.getSeverityArrayList() != null) {
                    severities = data.getSeverityArrayList();
                }
                setSeverity(data.getDefaultSeverity(), data.getDefaultSeverityColor());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showIssueTypes() {
        // The names are rebuilt at every click, so types that arrive after a first opening appear
        // the next time the dialog opens.
        final String[] names = new String[issueTypes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = issueTypes.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(StringResources.incident_type)
                .setItems(names, (dialog, which) -> incidentTypeText.setText(names[which]))
                .show();
    }

    private void showSeverities() {
        IssueSeverityDialog dialog = new IssueSeverityDialog();
        dialog.setSeverities(severities);
        // Preselects the current severity, so reopening the dialog shows the last choice.
        dialog.setSelectedSeverity(severity);
        dialog.setOnSeveritySelectedListener((name, position, color) -> setSeverity(name, color));
        dialog.showDialog(getAppCompactActivity().getSupportFragmentManager(), "IssueSeverityDialog");
    }

    private void setSeverity(String name, String color) {
        severity = name;
        severityColor = color;
        // A null name shows the select_severity prompt in place of a name.
        severityText.setText(name == null ? getContext().getString(StringResources.select_severity) : name);
        // Color.parseColor throws on a null or unparsable color; the exception is swallowed and
        // the previous text color stays.
        try {
            severityText.setTextColor(Color.parseColor(color));
        } catch (RuntimeException ignored) {
        }
    }

    private void recordAudio() {
        AudioRecordDialog recordDialog = new AudioRecordDialog(getContext(), StyleRes.BottomSheetDialogTheme);
        // The attachment counts only when recording finishes, so a dialog closed earlier leaves
        // the previous attachment in place.
        recordDialog.setRecordingFinishedListener(() -> {
            attachedMedia = "audio";
            attachmentText.setText(StringResources.audio);
        });
        recordDialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or one without data changes nothing, so the previous attachment stays.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == IMAGE_REQUEST_CODE) {
            List<Uri> uris = ImagePicker.obtainResult(data);
            mediaMap = new HashMap<>();
            for (int i = 0; i < uris.size(); i++) {
                Media media = new Media();
                media.setUri(uris.get(i));
                mediaMap.put(String.valueOf(i), media);
            }
            if (!mediaMap.isEmpty()) {
                attachedMedia = "image";
                // For example, three picks show "3 " followed by the image string.
                attachmentText.setText(mediaMap.size() + " " + getContext().getString(StringResources.image));
            }
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            List<Uri> uris = ImagePicker.obtainResult(data);
            if (!uris.isEmpty()) {
                try {
                    // One fixed cache file is used, so each video pick overwrites the previous
                    // copy; only the first Uri is copied.
                    File file = new File(getContext().getCacheDir(), "incident_video.mp4");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(MediaFileUtils.readBytesFromUri(getContext(), uris.get(0)));
                    }
                    // The path is set only after the whole copy has been written, so a failed copy
                    // never points at a half-written file.
                    videoTempPath = file.getAbsolutePath();
                    videoView.setVisibility(VISIBLE);
                    videoView.setVideoURI(uris.get(0));
                    attachedMedia = "video";
                    attachmentText.setText(StringResources.video);
                } catch (IOException e) {
                    // On a read or write failure the attachment stays as it was and only a toast
                    // is shown.
                    showToastMessage(getContext().getString(StringResources.failed_to_upload_incident));
                }
            }
        }
    }

    private void sendIncident() {
        // The title is trimmed first, so a title of only spaces is rejected like an empty one.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleEdit.setError(getContext().getString(StringResources.enter_title_required));
            return;
        }
        // Disabled until showSendButton re-enables it after a failure or a cancel, so one tap
        // cannot create a second incident.
        sendButton.setEnabled(false);
        showLoader(getContext().getString(StringResources.creating_issue_loader_msg));
        Task<String> created = IssueReportHelper.createIncidentNugget(getContext(), title,
                descriptionEdit.getText().toString().trim(), "", false, locationEdit.getText().toString().trim(),
                incidentTypeText.getText().toString(), null, severity, severityColor);
        // Each attachment branch has two stages: continueWithTask waits for the task its first
        // callback returns, and the second callback runs only after that task ends; both run on
        // the UI thread.
        if ("image".equals(attachedMedia)) {
            ImageMediaCallback mediaCallback = new ImageMediaCallback();
            mediaCallback.issueView = this;
            ImageBytesCallback bytesCallback = new ImageBytesCallback();
            bytesCallback.issueView = this;
            created.continueWithTask(mediaCallback, Task.UI_THREAD_EXECUTOR).continueWith(bytesCallback, Task.UI_THREAD_EXECUTOR);
        } else if ("audio".equals(attachedMedia)) {
            AudioBytesCallback bytesCallback = new AudioBytesCallback();
            bytesCallback.issueView = this;
            AudioUploadCallback uploadCallback = new AudioUploadCallback();
            uploadCallback.issueView = this;
            created.continueWithTask(bytesCallback, Task.UI_THREAD_EXECUTOR).continueWith(uploadCallback, Task.UI_THREAD_EXECUTOR);
        } else if ("video".equals(attachedMedia)) {
            VideoBytesCallback bytesCallback = new VideoBytesCallback();
            bytesCallback.issueView = this;
            VideoUploadCallback uploadCallback = new VideoUploadCallback();
            uploadCallback.issueView = this;
            created.continueWithTask(bytesCallback, Task.UI_THREAD_EXECUTOR).continueWith(uploadCallback, Task.UI_THREAD_EXECUTOR);
        } else {
            // With no attachment, a single continuation follows the creation.
            NuggetIdCallback idCallback = new NuggetIdCallback();
            idCallback.issueView = this;
            created.continueWith(idCallback, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Throws ClassCastException unless the Context is an AppCompatActivity.
     */
    AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    IssueFbHelper getIssueFbHelper() {
        // Created lazily on first use and reused afterwards.
        if (issueFbHelper == null) {
            issueFbHelper = new IssueFbHelper();
        }
        return issueFbHelper;
    }

    /**
     * Shows the progress dialog with the given text, or changes its text when it is shown already.
     * Its cancel button cancels the upload under way.
     */
    void showLoader(String message) {
        if (progressDialog == null) {
            // setCancelable(false) stops back presses and outside taps from closing it, so the
            // cancel button is the only way out; with no tracked upload it just dismisses.
            progressDialog = new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(StringResources.cancel, (DialogInterface dialog, int which) -> {
                        if (currentUpload != null) {
                            currentUpload.cancel();
                        }
                    })
                    .create();
        } else {
            progressDialog.setMessage(message);
        }
        // Not shown once the host is finishing, so a late progress callback does not try to open a
        // window for a closing activity.
        if (!progressDialog.isShowing() && !((Activity) getContext()).isFinishing()) {
            progressDialog.show();
        }
    }

    void hideProgress() {
        // Safe to call before any loader was shown or after it was dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void showToastMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    void showResConfirmDialog(int titleRes, int messageRes) {
        DialogUtils.showResConfirmDialog(getContext(), titleRes, messageRes, false, true, null);
    }

    void showSendButton() {
        // Undoes the disabling done in sendIncident, so the user can send again.
        sendButton.setEnabled(true);
        sendButton.setVisibility(VISIBLE);
    }

    void trackUpload(UploadTask uploadTask) {
        currentUpload = uploadTask;
    }

    /**
     * Uploads the image at position, then the next one; once all are up, they go into the
     * incident's thread in one entry.
     */
    void startImageUpload(final int position) {
        // Past the last image, which for an empty list is position 0, the loader closes and the
        // finishing step runs.
        if (position >= imageBytesList.size()) {
            hideProgress();
            finishIssueUpload();
            return;
        }
        // The listener is set before uploadImage starts, so the events of this upload reach the
        // listener made for this position.
        IssueReportHelper.setImageCallback(new MediaUploadListener() {
            @Override
            public void onMediaUploaded(HashMap<String, Object> details) {
                details.put("type", "image");
                imageDataList.add(details);
                // With totalImages 3, positions 0 and 1 start the next upload, and at position 2
                // the check 3 < 3 fails, so the collected details are written.
                if (position + 1 < totalImages) {
                    startImageUpload(position + 1);
                } else {
                    getIssueFbHelper().updateIssueImageDetail(getContext(), nuggetId, imageDataList, false);
                    hideProgress();
                    finishIssueUpload();
                }
            }

            @Override
            public void onMediaUploadProgress(double percent) {
                // For example, position 1 of 3 at 42.6 percent shows "2/3 43" followed by the
                // uploaded_percent text.
                showLoader((position + 1) + "/" + totalImages + " " + Math.round(percent)
                        + getContext().getString(StringResources.uploaded_percent));
            }

            @Override
            public void onMediaUploadError() {
                // Images that were already uploaded are still written to the thread before send is
                // offered again.
                hideProgress();
                if (!imageDataList.isEmpty()) {
                    getIssueFbHelper().updateIssueImageDetail(getContext(), nuggetId, imageDataList, false);
                }
                showSendButton();
                showToastMessage(getContext().getString(StringResources.failed_to_upload_incident));
            }

            @Override
            public void onMediaUploadCancelled() {
                hideProgress();
                if (!imageDataList.isEmpty()) {
                    getIssueFbHelper().updateIssueImageDetail(getContext(), nuggetId, imageDataList, false);
                }
                showSendButton();
                showResConfirmDialog(StringResources.upload_cancelled, StringResources.you_cancelled_incident_upload);
            }
        });
        // The position goes along with the bytes; the returned task is tracked so that the cancel
        // button can stop it.
        trackUpload(IssueReportHelper.uploadImage(getContext(), nuggetId, imageBytesList.get(position), position));
    }

    void updateIssueDetails(String nuggetId) {
        // Without a nugget key nothing is written.
        if (nuggetId == null || nuggetId.isEmpty()) {
            return;
        }
        // The values are re-read from the form at call time, trimmed the same way as in
        // sendIncident.
        HashMap<String, Object> details = new HashMap<>();
        details.put("title", titleEdit.getText().toString().trim());
        details.put("description", descriptionEdit.getText().toString().trim());
        details.put("location", locationEdit.getText().toString().trim());
        getIssueFbHelper().updateIssueDetail(getContext(), nuggetId, details);
    }

    /**
     * The report is in: the points earned are shown, then the share question.
     */
    void finishIssueUpload() {
        // The share callback is passed on to the gamification feedback and gets this view, so it
        // can call shareIncident or finishActivity.
        IssueShareCallback shareCallback = new IssueShareCallback();
        shareCallback.issueView = this;
        GamificationUtils.showGamificationFeedback(getContext(), null, "toast",
                getContext().getString(StringResources.gam_issue_report), "reported", shareCallback);
    }

    void shareIncident() {
        // Every extra is fixed except the nugget key, the signed-in user's id and isAutoShare.
        getContext().startActivity(new Intent(getContext(), ShareActivity.class)
                .putExtra("nuggetId", nuggetId)
                .putExtra("authorId", Helper.getUser().getUid())
                .putExtra("isFromIssue", true)
                .putExtra("isIssueCreate", true)
                .putExtra("isAutoShare", isAutoShare)
                .putExtra("isFromIncidentShare", true)
                .putExtra("classificationType", "tasklist")
                .putExtra("toolbar_title", "issue"));
    }

    void finishActivity() {
        // Closes the host activity and with it this view.
        getAppCompactActivity().finish();
    }
}
