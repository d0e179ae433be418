/*
 * Uploads recorded video bytes for the nugget id held on IssueReportView. An anonymous
 * MediaUploadListener maps upload events to the view: a percentage loader, a cancel dialog, an
 * error toast, or, on success, writing the media detail, finishing the report and deleting the
 * temporary file. Unlike the audio flow, the id is checked after the listener is built, and the
 * duration comes from the view's videoView.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;
import com.renrirel.knownuggetssdk.issues.helpers.MediaUploadListener;

import java.io.File;
import java.util.HashMap;

class VideoUploadCallback implements Continuation<byte[], Object> {

    IssueReportView issueView;

    @Override
    public Object then(Task<byte[]> task) {

        // A null result with no fault does nothing. A fault ends the progress with the failure
        // toast.
        if (task.getResult() != null) {
            MediaUploadListener mediaCallback = new MediaUploadListener() {

                @Override
                public void onMediaUploadProgress(double percent) {
                    // Percent is rounded before the suffix is appended, so 99.5 shows as 100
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
                    // Marks the details as video so the stored media detail records its kind.
                    details.put("type", "video");
                    issueView.getIssueFbHelper().updateIssueMediaDetail(issueView.getContext(), issueView.nuggetId, details, false);
                    issueView.hideProgress();
                    issueView.finishIssueUpload();

                    // The temporary file is removed only after success, and only when the static
                    // path is set and non-empty.
                    if (IssueReportView.videoTempPath != null && !IssueReportView.videoTempPath.isEmpty()) {
                        MediaFileUtils.deleteFiles(new File[]{new File(IssueReportView.videoTempPath)});
                    }
                }

                @Override
                public void onMediaUploadError() {
                    issueView.hideProgress();
                    issueView.showToastMessage(issueView.getContext().getString(StringResources.failed_to_upload_incident));
                }
            };

            // With no id, no upload starts and nothing is reported to the user.
            if (issueView.nuggetId != null && !issueView.nuggetId.isEmpty()) {
                IssueReportHelper.setVideoCallback(mediaCallback);
                UploadTask uploadTask = IssueReportHelper.uploadVideo(issueView.getContext(), issueView.nuggetId, task.getResult(), issueView.videoView.getDuration());
                issueView.trackUpload(uploadTask);
            }
        } else if (task.isFaulted()) {
            issueView.hideProgress();
            issueView.showToastMessage(issueView.getContext().getString(StringResources.failed_to_upload_incident));
        }

        return null;
    }
}
