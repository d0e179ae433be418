// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): there is no model server and
// the on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// does not run here. A model is "downloaded" from the local folder that the setting
// firebase.ml.models names (see FirebaseModelManager), and the labeler gives the model's labels
// with a confidence computed from the image by one plain rule (see FirebaseVisionImageLabeler).
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
