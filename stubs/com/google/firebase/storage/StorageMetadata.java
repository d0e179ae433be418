// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.StorageMetadata): the content
// type and custom metadata that an upload is given.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class StorageMetadata {
    private String contentType;
    private final Map<String, String> customMetadata = new HashMap<>();

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
