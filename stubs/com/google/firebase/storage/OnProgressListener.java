// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.OnProgressListener).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
