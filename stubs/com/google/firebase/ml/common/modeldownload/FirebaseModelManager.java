// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): there is no model server and
// the on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// does not run here. A model is "downloaded" from the local folder that the setting
// firebase.ml.models names (see FirebaseModelManager), and the labeler gives the model's labels
// with a confidence computed from the image by one plain rule (see FirebaseVisionImageLabeler).
package com.google.firebase.ml.common.modeldownload;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Models are kept in the folder that the system property firebase.ml.models names
 * (-Dfirebase.ml.models=/path/models in a run), one folder a model under its name, holding the
 * manifest.json of an AutoML model ({"modelType":"IMAGE_LABELING","modelFile":"model.tflite",
 * "labelsFile":"dict.txt"}) and its labels file, one label a line; the model file itself is not
 * read. A download succeeds when the model's manifest is there, and fails otherwise.
 */
public class FirebaseModelManager {
    private static final FirebaseModelManager INSTANCE = new FirebaseModelManager();

    private final Set<String> downloaded = new HashSet<>();

    public static FirebaseModelManager getInstance() {
        return INSTANCE;
    }

    /** The manifest of the model named name in the models folder. */
    public static File manifest(String name) {
        return new File(new File(System.getProperty("firebase.ml.models", ""), name), "manifest.json");
    }

    public Task<Void> download(FirebaseRemoteModel model, FirebaseModelDownloadConditions conditions) {
        if (System.getProperty("firebase.ml.models", "").isEmpty() || !manifest(model.getModelName()).isFile()) {
            return Tasks.forException(new FirebaseMLException(
                    "No model " + model.getModelName() + " to download", FirebaseMLException.NOT_FOUND));
        }
        downloaded.add(model.getModelName());
        return Tasks.forResult(null);
    }

    public Task<Boolean> isModelDownloaded(FirebaseRemoteModel model) {
        return Tasks.forResult(downloaded.contains(model.getModelName()));
    }
}
