/*
 * Runs AutoML image labeling on the device. The constructor takes either a remote model name or a
 * local asset or file path from the options and wraps the matching loader in an AutoMLLabelSource,
 * whose callback logs load metrics. The first a() call makes n() create the interpreter and
 * labels. a() then scales the bitmap to the model's input size, packs RGB bytes, runs the model
 * and returns the labels whose score meets options.c, highest first. close() releases the
 * interpreter, so the next a() loads it again.
 */
package com.google.firebase.ml.vision.automl;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.firebase_ml.ga;
import com.google.android.gms.internal.firebase_ml.ha;
import com.google.android.gms.internal.firebase_ml.i9;
import com.google.android.gms.internal.firebase_ml.ic;
import com.google.android.gms.internal.firebase_ml.jc;
import com.google.android.gms.internal.firebase_ml.kd;
import com.google.android.gms.internal.firebase_ml.x7;
import com.google.android.gms.internal.firebase_ml.x8;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.common.a.a.d0;
import com.google.firebase.ml.common.a.a.i_2;
import com.google.firebase.ml.common.a.a.v;
import com.google.firebase.ml.common.a.a.x;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.tensorflow.lite.TensorFlowLite;
import org.tensorflow.lite.c_2;

final class ImageLabelerImpl extends com.google.firebase.ml.vision.automl.c.a.a_2 {

  private static final String tfliteVersion = TensorFlowLite.version();
  // Write metrics.
  private final jc metricsLogger;
  /**
   * Milliseconds from the start of n() until the interpreter is built; the metrics callback reads
   * this value.
   */
  private final AtomicLong latencyMs = new AtomicLong(0);
  private final AutoMLLabelSource loader;
  private TfLiteInterpreter interpreter = null;
  private List<String> labels = null;
  private final com.google.firebase.ml.vision.automl.c.b options;
  private AutoMLRemoteModel remoteModel;
  private a localModel;


  ImageLabelerImpl(ic context, com.google.firebase.ml.vision.automl.c.b options) throws FirebaseMLException {
    this.options = options;
    remoteModel = null;
    localModel = null;

    i_2 remoteModelLoader;
    AutoMLLocalModelLoader localModelLoader;
    AutoMLRemoteModelLoader remoteLoader = null;

    // A non-empty options.d wins over options.e and options.f, and e is used before f when both
    // are set.
    if (!TextUtils.isEmpty(options.d)) {
      localModelLoader = null;
      remoteModel = new AutoMLRemoteModel.Builder(options.d).build();
      if (remoteModel == null) {
        throw new FirebaseMLException("Please make sure that the remoteModel has been downloaded before using it", 3);
      }
      remoteLoader = AutoMLRemoteModelLoader.getInstance(context.a(), remoteModel.d());
      remoteModelLoader =
        i_2.a(context,
                  remoteModel,
                  new AutoMLCompatChecker(),
                  remoteLoader,
                  x.AUTOML);
    } else if (options.e != null || options.f != null) {

      if (options.e != null) {
        a.a_2 localModelBuilder = new a.a_2();
        localModelBuilder.a(options.e);
        localModel = localModelBuilder.a();
      } else {
        a.a_2 localModelBuilder = new a.a_2();
        localModelBuilder.b(options.f);
        localModel = localModelBuilder.a();
      }

      localModelLoader = new AutoMLLocalModelLoader(context.a(), localModel);
      remoteModelLoader = null;
    } else {
      throw new FirebaseMLException("Please make sure that there is a remoteModel or localModel to be used", 3);
    }

    this.loader =
      new AutoMLLabelSource(
              remoteModelLoader,
              remoteLoader,
              localModelLoader,
        new v() {
        @Override
        public final void a(List<ga> errorList) {
          // An empty error list is logged as ga.NO_ERROR, so each metrics entry carries at least
          // one value.
          if (errorList.isEmpty()) {
            errorList.add(ga.NO_ERROR);
          }

          i9.a builder =
                  i9.k().a(latencyMs.get()).a(errorList);


          if (remoteModel != null) {
            builder.a(d0.a(remoteModel, x.AUTOML));
          }
          if (localModel != null) {
            builder.b(localModel.a(x.AUTOML));
          }

          x8.a modelInfoBuilder =
                  x8.l().e(tfliteVersion);

          x7.a mlStatsBuilder =
                  x7.m().a(modelInfoBuilder).a(builder);

          metricsLogger.a(mlStatsBuilder, ha.AUTOML_IMAGE_LABELING_LOAD);
        }
      });
    // Assigned after the callback is created; the callback reads this field only when it is
    // invoked.
    metricsLogger = jc.a(context, 5);
  }

