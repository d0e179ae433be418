package com.renrirel.knownuggetssdk.views.incidentReporting;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;

import java.util.ArrayList;

class ImageBytesCallback implements Continuation<ArrayList<byte[]>, Object> {

    IssueReportView issueView;

    @Override
    public Object then(Task<ArrayList<byte[]>> task) {

        // The count and the collected data list are reset before uploading starts at index 0. A
        // null result starts nothing; a failed read stops the progress and says so.
        if (task.getResult() != null) {
            issueView.imageBytesList = task.getResult();
            issueView.totalImages = issueView.imageBytesList.size();
            issueView.imageDataList = new ArrayList<>();
            issueView.startImageUpload(0);
        } else if (task.isFaulted()) {
            issueView.hideProgress();
            issueView.showToastMessage(issueView.getContext().getString(StringResources.failed_to_upload_incident));
        }

        return null;
    }
}
