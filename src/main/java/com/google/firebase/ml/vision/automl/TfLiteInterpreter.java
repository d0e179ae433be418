/*
 * Wraps a c_2 instance, returning a new TensorInfo for each tensor lookup and passing run and
 * close straight through. Being Closeable, it is released with close() once a caller finishes with
 * it.
 */
package com.google.firebase.ml.vision.automl;

import java.io.Closeable;

import org.tensorflow.lite.c_2;

final class TfLiteInterpreter implements Closeable {

  private final c_2 interpreter;

  TfLiteInterpreter(c_2 interpreter) {
    this.interpreter = interpreter;
  }

  final TensorInfo getInputTensor(int index)  {
    return new TensorInfo(interpreter.a(index));
  }

  final void run(Object input, Object output) {
    this.interpreter.a(input, output);
  }

  final TensorInfo getOutputTensor(int index) {
    return new TensorInfo(interpreter.b(index));
  }

  @Override
  public final void close() {
    interpreter.close();
  }
}
