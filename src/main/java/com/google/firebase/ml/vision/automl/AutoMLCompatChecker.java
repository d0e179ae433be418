/*
 * Decides whether a model file can be used for AutoML image labeling by building an interpreter
 * from it and checking its first input and output tensors. If the interpreter can't be built, the
 * failure is logged, sent to the g0 argument together with the TensorFlow Lite version, and
 * returned as a TFLITE_VERSION_INCOMPATIBLE result. Otherwise the shapes and data types are
 * checked in turn, and the first mismatch is returned as MODEL_FORMAT_INVALID. The interpreter is
 * closed once the checks end, however they end.
 */
package com.google.firebase.ml.vision.automl;

import com.google.android.gms.common.internal.l_2;
import com.google.android.gms.internal.firebase_ml.ga;
import com.google.firebase.ml.common.a.a.b0;
import com.google.firebase.ml.common.a.a.c0;
import com.google.firebase.ml.common.a.a.g0;
import com.google.firebase.ml.common.a.a.x;
import com.google.firebase.ml.common.a.a.z;

import java.io.File;

import org.tensorflow.lite.TensorFlowLite;
import org.tensorflow.lite.c_2;

/** Class to check compatibility of an AutoML model. */
final class AutoMLCompatChecker implements z {
    private static final l_2 logger = new l_2(
            "AutoMLCompatChecker", "");
    /**
     * The no-argument constructor supplies a factory that wraps a c_2 built from the file with a
     * new c_2.a; the private constructor only stores it.
     */
    private final InterpreterFactory interpreterFactory;

    AutoMLCompatChecker() {
        this(modelFile -> new TfLiteInterpreter(new c_2(modelFile, new c_2.a())));
    }

    private AutoMLCompatChecker(InterpreterFactory interpreterFactory) {
        this.interpreterFactory = interpreterFactory;
    }

    @Override
    public final c0 a(File modelFile, g0 sharedPrefLogger) {
        TfLiteInterpreter interpreter;

        try {
            interpreter = interpreterFactory.createInterpreter(modelFile);
        } catch (Exception exception) {
            String errorMessage =
                    "The model is INCOMPATIBLE. It may contain unrecognized custom ops, or not FlatBuffer format: "
                            + exception;
            logger.b("AutoMLCompatChecker", String.valueOf(errorMessage));
            sharedPrefLogger.a(ga.INCOMPATIBLE_TFLITE_VERSION,
                    TensorFlowLite.version(),
                    false,
                    x.AUTOML);
            return new c0(b0.TFLITE_VERSION_INCOMPATIBLE, errorMessage);
        }

        try {
            TensorInfo inputTensor = interpreter.getInputTensor(0);
            int[] inputShape = inputTensor.getShape();
            TensorInfo outputTensor = interpreter.getOutputTensor(0);
            int[] outputShape = outputTensor.getShape();

            Object resultWithoutSuccessKey;
            // The checks run in this order, so a model that fails several of them reports only the
            // first. For example, input shape [1, 224, 224, 4] fails here on index 3 before the
            // output shape or data types are looked at.
            if (inputShape.length != 4 || inputShape[3] != 3) {
                resultWithoutSuccessKey = new c0(b0.MODEL_FORMAT_INVALID, "Input tensor must be " +
                        "of 4 dimension, with the last dimension being 3 (RGB).");
            } else if (outputShape.length != 2) {
                resultWithoutSuccessKey = new c0(b0.MODEL_FORMAT_INVALID,
                        "Output tensor must be of 2 dimensions.");
            } else if (!inputTensor.getDataType().equals(org.tensorflow.lite.a.UINT8)
                    || !outputTensor.getDataType().equals(org.tensorflow.lite.a.UINT8)) {
                resultWithoutSuccessKey = new c0(b0.MODEL_FORMAT_INVALID,
                        "Currently only quantized models are supported for AutoML.");
            } else {
                return c0.b;
            }
            return (c0) resultWithoutSuccessKey;
        } catch (Exception e) {
            return new c0(b0.MODEL_FORMAT_INVALID, "Model format invalid.");
        } finally {
            interpreter.close();
        }
    }
}
