/*
 * Static helpers that set up Fresco once and then load images into SimpleDraweeView and
 * CarouselImageView widgets. Each loader sets a placeholder and scale type on the view's hierarchy
 * and builds a progressive ImageRequest for a URI, file or resource. It then attaches a new
 * controller built with the view's old controller, so Fresco can reuse it. The loaders differ only
 * in drawables, scale type, optional ResizeOptions, tap-to-retry, animation autoplay and a
 * quality-logging listener. initFresco must run before any of them, since every view and
 * controller builder here needs an initialized pipeline.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.customViews.carousel.CarouselImageView;

import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FrescoImageLoader {

    public static void initFresco(Context context) {
        try {
            com.facebook.cache.disk.DiskCacheConfig.Builder configBuilder = com.facebook.cache.disk.DiskCacheConfig.newBuilder(context);
            // Caps the main disk cache at 50,000,000 bytes, about 50 MB.
            configBuilder.setMaxCacheSize(50000000L);
            com.facebook.cache.disk.DiskCacheConfig config = configBuilder.build();
            com.facebook.imagepipeline.core.ImagePipelineConfig.Builder pipelineBuilder = com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(context);
            // Downsampling lets the ResizeOptions used by loadResized, loadSmall and loadThumbnail
            // shrink images of any static format at decode time, not only JPEGs.
            pipelineBuilder.setDownsampleEnabled(true);
            pipelineBuilder.setMainDiskCacheConfig(config);
            com.facebook.drawee.backends.pipeline.Fresco.initialize(context, pipelineBuilder.build());
        } catch (Exception e) {
            // The exception is only printed, so a failed setup shows up later, when a view or
            // controller builder first needs the pipeline.
            e.printStackTrace();
        }

    }

    /**
     * Loads an already-parsed Uri with the rect_bg_placeholder placeholder and CENTER_CROP, which
     * keeps the aspect ratio, fills the view and crops the overflow.
     */
    public static void loadUri(Uri imageURL, SimpleDraweeView imageView) {
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.rect_bg_placeholder);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
        // Progressive rendering lets progressive JPEGs show coarser scans while the rest
        // downloads; other formats appear once decoded.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageURL).setProgressiveRenderingEnabled(true).build();
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        // Passing the view's current controller lets the builder reuse that instance instead of
        // allocating a new one on every call, which matters for list rows that rebind often.
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * The cast throws ClassCastException unless img really is a SimpleDraweeView; the overload
     * below takes that type directly.
     */
    public static void showPlaceholder(ImageView img) {
        // Fresco addresses a local drawable by a "res" scheme URI with the numeric resource ID as
        // its path; for example, ID 42 gives res:42.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(DrawableResources.placeholderpattern)).build();
        ((SimpleDraweeView) img).setImageURI(uri);
    }

    public static void showPlaceholder(SimpleDraweeView img) {
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(DrawableResources.placeholderpattern)).build();
        img.setImageURI(uri);
    }

    /**
     * Builds a request only to obtain the res URI for resId and hands that URI to setImageURI, so
     * the view creates its own controller rather than using this request object.
     */
    public static void loadResource(SimpleDraweeView simpleDraweeView, int resId) {

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithResourceId(resId)
                .build();

        // FIT_CENTER scales the whole image to fit inside the view, leaving empty bands when the
        // aspect ratios differ.
        simpleDraweeView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
        simpleDraweeView.setImageURI(request.getSourceUri());
    }

    public static void loadUriResized(SimpleDraweeView imageView, Uri uri , int width , int height){
        // Same steps as loadUri, but with placeholderpattern as the placeholder and the URI passed
        // second.
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Parses url, shows the colorBlack resource as the placeholder and stretches the image with
     * FIT_XY, which fills the view exactly and may distort it. Animations start automatically,
     * tap-to-retry is off and the listener logs image quality through logLoadState.
     */
    public static void loadWithListener(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(ColorResources.colorBlack);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setAutoPlayAnimations(true);
        controller.setOldController(imageView.getController());
        controller.setTapToRetryEnabled(false);
        // Only the intermediate and final image callbacks do any work; the release, failure and
        // submit callbacks are empty.
        controller.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener() {
            @Override
            public void onRelease(String id) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                // The object is cast to ImageInfo; a null value carries no quality data, so the
                // callback returns without logging.
                final ImageInfo imageInfoFresco = (ImageInfo) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                // true marks the final image in the log line; intermediate scans of a progressive
                // image pass false below.
                logLoadState(imageInfoFresco.getQualityInfo(), true);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                final ImageInfo imageInfoFresco = (ImageInfo) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                logLoadState(imageInfoFresco.getQualityInfo(), false);
            }

            @Override
            public void onIntermediateImageFailed(String s, Throwable throwable) {

            }

            @Override
            public void onSubmit(String s, Object o) {

            }
        });
        imageView.setController(controller.build());
    }

    /**
     * Like loadDefault, but with a placeholder resource ID chosen by the caller and FIT_XY
     * stretching.
     */
    public static void loadWithPlaceholder(SimpleDraweeView imageView, String url, int placeholder) {
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(placeholder);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    public static void loadResized(SimpleDraweeView imageView, String url , int width , int height) {
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.rect_bg_placeholder);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);
        builder.setProgressiveRenderingEnabled(true);
        // ResizeOptions asks the decoder for roughly width x height pixels; for example, 200 x 100
        // for a 2000 x 1000 source cuts decoded memory about a hundredfold. It is a decoding hint,
        // not an exact output size.
        builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height));
        ImageRequest imageRequest = builder.build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    public static void loadRounded(SimpleDraweeView imageView, String url , int placeholder, Context context){

        int drawable = DrawableResources.rect_bg_placeholder;
        // The placeholder argument only chooses between two drawables: 0 selects
        // rect_bg_placeholder and any other value selects placeholderpattern. The argument itself
        // is never shown.
        if (placeholder != 0){
            drawable = DrawableResources.placeholderpattern;
        }

        // Every corner gets a 6-pixel radius.
        com.facebook.drawee.generic.RoundingParams roundingParams = com.facebook.drawee.generic.RoundingParams.fromCornersRadius(6);
        com.facebook.drawee.generic.GenericDraweeHierarchyBuilder builder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources());

        builder.setRoundingParams(roundingParams);
        // A fresh hierarchy replaces the view's current one and drops any placeholder or scale
        // type set on it before, which is why both are set again after this line.
        imageView.setHierarchy(builder.build());

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(drawable);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Shows the vertical loading drawable while fetching, the vertical failed drawable on error
     * and the vertical retry drawable while a retry is possible. Tap-to-retry is on, so a tap
     * after a failure restarts the request, and the listener logs quality as in loadWithListener.
     */
    public static void loadCarouselImage(CarouselImageView imageView, String url) {
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.vertical_loading);
        imageView.getHierarchy().setFailureImage(DrawableResources.vertical_failed);
        imageView.getHierarchy().setRetryImage(DrawableResources.vertical_retry);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setAutoPlayAnimations(true);
        controller.setOldController(imageView.getController());
        controller.setTapToRetryEnabled(true);
        // Same callback set as in loadWithListener; only the image-set callbacks log.
        controller.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener() {
            @Override
            public void onRelease(String id) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                final ImageInfo imageInfoFresco = (ImageInfo) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                logLoadState(imageInfoFresco.getQualityInfo(), true);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                final ImageInfo imageInfoFresco = (ImageInfo) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                logLoadState(imageInfoFresco.getQualityInfo(), false);
            }

            @Override
            public void onIntermediateImageFailed(String s, Throwable throwable) {

            }

            @Override
            public void onSubmit(String s, Object o) {

            }
        });
        imageView.setController(controller.build());
    }

    public static void loadCarouselImageResized(CarouselImageView imageView, String url , float ratio) {
        Uri imageUri = Uri.parse(url);

        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);

        // The aspect ratio is width divided by height; with ratio 1.5, a view 300 pixels wide is
        // given 200 pixels of height.
        imageView.setAspectRatio(ratio);
        builder.setProgressiveRenderingEnabled(true);

        ImageRequest imageRequest = builder.build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Uri.fromFile gives a file URI, so the image is read from local storage; rect_bg_placeholder
     * shows until decoding finishes, and FIT_XY then stretches the image to the view.
     */
    public static void loadFile( File file ,SimpleDraweeView imageView ){

        Uri uri = Uri.fromFile(file);

        imageView.getHierarchy().setPlaceholderImage(DrawableResources.rect_bg_placeholder);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Uses the same res-scheme URI as showPlaceholder, but for any resource ID, and keeps whatever
     * scale type the hierarchy already has.
     */
    public static void setImageResource(SimpleDraweeView simpleDraweeView , int resourceID){
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resourceID))
                .build();

        simpleDraweeView.setImageURI(uri);
    }

    public static void loadSmall(SimpleDraweeView imageView, String url){
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);
        // Decodes near 80 x 80 pixels for small views, then FIT_XY stretches the result to the
        // view.
        builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(80 , 80));
        builder.setProgressiveRenderingEnabled(true);

        ImageRequest imageRequest = builder.build();
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Carousel loader with only the placeholderpattern placeholder and FIT_CENTER; unlike
     * loadCarouselImage, it sets no failure or retry drawable and no listener.
     */
    public static void loadCarouselPlaceholder(CarouselImageView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Writes one debug line under the FRESO_IMAGE_TEST tag with the stage (final or intermediate),
     * the good-enough and full-quality flags and the numeric quality from QualityInfo; each line
     * ends with two newlines.
     */
    private static void logLoadState(com.facebook.imagepipeline.image.QualityInfo image, boolean isFinal) {
        DateFormat dateFormat = new SimpleDateFormat("");
        Log.d("FRESO_IMAGE_TEST", String.format(Locale.getDefault(), "%s: %s, goodEnough=%b, fullQuality=%b, quality=%d\n\n",
                dateFormat.format(new Date(System.currentTimeMillis())), isFinal ? "final" : "intermediate", image.isOfGoodEnoughQuality(), image.isOfFullQuality(), image.getQuality()));
    }

    public static void loadWithCache(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);


        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setProgressiveRenderingEnabled(true)
                .build();

        // The low-res request is built from the same URI; Fresco shows its result until the main
        // request's image arrives.
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setLowResImageRequest(ImageRequest.fromUri(imageUri));
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Default loader: placeholderpattern placeholder and FIT_CENTER, so the whole image stays
     * visible inside the view.
     */
    public static void loadDefault(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Same as loadDefault except that CENTER_CROP fills the view and crops the overflow.
     */
    public static void loadBasic(SimpleDraweeView imageView, String url) {
        Uri imageUri = Uri.parse(url);

        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    public static void loadThumbnail(SimpleDraweeView imageView, String url){
        Uri imageUri = Uri.parse(url);

        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);
        // Decodes near 50 x 50 pixels and crops to fill the view, which suits small square
        // previews.
        builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(50, 50));
        builder.setProgressiveRenderingEnabled(true);

        ImageRequest imageRequest = builder.build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        imageView.setController(controller.build());
    }

    /**
     * Uses the horizontal variants of the loading, failed and retry drawables; with tap-to-retry
     * on, the retry drawable appears after a failure and a tap restarts the request.
     */
    public static void loadWithRetryButton(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.loader_placeholder);
        imageView.getHierarchy().setFailureImage(DrawableResources.failed_horizontal);
        imageView.getHierarchy().setRetryImage(DrawableResources.retry_horizontal);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);


        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setProgressiveRenderingEnabled(true)
                .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());

        controller.setTapToRetryEnabled(true);
        imageView.setController(controller.build());
    }

    public static void loadWithAnimation(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
        controller.setOldController(imageView.getController());
        controller.setTapToRetryEnabled(true);
        // Autoplay starts animated images such as GIF or animated WebP as soon as they are set;
        // tap-to-retry lets a tap restart a failed load.
        controller.setAutoPlayAnimations(true);
        imageView.setController(controller.build());
    }
}
