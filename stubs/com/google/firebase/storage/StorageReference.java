// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.StorageReference): an object
// path in a bucket, kept as a file on local disk (see FirebaseStorage). Its download URL is the
// file's own file:// URL.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) p.append(p.length() == 0 ? "" : "/").append(segment);
        }
        return new StorageReference(storage, bucket, p.toString());
    }

    /** The object's path in its bucket, with a leading slash. */
    public String getPath() {
        return "/" + path;
    }

    public UploadTask putBytes(byte[] bytes) {
        return putBytes(bytes, null);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        // The metadata is ignored here and in putFile below, whereas Firebase stores its content
        // type and custom metadata with the object.
        return new UploadTask(file(), bytes, null);
    }

    public UploadTask putFile(Uri uri) {
        return putFile(uri, null);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        byte[] bytes = null;
        IOException failure = null;
        try (InputStream in = storage.context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            failure = e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return new UploadTask(file(), bytes, failure);
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location " + this));
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return storage.file(bucket, path);
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
