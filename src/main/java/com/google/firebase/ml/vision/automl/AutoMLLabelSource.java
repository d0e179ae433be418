/*
 * Extends the loader base t with label access and picks the label source from the inherited field
 * d. Case y.a gives e7.o(), y.b asks the remote loader, and y.c asks the inherited b cast to
 * AutoMLLocalModelLoader.
 */
package com.google.firebase.ml.vision.automl;

import com.google.android.gms.internal.firebase_ml.e7;
import com.google.android.gms.internal.firebase_ml.u6;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.common.a.a.i_2;
import com.google.firebase.ml.common.a.a.t;
import com.google.firebase.ml.common.a.a.v;
import com.google.firebase.ml.common.a.a.y;

/** Model loader that also provides the labels of the loaded AutoML model. */
final class AutoMLLabelSource extends t {
    private final AutoMLRemoteModelLoader remoteLoader;

    public AutoMLLabelSource(
            i_2 remoteModelLoader,
            AutoMLRemoteModelLoader remoteLoaderHelper,
            AutoMLLocalModelLoader localLoader,
            v helper) {
        super(remoteModelLoader, localLoader, helper);
        // The condition is true only when both remote arguments are null or both are non-null.
        u6.a(
                (remoteModelLoader == null) == (remoteLoaderHelper == null),
                "remoteModelLoaderHelper needs to be set iff remoteModelLoader is set.");
        remoteLoader = remoteLoaderHelper;
    }

    public final e7<String> getLabels() throws FirebaseMLException {
        switch (d) {
            case y.a:
                return e7.o();
            case y.b:
                return remoteLoader.getLabels();
            case y.c:
                return ((AutoMLLocalModelLoader) b).getLabels();
        }
        // Reached when d matches none of the three cases; error code 14.
        throw new FirebaseMLException("Failed to get labels.", 14);
    }


}
