// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): the model server and the
// on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// are not on this machine, so a model download fails and no model counts as downloaded.
package com.google.firebase.ml.vision.label;

import com.google.firebase.ml.vision.automl.FirebaseAutoMLRemoteModel;

public class FirebaseVisionOnDeviceAutoMLImageLabelerOptions {
    private final FirebaseAutoMLRemoteModel remoteModel;
    private final float confidenceThreshold;

    private FirebaseVisionOnDeviceAutoMLImageLabelerOptions(FirebaseAutoMLRemoteModel remoteModel, float threshold) {
        this.remoteModel = remoteModel;
        this.confidenceThreshold = threshold;
    }

    public FirebaseAutoMLRemoteModel getRemoteModel() {
        return remoteModel;
    }

    public float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    public static class Builder {
        private final FirebaseAutoMLRemoteModel remoteModel;
        private float threshold = 0.5f;

        public Builder(FirebaseAutoMLRemoteModel remoteModel) {
            this.remoteModel = remoteModel;
        }

        public Builder setConfidenceThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public FirebaseVisionOnDeviceAutoMLImageLabelerOptions build() {
            return new FirebaseVisionOnDeviceAutoMLImageLabelerOptions(remoteModel, threshold);
        }
    }
}
