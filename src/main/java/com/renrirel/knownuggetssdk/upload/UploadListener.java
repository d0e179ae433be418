package com.renrirel.knownuggetssdk.upload;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

/**
 * What an upload of NuggetUploader reports: its progress in percent, a pause, the download address
 * once the file is stored, or the failure with the upload that failed.
 */
public interface UploadListener {

    void onProgress(double progress);

    void onPaused(UploadTask.TaskSnapshot taskSnapshot);

    void onSucceed(UploadTask.TaskSnapshot taskSnapshot, Uri uri);

    void onFailed(Exception exception, UploadTask uploadTask);
}
