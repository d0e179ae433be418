/*
 * Final step for a report without media: stores the created nugget id on IssueReportView, updates
 * the issue details, hides progress and finishes the upload at once.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;

class NuggetIdCallback implements Continuation<String, Object> {

    IssueReportView issueView;

    @Override
    public Object then(final Task<String> task) {

        // On cancel or fault there is no id, so the time-out toast shows instead.
        if (task.isCancelled() || task.isFaulted()) {
            issueView.hideProgress();
            issueView.showToastMessage(issueView.getResources().getString(StringResources.incident_time_out_message));
            return null;
        }

        issueView.nuggetId = task.getResult();
        issueView.updateIssueDetails(issueView.nuggetId);
        issueView.hideProgress();
        issueView.finishIssueUpload();

        return null;
    }
}
