package com.google.firebase.ml.vision.automl;

import org.tensorflow.lite.Tensor;

/** Exposes the data type and shape of a TFLite tensor. */
final class TensorInfo {

  private final Tensor tensor;

  /**
   * Wraps one tensor and reads through to it on each call.
   */
  TensorInfo(Tensor tensor) {
    this.tensor = tensor;
  }

  final org.tensorflow.lite.a getDataType() {
    return tensor.b();
  }

  final int[] getShape() {
    return tensor.e();
  }
}
