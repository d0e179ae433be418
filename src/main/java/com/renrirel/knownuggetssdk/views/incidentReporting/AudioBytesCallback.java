/*
 * Continues an audio report after the nugget is created: stores the id on the shared
 * IssueReportView, updates the issue details, and reads the recorded file into bytes that match
 * AudioUploadCallback's Task<byte[]> input.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;

class AudioBytesCallback implements Continuation<String, Task<byte[]>> {

    IssueReportView issueView;

    @Override
    public Task<byte[]> then(final Task<String> task) {

        // On cancel or fault there is no id, so the view only shows the time-out toast.
        if (task.isCancelled() || task.isFaulted()) {
            issueView.hideProgress();
            issueView.showToastMessage(issueView.getResources().getString(StringResources.incident_time_out_message));
            return null;
        }

        issueView.nuggetId = task.getResult();
        issueView.updateIssueDetails(issueView.nuggetId);
        return IssueReportHelper.loadFileBytesAsync(AudioRecordDialog.OUTPUT_PATH);
    }
}
