// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): the model server and the
// on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// are not on this machine, so a model download fails and no model counts as downloaded.
package com.google.firebase.ml.common;

import com.google.firebase.FirebaseException;

public class FirebaseMLException extends FirebaseException {
    public static final int NOT_FOUND = 5;
    public static final int UNAVAILABLE = 14;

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