  @Override
  public final boolean L() {
    return loader.a();
  }

  @Override
  public final com.google.firebase.ml.vision.automl.c.l_2[] a(com.google.android.gms.dynamic.b imageWrapper, kd imageMetadata)
      throws RemoteException {
    if (interpreter == null) {
      n();
    }

    // Indices 1 and 2 are used as height and width, so [1, 224, 224, 3] scales the bitmap to
    // 224x224.
    int[] shape = interpreter.getInputTensor(0).getShape();
    int height = shape[1];
    int width = shape[2];

    Bitmap scaledBitmap = Bitmap.createScaledBitmap(
            (Bitmap) com.google.android.gms.dynamic.d_2.g(imageWrapper), width, height, true);

    // One byte per tensor element: 1*224*224*3 = 150528 bytes for a [1, 224, 224, 3] input.
    ByteBuffer byteBuffer =
            ByteBuffer.allocateDirect(
                    shape[0] * shape[1] * shape[2] * shape[3]);
    byteBuffer.order(ByteOrder.nativeOrder());

    byteBuffer.rewind();
    int[] pixels = new int[shape[1] * shape[2]];
    scaledBitmap.getPixels(pixels, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
    int pixel = 0;
    // Writes the pixels row by row as red, green and blue bytes, taken from each ARGB int with
    // shifts of 16, 8 and 0; alpha is dropped. For example, 0xFF102030 gives 0x10, 0x20, 0x30.
    for (int i = 0; i < shape[1]; ++i) {
      for (int j = 0; j < shape[2]; ++j) {
        int pixelValue = pixels[pixel++];

        byteBuffer.put((byte) (pixelValue >> 16));
        byteBuffer.put((byte) (pixelValue >> 8));
        byteBuffer.put((byte) pixelValue);
      }
    }

    if (byteBuffer == null) {
      Log.w("ODAutoMLImgLabelerImpl", "Input byte buffer is null");
      return new com.google.firebase.ml.vision.automl.c.l_2[0];
    }

    int[] shapeOut = interpreter.getOutputTensor(0).getShape();
    // The output is read as [batch, classes] of bytes, and only row 0 is scored below.
    byte[][] result = new byte[shapeOut[0]][shapeOut[1]];
    interpreter.run(byteBuffer, result);

    List<com.google.firebase.ml.vision.automl.c.l_2> results = new ArrayList<>();
    for (int i = 0; i < shapeOut[1]; ++i) {
      // Masking with 0xFF reads the byte as unsigned, so byte -128 gives 128/255 ≈ 0.502 and -1
      // gives 1.0.
      float val = ((int) (result[0][i]) & 0xFF) / 255.0f;
      // A score equal to the threshold is kept, and the label at the same index as the output
      // column names it.
      if (Float.compare(val, options.c) >= 0) {
        results.add(new com.google.firebase.ml.vision.automl.c.l_2(null, labels.get(i), val));
      }
    }

    com.google.firebase.ml.vision.automl.c.l_2[] nativeResults =
        results.toArray(new com.google.firebase.ml.vision.automl.c.l_2[0]);
    // Sorts in descending order of the score field e.
    Arrays.sort(nativeResults, (com.google.firebase.ml.vision.automl.c.l_2 l1, com.google.firebase.ml.vision.automl.c.l_2 l2) -> {
      return Float.compare(l2.e, l1.e);
    });
    return nativeResults;
  }


  @Override
  public final void close() {

    // Setting the field to null makes the next a() call n() again to rebuild the interpreter.
    if (interpreter != null) {
      interpreter.close();
      interpreter = null;
    }
  }

  @Override
  public final void n() throws RemoteException {
    long startTimeMillis = SystemClock.elapsedRealtime();
    try {
      // The lambda passed here builds the interpreter from the given buffer and stores the time
      // elapsed since startTimeMillis in latencyMs.
      loader.a(
              buffer -> {
                interpreter = new TfLiteInterpreter(new c_2(buffer, new c_2.a()));
                latencyMs.set(SystemClock.elapsedRealtime() - startTimeMillis);
              });
      this.labels = loader.getLabels();
    } catch (Exception e) {
      RemoteException remoteException = new RemoteException();
      remoteException.initCause(e);
      throw remoteException;
    }
  }
}
