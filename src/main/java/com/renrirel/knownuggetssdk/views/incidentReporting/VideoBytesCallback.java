/*
 * Continues a video report after the nugget is created: stores the id on IssueReportView, updates
 * the issue details, and reads the file at the static videoTempPath into bytes for
 * VideoUploadCallback.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;

class VideoBytesCallback implements Continuation<String, Task<byte[]>> {

    IssueReportView issueView;

    @Override
    public Task<byte[]> then(final Task<String> task) {

        // Without an id, only the time-out toast shows and no read starts.
        if (task.isCancelled() || task.isFaulted()) {
            issueView.hideProgress();
            issueView.showToastMessage(issueView.getResources().getString(StringResources.incident_time_out_message));
            return null;
        }

        issueView.nuggetId = task.getResult();
        issueView.updateIssueDetails(issueView.nuggetId);
        return IssueReportHelper.loadFileBytesAsync(issueView.getContext(), IssueReportView.videoTempPath);
    }
}
