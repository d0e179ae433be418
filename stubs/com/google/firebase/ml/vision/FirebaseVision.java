// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): the model server and the
// on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// are not on this machine, so a model download fails and no model counts as downloaded.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceAutoMLImageLabelerOptions;

public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionImageLabeler getOnDeviceAutoMLImageLabeler(FirebaseVisionOnDeviceAutoMLImageLabelerOptions options)
            throws FirebaseMLException {
        throw new FirebaseMLException("Please make sure that the remoteModel has been downloaded before using it",
                FirebaseMLException.NOT_FOUND);
    }
}
