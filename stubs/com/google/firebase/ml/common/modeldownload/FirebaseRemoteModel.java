// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): the model server and the
// on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// are not on this machine, so a model download fails and no model counts as downloaded.
package com.google.firebase.ml.common.modeldownload;

public abstract class FirebaseRemoteModel {
    private final String modelName;

    protected FirebaseRemoteModel(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }
}
