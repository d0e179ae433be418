/*
 * Continues an image report after the nugget is created: stores the id on IssueReportView, updates
 * the issue details, and loads the images listed in mediaMap as a list of byte arrays, the input
 * type ImageBytesCallback takes.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;

import java.util.ArrayList;

class ImageMediaCallback implements Continuation<String, Task<ArrayList<byte[]>>> {

    IssueReportView issueView;

    @Override
    public Task<ArrayList<byte[]>> then(Task<String> task) {

        // Without an id, only the time-out toast shows.
        if (task.isCancelled() || task.isFaulted()) {
            issueView.hideProgress();
            issueView.showToastMessage(issueView.getResources().getString(StringResources.incident_time_out_message));
            return null;
        }

        issueView.nuggetId = task.getResult();
        issueView.updateIssueDetails(issueView.nuggetId);
        return IssueReportHelper.loadMediaImagesAsync(issueView.getContext(), issueView.mediaMap);
    }
}
