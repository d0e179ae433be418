/*
 * Reads a JSON manifest from app assets or the file system to find an image-labeling model file
 * and a labels file in the manifest's folder. It then maps the model into memory and reads the
 * labels line by line. parseManifest runs once and caches the two resolved paths behind the loaded
 * flag, so the model and label loaders both call it first, in any order, without re-reading the
 * manifest. a() maps the model and then loads the labels, so a successful call leaves both ready;
 * getLabels loads the labels on demand if they are still null.
 */
package com.google.firebase.ml.vision.automl;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.l_2;
import com.google.android.gms.internal.firebase_ml.a7;
import com.google.android.gms.internal.firebase_ml.e7;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.common.a.a.p_2;

import java.io.File;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads a local AutoML model and its labels as described by the model's manifest file. */
final class AutoMLLocalModelLoader extends p_2 {
  private static final l_2 logger = new l_2("AutoMLLocalModelLoader", "");
  private final Context context;
  private final a localModel;
  private boolean loaded = false;
  private String modelPath;
  private String labelsPath;
  private List<String> labels;
  private final boolean isAsset;

  public AutoMLLocalModelLoader(Context context, a localModel) {
    super(context, localModel);
    this.context = context;
    this.localModel = localModel;
    // A non-null a() on the local model selects asset mode, and then a() is the manifest path;
    // otherwise b() is.
    isAsset = localModel.a() != null;
  }

  private final MappedByteBuffer loadModelBuffer() throws FirebaseMLException {
    parseManifest();
    try {
      return ModelFileUtils.mapModelFile(context, modelPath, isAsset);
    } catch (IOException e) {
      throw new FirebaseMLException("Loading AutoML model failed", 13, e);
    }
  }

  private final void loadLabels() throws FirebaseMLException {
    parseManifest();

    labels = new ArrayList<>();

    try {
      labels = ModelFileUtils.readLines(context, labelsPath, isAsset);
    } catch (IOException e) {
      throw new FirebaseMLException("Failed to load the labels file.",
          13, e);
    }
  }

  private final void parseManifest() throws FirebaseMLException {
    if (loaded) {
      return;
    }

    String manifestLocation;

    if (isAsset) {
      manifestLocation = localModel.a();
    } else {
      manifestLocation = localModel.b();
    }

    logger.a(
        "AutoMLLocalModelLoader", "Manifest file path: " +
        String.valueOf(manifestLocation));

    if (!ModelFileUtils.fileExists(context, manifestLocation, isAsset)) {
      throw new FirebaseMLException("Manifest file does not exist.", 5);
    }

    try {
      byte[] bytes = ModelFileUtils.readFileBytes(context, manifestLocation, isAsset);

      String jsonString = new String(bytes, "UTF-8");
      logger.a(
          "AutoMLLocalModelLoader", "Json string from the manifest file: " +
              String.valueOf(jsonString));
      // The manifest's modelFile and labelsFile are resolved against its parent folder. For
      // example, models/m/manifest.json with model.tflite gives models/m/model.tflite. A manifest
      // with no parent gives null here, and new File(null, name) keeps the bare name.
      String folder = new File(manifestLocation).getParent();
      JSONObject jObject = new JSONObject(jsonString);
      String modelType = jObject.getString("modelType");
      // Only IMAGE_LABELING manifests are accepted. This IllegalStateException is not caught by
      // the JSONException/IOException handler below, so it reaches the caller unchanged; a missing
      // key makes getString throw JSONException instead.
      if (!modelType.equals("IMAGE_LABELING")) {
        throw new IllegalStateException(
            a7.a(
                "Model type should be: %s.", "IMAGE_LABELING"));
      }
      modelPath = new File(folder, jObject.getString("modelFile")).toString();
      logger.a("AutoMLLocalModelLoader", "TFLite model file path: " +
              String.valueOf(modelPath));

      labelsPath = new File(folder, jObject.getString("labelsFile")).toString();
      logger.a("AutoMLLocalModelLoader", "Labels file path: " +
              String.valueOf(labelsPath));
    } catch (JSONException | IOException e) {
      Log.e("AutoMLLocalModelLoader", "Error parsing the manifest file.", e);
      throw new FirebaseMLException("Error parsing the manifest file.",
          13, e);
    }

    // Set only after all paths parse, so a failed parse is tried again on the next call.
    loaded = true;

  }

  @Override
  public final MappedByteBuffer a() throws FirebaseMLException {
    MappedByteBuffer model = loadModelBuffer();
    loadLabels();
    return model;
  }

  public final e7<String> getLabels() throws FirebaseMLException {
    // The labels field stays null until loadLabels succeeds; a successful a() has already filled
    // it.
    if (labels == null) {
      loadLabels();
    }
    return e7.a(labels);
  }
}
