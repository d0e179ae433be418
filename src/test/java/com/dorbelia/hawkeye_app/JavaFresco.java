package com.dorbelia.hawkeye_app;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Fresco on this machine, for the start and the tests (robolectric.properties applies it): Fresco's
 * native pipeline (libimagepipeline) has no build here, so a pipeline that the app builds decodes and
 * keeps its memory in Java, as Fresco 2.3 can: its native code off, its memory chunks Java buffers
 * (unless the app chose a kind). What the app's FrescoImageLoader asks of the builder stays as it is.
 * The launcher's dumps show what a DraweeView's layers show (shown).
 */
@Implements(ImagePipelineConfig.Builder.class)
public class JavaFresco {

    @RealObject
    private ImagePipelineConfig.Builder builder;

    @Implementation
    protected ImagePipelineConfig build() {
        builder.experiment().setNativeCodeDisabled(true);
        if (builder.getMemoryChunkType() == null) {
            builder.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        }
        return reflector(Builder.class, builder).build();
    }

    /**
     * What a drawable shows: for Fresco's layered drawable of a DraweeView, the top layer that is on
     * (the image once it is decoded, else the placeholder), through its wrappers; else the drawable.
     */
    public static Drawable shown(Drawable drawable) {
        if (drawable instanceof ForwardingDrawable && ((ForwardingDrawable) drawable).getDrawable() != null) {
            return shown(((ForwardingDrawable) drawable).getDrawable());
        }
        if (drawable instanceof FadeDrawable) {
            FadeDrawable layers = (FadeDrawable) drawable;
            for (int i = layers.getNumberOfLayers() - 1; i >= 0; i--) {
                if (layers.isLayerOn(i) && layers.getDrawable(i) != null) {
                    return shown(layers.getDrawable(i));
                }
            }
        }
        return drawable;
    }

    @ForType(ImagePipelineConfig.Builder.class)
    interface Builder {
        @Direct
        ImagePipelineConfig build();
    }
}
