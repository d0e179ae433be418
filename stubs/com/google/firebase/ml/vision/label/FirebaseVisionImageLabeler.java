// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): there is no model server and
// the on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// does not run here. A model is "downloaded" from the local folder that the setting
// firebase.ml.models names (see FirebaseModelManager), and the labeler gives the model's labels
// with a confidence computed from the image by one plain rule (see FirebaseVisionImageLabeler).
package com.google.firebase.ml.vision.label;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rule: the model's labels stand evenly on the brightness scale in the order of its labels
 * file, the first at black (0) and the last at white (1), and a label's confidence is 1 less the
 * distance from its place to the image's mean brightness (luma, 0.299 R + 0.587 G + 0.114 B over
 * 255). Labels under the confidence threshold are left out. With the labels "mask" and "no_mask",
 * a dark selfie (mean 0.2) gives mask 0.8, a light one (mean 0.8) no_mask 0.8.
 */
public class FirebaseVisionImageLabeler {
    private final List<String> labels;
    private final float threshold;

    public FirebaseVisionImageLabeler(List<String> labels, float threshold) {
        this.labels = labels;
        this.threshold = threshold;
    }

    public Task<List<FirebaseVisionImageLabel>> processImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null) {
            return Tasks.forException(new FirebaseMLException("No image to label", FirebaseMLException.INVALID_ARGUMENT));
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        double sum = 0;
        for (int p : pixels) {
            sum += 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
        }
        double brightness = pixels.length == 0 ? 0 : sum / pixels.length / 255;
        List<FirebaseVisionImageLabel> result = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            double place = labels.size() == 1 ? 0 : (double) i / (labels.size() - 1);
            float confidence = (float) (1 - Math.abs(brightness - place));
            if (confidence >= threshold) result.add(new FirebaseVisionImageLabel(labels.get(i), confidence));
        }
        return Tasks.forResult(result);
    }

    /** Nothing to release: the labels are held in memory. */
    public void close() throws IOException {
    }
}
