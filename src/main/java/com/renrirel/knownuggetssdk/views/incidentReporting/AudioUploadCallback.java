/*
 * Uploads the recorded audio bytes for the nugget whose id the previous step stored on
 * IssueReportView. An anonymous MediaUploadListener turns upload events into UI: a percentage
 * loader, a cancel dialog, an error toast, or, on success, writing the media detail, finishing the
 * report and deleting the local recording. The listener is registered with IssueReportHelper
 * before uploadAudio starts, and the returned UploadTask is handed to the view to track.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;
import com.renrirel.knownuggetssdk.issues.helpers.MediaUploadListener;

import java.io.File;
import java.util.HashMap;

class AudioUploadCallback implements Continuation<byte[], Object> {

    IssueReportView issueView;

    @Override
    public Object then(Task<byte[]> task) {

        // An upload needs both bytes and a non-empty id. A null result with no fault changes
        // nothing on screen.
        if (task.getResult() != null && issueView.nuggetId != null && !issueView.nuggetId.isEmpty()) {
            MediaUploadListener mediaCallback = new MediaUploadListener() {
                @Override
                public void onMediaUploadProgress(double percent) {
                    // Percent is rounded before the suffix is appended, so 42.6 shows as 43
                    // followed by the uploaded_percent text.
                    issueView.showLoader(Math.round(percent) + issueView.getContext().getString(StringResources.uploaded_percent));
                }

                public void onMediaUploadPaused(UploadTask progress) {

                }

                @Override
                public void onMediaUploadCancelled() {
                    issueView.hideProgress();
                    issueView.showResConfirmDialog(StringResources.upload_cancelled, StringResources.you_cancelled_incident_upload);
                }

                @Override
                public void onMediaUploaded(HashMap<String, Object> details) {
                    // Tags the details as audio before they are written to the nugget's media
                    // detail.
                    details.put("type", "audio");
                    issueView.getIssueFbHelper().updateIssueMediaDetail(issueView.getContext(), issueView.nuggetId, details, false);
                    issueView.hideProgress();
                    issueView.finishIssueUpload();
                    // The recording is deleted only after the upload succeeded and the detail was
                    // written.
                    if (!AudioRecordDialog.OUTPUT_PATH.isEmpty()) {
                        MediaFileUtils.deleteFiles(new File[]{new File(AudioRecordDialog.OUTPUT_PATH)});
                    }
                }

                @Override
                public void onMediaUploadError() {
                    issueView.hideProgress();
                    issueView.showToastMessage(issueView.getContext().getString(StringResources.failed_to_upload_incident));
                }
            };

            IssueReportHelper.setAudioCallback(mediaCallback);
            // Duration is measured from the file at OUTPUT_PATH, not derived from the bytes.
            UploadTask uploadTask = IssueReportHelper.uploadAudio(
                    issueView.getContext(), issueView.nuggetId, task.getResult(), AppUtils.getMediaDurationSeconds(AudioRecordDialog.OUTPUT_PATH));
            issueView.trackUpload(uploadTask);
        } else if (task.isFaulted()) {
            issueView.hideProgress();
            issueView.showToastMessage(issueView.getContext().getString(StringResources.failed_to_upload_incident));
        }

        return null;
    }
}
