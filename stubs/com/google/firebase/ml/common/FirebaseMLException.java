// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): there is no model server and
// the on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// does not run here. A model is "downloaded" from the local folder that the setting
// firebase.ml.models names (see FirebaseModelManager), and the labeler gives the model's labels
// with a confidence computed from the image by one plain rule (see FirebaseVisionImageLabeler).
package com.google.firebase.ml.common;

import com.google.firebase.FirebaseException;

public class FirebaseMLException extends FirebaseException {
    public static final int INVALID_ARGUMENT = 3;
    public static final int NOT_FOUND = 5;
    public static final int INTERNAL = 13;

    private final int code;

    public FirebaseMLException(String message, int code) {
        super(message);
        this.code = code;
    }

    public FirebaseMLException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
