// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.FirebaseStorage), whose server
// and library are not to be had: objects are files on local disk, under the app's files folder in
// firebase-storage/<bucket>/<path>.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

public class FirebaseStorage {
    /** One per FirebaseApp object: an app made anew (as each test does) starts afresh. */
    private static final Map<FirebaseApp, FirebaseStorage> instances = new IdentityHashMap<>();

    final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseStorage getInstance(FirebaseApp app) {
        FirebaseStorage storage = instances.get(app);
        if (storage == null) {
            storage = new FirebaseStorage(app.getApplicationContext());
            instances.put(app, storage);
        }
        return storage;
    }

    /** A reference from a gs://bucket/path URL. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null || uri.getAuthority().isEmpty()) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        return new StorageReference(this, uri.getAuthority(), "").child(uri.getPath() == null ? "" : uri.getPath());
    }

    File file(String bucket, String path) {
        return new File(new File(new File(context.getFilesDir(), "firebase-storage"), bucket), path);
    }
}
