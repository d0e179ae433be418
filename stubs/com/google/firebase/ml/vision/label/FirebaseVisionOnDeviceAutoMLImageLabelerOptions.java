// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): there is no model server and
// the on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// does not run here. A model is "downloaded" from the local folder that the setting
// firebase.ml.models names (see FirebaseModelManager), and the labeler gives the model's labels
// with a confidence computed from the image by one plain rule (see FirebaseVisionImageLabeler).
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
