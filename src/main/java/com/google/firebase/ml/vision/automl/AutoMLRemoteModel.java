package com.google.firebase.ml.vision.automl;

import android.text.TextUtils;

import com.google.android.gms.common.internal.v;
import com.google.firebase.ml.common.b.e_2;

/**
 * A remote AutoML model, identified by its model name.
 *
 */
public class AutoMLRemoteModel extends e_2 {

  /**
   * Private, so instances come only from Builder.build(), which tests that the name is not empty
   * before construction.
   */
  private AutoMLRemoteModel(String modelName) {
    super(modelName, null);
  }

  /**
   * A builder to create {@link AutoMLRemoteModel}.
   *
   */
  public static class Builder {
    private final String modelName;

    /**
     * Creates a new {@link Builder} object with the name of the remote model to be loaded.
     *
     */
    public Builder(String modelName) {
      // The name is not checked here. An empty or null name is accepted until build() runs.
      this.modelName = modelName;
    }

    /**
     * Creates a {@link AutoMLRemoteModel} based on provided model name.
     *
     * @return the new {@link AutoMLRemoteModel} built based on provided model name
     */
    public AutoMLRemoteModel build() {
      v.a(!TextUtils.isEmpty(modelName), "Model name cannot be empty");
      return new AutoMLRemoteModel(modelName);
    }
  }
}
