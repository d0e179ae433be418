/*
 * Loads a downloaded AutoML model from a folder holding manifest.json by handing the manifest path
 * to a new AutoMLLocalModelLoader and keeping the labels it reads. A static map keeps one instance
 * per model name. Labels loaded by a() on that shared instance are what getLabels returns
 * afterwards.
 */
package com.google.firebase.ml.vision.automl;

import android.content.Context;

import com.google.android.gms.internal.firebase_ml.e7;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.common.a.a.h_2;

import java.io.File;
import java.nio.MappedByteBuffer;
import java.util.HashMap;
import java.util.Map;

/** Loads a downloaded AutoML model and its labels from the model's manifest file. */
final class AutoMLRemoteModelLoader implements h_2 {

  // Static global Map, if two remote models have the same name we don't create duplicate loaders
  // for them.
  private static final Map<String, AutoMLRemoteModelLoader> loaderCache = new HashMap<>();
  private final Context context;
  private e7<String> labels = null;

  private AutoMLRemoteModelLoader(Context context) {
    this.context = context;
  }

  /**
   * Synchronized so that concurrent callers for one name get the same instance; the Context of the
   * first caller is the one kept for that name.
   */
  public static synchronized AutoMLRemoteModelLoader getInstance(Context context, String modelName) {
    if (!loaderCache.containsKey(modelName)) {
      AutoMLRemoteModelLoader loader = new AutoMLRemoteModelLoader(context);
      loaderCache.put(modelName, loader);
    }
    return loaderCache.get(modelName);
  }

  public final e7<String> getLabels() {
    // Until a() succeeds, returns e7.o() rather than null.
    return labels == null ? e7.o() : labels;
  }

  @Override
  public final MappedByteBuffer a(String modelLocation) throws FirebaseMLException {
    File file = new File(modelLocation, "manifest.json");
    a.a_2 localModelBuilder = new a.a_2();
    localModelBuilder.b(file.getAbsolutePath());
    a localModel = localModelBuilder.a();
    AutoMLLocalModelLoader modelLoader = new AutoMLLocalModelLoader(context,
            localModel);
    MappedByteBuffer buffer = null;
    try {
      buffer = modelLoader.a();
      labels = modelLoader.getLabels();
    } catch (FirebaseMLException e) {
      throw new FirebaseMLException(
          "Failed to load AutoML models on device.",
          14,
          e);
    }
    return buffer;
  }
}
