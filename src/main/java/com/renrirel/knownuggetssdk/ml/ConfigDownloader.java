/*
 * Both recognizeImage overloads follow the same path. They build a remote AutoML model from the
 * config name, download it, build an on-device labeler that drops labels below
 * CONFIDENCE_THRESHOLD, and label the bitmap. Then they take the highest-confidence label and
 * compare it with "mask" case-insensitively. They differ only in how they report. ConfigListener
 * gets the bitmap or an error message, while ImageRecognitionListener gets step-by-step callbacks.
 * Each labeler is closed when its labeling task completes, whether labeling succeeded or failed.
 * The class keeps no state between calls.
 */
package com.renrirel.knownuggetssdk.ml;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.automl.FirebaseAutoMLRemoteModel;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceAutoMLImageLabelerOptions;
import com.renrirel.knownuggetssdk.StringResources;

import java.io.IOException;
import java.util.List;

/**
 * The mask check of an attendance selfie: downloads the AutoML model that the organization's ML
 * config names and labels the photo with it. The photo passes when its best label is "mask".
 */
public class ConfigDownloader {

    /**
     * Confidence below which a label is not counted.
     */
    private static final float CONFIDENCE_THRESHOLD = 0.5f;

    /**
     * onConfigComplete fires after the download and before labeling, so a later
     * onImageProcessingComplete can still report a failure.
     */
    public interface ConfigListener {
        void onConfigComplete();

        /**
         * error is null when the photo passed, otherwise the message to show.
         */
        void onImageProcessingComplete(Bitmap validatedBmp, String error);
    }

    /**
     * onModelDownloadFailed is also called when the labeler cannot be built and when labeling
     * itself fails, not only when the download fails.
     */
    public interface ImageRecognitionListener {
        void onModelDownloadStarted();

        void onModelDownloadFailed();

        void onImageRecognitionSuccess(String label, float confidence);

        void onImageRecognitionFailed(String label, float confidence);
    }

    public void recognizeImage(final Context context, final Bitmap bitmap, String config, final ConfigListener listener) {
        final FirebaseAutoMLRemoteModel remoteModel = new FirebaseAutoMLRemoteModel.Builder(config).build();
        // Default download conditions set no Wi-Fi or charging requirement.
        FirebaseModelManager.getInstance()
                .download(remoteModel, new FirebaseModelDownloadConditions.Builder().build())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        listener.onConfigComplete();
                        label(context, bitmap, remoteModel, listener);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Labeling never runs after a failed download; the caller gets a null
                        // bitmap and a fixed English message.
                        listener.onImageProcessingComplete(null,
                                "Failed to download config. Please check your internet connection");
                    }
                });
    }

    /**
     * The same check, told step by step: the model download's start and failure, then the best
     * label and its confidence, as a success when it is "mask" and as a failure otherwise (no label
     * at all gives a null label and 0).
     */
    public void recognizeImage(Context context, final Bitmap bitmap, String config, final ImageRecognitionListener listener) {
        final FirebaseAutoMLRemoteModel remoteModel = new FirebaseAutoMLRemoteModel.Builder(config).build();
        // Called before the download is requested, on the caller's thread.
        listener.onModelDownloadStarted();
        FirebaseModelManager.getInstance()
                .download(remoteModel, new FirebaseModelDownloadConditions.Builder().build())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        label(bitmap, remoteModel, listener);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.onModelDownloadFailed();
                    }
                });
    }

    private void label(Bitmap bitmap, FirebaseAutoMLRemoteModel remoteModel, final ImageRecognitionListener listener) {
        final FirebaseVisionImageLabeler labeler;
        try {
            // Labels under 0.5 are dropped by the labeler, so the list handed to onSuccess can be
            // empty.
            labeler = FirebaseVision.getInstance().getOnDeviceAutoMLImageLabeler(
                    new FirebaseVisionOnDeviceAutoMLImageLabelerOptions.Builder(remoteModel)
                            .setConfidenceThreshold(CONFIDENCE_THRESHOLD).build());
        } catch (FirebaseMLException e) {
            // A labeler that cannot be built is reported as a download failure, and nothing is
            // left to close.
            listener.onModelDownloadFailed();
            return;
        }
        labeler.processImage(FirebaseVisionImage.fromBitmap(bitmap))
                .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionImageLabel>>() {
                    @Override
                    public void onSuccess(List<FirebaseVisionImageLabel> labels) {
                        // Strict greater-than keeps the first of equal confidences. For [mask 0.6,
                        // other 0.8] the best label is "other", so the photo fails even though
                        // "mask" passed the threshold.
                        FirebaseVisionImageLabel best = null;
                        for (FirebaseVisionImageLabel label : labels) {
                            if (best == null || label.getConfidence() > best.getConfidence()) {
                                best = label;
                            }
                        }
                        // equalsIgnoreCase lets "Mask" or "MASK" pass as well.
                        if (best != null && best.getText().equalsIgnoreCase("mask")) {
                            listener.onImageRecognitionSuccess(best.getText(), best.getConfidence());
                        } else {
                            // An empty list gives a null label and a confidence of 0.
                            listener.onImageRecognitionFailed(best == null ? null : best.getText(),
                                    best == null ? 0f : best.getConfidence());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A labeling error is reported through the same callback as a download
                        // failure.
                        listener.onModelDownloadFailed();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<List<FirebaseVisionImageLabel>>() {
                    @Override
                    public void onComplete(Task<List<FirebaseVisionImageLabel>> task) {
                        // The complete listener runs after either outcome, so the labeler is
                        // closed once labeling ends.
                        closeLabeler(labeler);
                    }
                });
    }

    private void label(final Context context, final Bitmap bitmap, FirebaseAutoMLRemoteModel remoteModel,
                       final ConfigListener listener) {
        final FirebaseVisionImageLabeler labeler;
        try {
            labeler = FirebaseVision.getInstance().getOnDeviceAutoMLImageLabeler(
                    new FirebaseVisionOnDeviceAutoMLImageLabelerOptions.Builder(remoteModel)
                            .setConfidenceThreshold(CONFIDENCE_THRESHOLD).build());
        } catch (FirebaseMLException e) {
            // The error is a fixed English text, not a string resource.
            listener.onImageProcessingComplete(null, "Failed to recognise");
            return;
        }
        labeler.processImage(FirebaseVisionImage.fromBitmap(bitmap))
                .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionImageLabel>>() {
                    @Override
                    public void onSuccess(List<FirebaseVisionImageLabel> labels) {
                        FirebaseVisionImageLabel best = null;
                        for (FirebaseVisionImageLabel label : labels) {
                            if (best == null || label.getConfidence() > best.getConfidence()) {
                                best = label;
                            }
                        }
                        if (best != null && best.getText().equalsIgnoreCase("mask")) {
                            // The same bitmap that was passed in is handed back unchanged as the
                            // validated photo.
                            listener.onImageProcessingComplete(bitmap, null);
                        } else {
                            // Only the no-mask outcome uses a localized string; every other
                            // failure in this class uses a literal English message.
                            listener.onImageProcessingComplete(null, context.getString(StringResources.not_wearning_mask));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.onImageProcessingComplete(null, "Failed to recognise");
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<List<FirebaseVisionImageLabel>>() {
                    @Override
                    public void onComplete(Task<List<FirebaseVisionImageLabel>> task) {
                        closeLabeler(labeler);
                    }
                });
    }

    /**
     * An IOException from close is dropped, since the result has already been reported by then.
     */
    private static void closeLabeler(FirebaseVisionImageLabeler labeler) {
        try {
            labeler.close();
        } catch (IOException ignored) {
        }
    }
}
