/*
 * Creates a TfLiteInterpreter for a model file; AutoMLCompatChecker builds its interpreters
 * through it.
 */
package com.google.firebase.ml.vision.automl;

import java.io.File;

interface InterpreterFactory {
    public TfLiteInterpreter createInterpreter(File model);
}
