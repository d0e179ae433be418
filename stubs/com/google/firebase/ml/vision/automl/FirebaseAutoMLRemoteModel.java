// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): the model server and the
// on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// are not on this machine, so a model download fails and no model counts as downloaded.
package com.google.firebase.ml.vision.automl;

import com.google.firebase.ml.common.modeldownload.FirebaseRemoteModel;

public class FirebaseAutoMLRemoteModel extends FirebaseRemoteModel {
    private FirebaseAutoMLRemoteModel(String name) {
        super(name);
    }

    public static class Builder {
        private final String name;

        public Builder(String name) {
            this.name = name;
        }

        public FirebaseAutoMLRemoteModel build() {
            return new FirebaseAutoMLRemoteModel(name);
        }
    }
}
