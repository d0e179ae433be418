// Stand-in for Firebase ML (firebase-ml-common/-vision, not served): there is no model server and
// the on-device labeling module (the project holds its own copy in com.google.firebase.ml.vision.automl)
// does not run here. A model is "downloaded" from the local folder that the setting
// firebase.ml.models names (see FirebaseModelManager), and the labeler gives the model's labels
// with a confidence computed from the image by one plain rule (see FirebaseVisionImageLabeler).
package com.google.firebase.ml.vision;

import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceAutoMLImageLabelerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    /** A labeler with the labels of the downloaded model, read through its manifest. */
    public FirebaseVisionImageLabeler getOnDeviceAutoMLImageLabeler(FirebaseVisionOnDeviceAutoMLImageLabelerOptions options)
            throws FirebaseMLException {
        String name = options.getRemoteModel().getModelName();
        if (!FirebaseModelManager.getInstance().isModelDownloaded(options.getRemoteModel()).getResult()) {
            throw new FirebaseMLException("Please make sure that the remoteModel has been downloaded before using it",
                    FirebaseMLException.NOT_FOUND);
        }
        File manifest = FirebaseModelManager.manifest(name);
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
            List<String> labels = new ArrayList<>();
            for (String line : Files.readAllLines(new File(manifest.getParentFile(), json.getString("labelsFile")).toPath())) {
                if (!line.trim().isEmpty()) labels.add(line.trim());
            }
            return new FirebaseVisionImageLabeler(labels, options.getConfidenceThreshold());
        } catch (IOException | JSONException e) {
            throw new FirebaseMLException("Failed to load the labels of " + name, FirebaseMLException.INTERNAL, e);
        }
    }
}
