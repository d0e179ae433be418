package com.renrirel.knownuggetssdk.customViews.carousel;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The image of one carousel page: a Fresco drawee that keeps the image's aspect ratio.
 */
public class CarouselImageView extends SimpleDraweeView {

    public CarouselImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CarouselImageView(Context context) {
        super(context);
    }

    public CarouselImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
