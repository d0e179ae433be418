package com.renrirel.knownuggetssdk.views.carouselView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image carousel of a card: pages only, no rotate or download controller, and a page
 * indicator in the given fill and stroke colours.
 */
public class CarouselView extends ImageCarousel {

    private int fillColor;
    private int strokeColor;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rotateButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
        controller.setBackgroundColor(0);
    }

    public void setPageCount(int pageCount) {
        setPageCount(pageCount, 0);
        controller.setVisibility(pageCount > 1 ? VISIBLE : GONE);
    }

    /**
     * The colour of the indicator's current page, a colour resource id or a colour.
     */
    public void setFillColor(int color) {
        this.fillColor = resolve(color);
        pageText.setTextColor(fillColor);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = resolve(color);
        pageText.setShadowLayer(2f, 0f, 0f, strokeColor);
    }

    private int resolve(int color) {
        try {
            return getResources().getColor(color, getContext().getTheme());
        } catch (Exception e) {
            return color;
        }
    }
}
