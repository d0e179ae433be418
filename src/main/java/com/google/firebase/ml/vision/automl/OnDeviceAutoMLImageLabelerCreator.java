/*
 * Creates on-device AutoML image labelers by unwrapping the context argument into ic and building
 * an ImageLabelerImpl with the given options. Failures while building it become a RemoteException.
 */
package com.google.firebase.ml.vision.automl;

import android.os.RemoteException;

import com.google.android.gms.common.util.DynamiteApi;
import com.google.android.gms.internal.firebase_ml.ic;
import com.google.firebase.ml.common.FirebaseMLException;

/**
 * Dynamite implementation class for creating image labelers operating on-device using
 * AutoML model.
 */
@DynamiteApi
public class OnDeviceAutoMLImageLabelerCreator extends com.google.firebase.ml.vision.automl.c.j_2 {
  @Override
  public com.google.firebase.ml.vision.automl.c.a newOnDeviceAutoMLImageLabeler(
      com.google.android.gms.dynamic.b context, com.google.firebase.ml.vision.automl.c.b modelOptions)
      throws RemoteException {

    try {
      return new ImageLabelerImpl(
          (ic) com.google.android.gms.dynamic.d_2.g(context), modelOptions);
    } catch (FirebaseMLException e) {
      // Only the message is passed on; the FirebaseMLException's cause and error code are not.
      throw new RemoteException(e.getMessage());
    }
  }
}
