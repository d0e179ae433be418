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

import f.f.j.h.f_2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FrescoImageLoader {

    public static void initFresco(Context context) {
        try {
            f.f.b.b.c_2.b configBuilder = f.f.b.b.c_2.a(context);
            configBuilder.a(50000000L);
            f.f.b.b.c_2 config = configBuilder.a();
            f.f.j.d.i_2.b pipelineBuilder = f.f.j.d.i_2.b(context);
            pipelineBuilder.a(true);
            pipelineBuilder.a(config);
            f.f.g.b.a.c_2.a(context, pipelineBuilder.a());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadUri(Uri imageURL, SimpleDraweeView imageView) {
        imageView.getHierarchy().b(DrawableResources.rect_bg_placeholder);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.g);
        ImageRequest imageRequest = ImageRequestBuilder.b(imageURL).b(true).a();
        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void showPlaceholder(ImageView img) {
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(DrawableResources.placeholderpattern)).build();
        ((SimpleDraweeView) img).setImageURI(uri);
    }

    public static void showPlaceholder(SimpleDraweeView img) {
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(DrawableResources.placeholderpattern)).build();
        img.setImageURI(uri);
    }

    public static void loadResource(SimpleDraweeView simpleDraweeView, int resId) {

        ImageRequest request = ImageRequestBuilder
                .a(resId)
                .a();

        simpleDraweeView.getHierarchy().a(f.f.g.f.q_2.b.c);
        simpleDraweeView.setImageURI(request.p());
    }

    public static void loadUriResized(SimpleDraweeView imageView, Uri uri , int width , int height){
        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.g);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(uri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadWithListener(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(ColorResources.colorBlack);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.a);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a(true);
        controller.a_5(imageView.getController());
        controller.b(false);
        controller.a(new f.f.g.d.d_2() {
            @Override
            public void a(String id) {

            }

            @Override
            public void a(String id, Throwable throwable) {

            }

            @Override
            public void a(String id, Object imageInfo, Animatable anim) {
                final f_2 imageInfoFresco = (f_2) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                logLoadState(imageInfoFresco.a(), true);
            }

            @Override
            public void a(String id, Object imageInfo) {
                final f_2 imageInfoFresco = (f_2) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                logLoadState(imageInfoFresco.a(), false);
            }

            @Override
            public void b(String s, Throwable throwable) {

            }

            @Override
            public void b(String s, Object o) {

            }
        });
        imageView.setController(controller.f());
    }

    public static void loadWithPlaceholder(SimpleDraweeView imageView, String url, int placeholder) {
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(placeholder);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.a);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadResized(SimpleDraweeView imageView, String url , int width , int height) {
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.rect_bg_placeholder);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.c);

        ImageRequestBuilder builder = ImageRequestBuilder.b(imageUri);
        builder.b(true);
        builder.a(new com.facebook.imagepipeline.common.e_2(width, height));
        ImageRequest imageRequest = builder.a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadRounded(SimpleDraweeView imageView, String url , int placeholder, Context context){

        int drawable = DrawableResources.rect_bg_placeholder;
        if (placeholder != 0){
            drawable = DrawableResources.placeholderpattern;
        }

        f.f.g.g.e_2 roundingParams = f.f.g.g.e_2.d(6);
        f.f.g.g.b builder = new f.f.g.g.b(context.getResources());

        builder.a(roundingParams);
        imageView.setHierarchy(builder.a());

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(drawable);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.g);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadCarouselImage(CarouselImageView imageView, String url) {
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.vertical_loading);
        imageView.getHierarchy().a(DrawableResources.vertical_failed);
        imageView.getHierarchy().c(DrawableResources.vertical_retry);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.c);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a(true);
        controller.a_5(imageView.getController());
        controller.b(true);
        controller.a(new f.f.g.d.d_2() {
            @Override
            public void a(String id) {

            }

            @Override
            public void a(String id, Throwable throwable) {

            }

            @Override
            public void a(String id, Object imageInfo, Animatable anim) {
                final f_2 imageInfoFresco = (f_2) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                logLoadState(imageInfoFresco.a(), true);
            }

            @Override
            public void a(String id, Object imageInfo) {
                final f_2 imageInfoFresco = (f_2) imageInfo;
                if (imageInfoFresco == null) {
                    return;
                }
                logLoadState(imageInfoFresco.a(), false);
            }

            @Override
            public void b(String s, Throwable throwable) {

            }

            @Override
            public void b(String s, Object o) {

            }
        });
        imageView.setController(controller.f());
    }

    public static void loadCarouselImageResized(CarouselImageView imageView, String url , float ratio) {
        Uri imageUri = Uri.parse(url);

        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.c);

        ImageRequestBuilder builder = ImageRequestBuilder.b(imageUri);

        int resize = (int) ratio;
        builder.a(com.facebook.imagepipeline.common.f_2.a(resize));
        builder.b(true);

        ImageRequest imageRequest = builder.a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadFile( File file ,SimpleDraweeView imageView ){

        Uri uri = Uri.fromFile(file);

        imageView.getHierarchy().b(DrawableResources.rect_bg_placeholder);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.a);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(uri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void setImageResource(SimpleDraweeView simpleDraweeView , int resourceID){
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resourceID))
                .build();

        simpleDraweeView.setImageURI(uri);
    }

    public static void loadSmall(SimpleDraweeView imageView, String url){
        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.a);

        ImageRequestBuilder builder = ImageRequestBuilder.b(imageUri);
        builder.a(new com.facebook.imagepipeline.common.e_2(80 , 80));
        builder.b(true);

        ImageRequest imageRequest = builder.a();
        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadCarouselPlaceholder(CarouselImageView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.c);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    private static void logLoadState(f.f.j.h.h_2 image, boolean isFinal) {
        DateFormat dateFormat = new SimpleDateFormat("");
        Log.d("FRESO_IMAGE_TEST", String.format(Locale.getDefault(), "%s: %s, goodEnough=%b, fullQuality=%b, quality=%d\n\n",
                dateFormat.format(new Date(System.currentTimeMillis())), isFinal ? "final" : "intermediate", image.b(), image.a(), image.c()));
    }

    public static void loadWithCache(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.a);


        ImageRequest imageRequest = ImageRequestBuilder.b(imageUri)
                .b(true)
                .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest)
                .c(ImageRequest.a(imageUri));
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadDefault(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.c);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadBasic(SimpleDraweeView imageView, String url) {
        Uri imageUri = Uri.parse(url);

        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.g);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadThumbnail(SimpleDraweeView imageView, String url){
        Uri imageUri = Uri.parse(url);

        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.g);

        ImageRequestBuilder builder = ImageRequestBuilder.b(imageUri);
        builder.a(new com.facebook.imagepipeline.common.e_2(50, 50));
        builder.b(true);

        ImageRequest imageRequest = builder.a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        imageView.setController(controller.f());
    }

    public static void loadWithRetryButton(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.loader_placeholder);
        imageView.getHierarchy().a(DrawableResources.failed_horizontal);
        imageView.getHierarchy().c(DrawableResources.retry_horizontal);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.c);


        ImageRequest imageRequest = ImageRequestBuilder.b(imageUri)
                .b(true)
                .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());

        controller.b(true);
        imageView.setController(controller.f());
    }

    public static void loadWithAnimation(SimpleDraweeView imageView, String url) {

        Uri imageUri = Uri.parse(url);
        imageView.getHierarchy().b(DrawableResources.placeholderpattern);
        imageView.getHierarchy().a(f.f.g.f.q_2.b.a);

        ImageRequest imageRequest =
                ImageRequestBuilder.b(imageUri)
                        .b(true)
                        .a();

        f.f.g.b.a.e_2 controller = f.f.g.b.a.c_2.c().b(imageRequest);
        controller.a_5(imageView.getController());
        controller.b(true);
        controller.a(true);
        imageView.setController(controller.f());
    }
}
