// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): the model server and the
// on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// are not on this machine, so a model download fails and no model counts as downloaded.
package com.google.firebase.ml.common.modeldownload;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;

public class FirebaseModelManager {
    private static final FirebaseModelManager INSTANCE = new FirebaseModelManager();

    public static FirebaseModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(FirebaseRemoteModel model, FirebaseModelDownloadConditions conditions) {
        return Tasks.forException(new FirebaseMLException(
                "No model server to download " + model.getModelName() + " from", FirebaseMLException.UNAVAILABLE));
    }
}
