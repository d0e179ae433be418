package com.renrirel.knownuggetssdk.issues.helpers;

import java.util.HashMap;

/**
 * Progress and outcome of one media upload (image, audio or video) of an incident.
 */
public interface MediaUploadListener {

    void onMediaUploaded(HashMap<String, Object> details);

    void onMediaUploadProgress(double percent);

    void onMediaUploadError();

    void onMediaUploadCancelled();
}
