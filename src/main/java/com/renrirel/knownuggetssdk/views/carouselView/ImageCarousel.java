/*
 * The carousel builds its ViewPager and controller bar in code. Its adapter creates one image view
 * per page, tags it with its position so the controller buttons can find the current page, and
 * asks the ImageListener to fill it. Rotation angles are kept per position, so pages the pager
 * destroys and recreates come back at the same angle. setPageCount resets the pages and angles,
 * and page selection keeps the page text current.
 */
package com.renrirel.knownuggetssdk.views.carouselView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrirel.knownuggetssdk.customViews.carousel.CarouselImageView;

/**
 * A swipeable row of images, one page each, with a controller under them: the page number, a
 * rotate button and a download button. The owner gives the page count and fills each page's image
 * through its ImageListener.
 */
public class ImageCarousel extends FrameLayout {

    protected final ViewPager viewPager;
    protected final LinearLayout controller;
    protected final TextView pageText;
    protected final Button rotateButton;
    protected final Button downloadButton;
    protected ImageListener imageListener;
    protected boolean adjustViewBounds;
    private int pageCount;
    /**
     * Angle in degrees per page position, one of 90, 180, 270 or 0 after taps. A missing entry
     * means 0.
     */
    private java.util.Map<Integer, Float> angles = new java.util.HashMap<>();

    public ImageCarousel(Context context) {
        this(context, null);
    }

    public ImageCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        controller = new LinearLayout(context);
        controller.setOrientation(LinearLayout.HORIZONTAL);
        controller.setGravity(Gravity.CENTER_VERTICAL);
        // ARGB colour: black with alpha 0x99, so the bar is semi-transparent over the images.
        controller.setBackgroundColor(0x99000000);
        pageText = new TextView(context);
        pageText.setTextColor(Color.WHITE);
        pageText.setPadding(16, 8, 16, 8);
        // Zero width with weight 1 gives the page text all the spare width, which pushes both
        // buttons to the right end.
        controller.addView(pageText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rotateButton = new Button(context);
        rotateButton.setText("Rotate");
        controller.addView(rotateButton);
        downloadButton = new Button(context);
        downloadButton.setText("Download");
        controller.addView(downloadButton);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                ImageView page = currentImage();
                // No view carries the current tag when there are no pages, so a tap then does
                // nothing.
                if (page == null) return;
                Float old = angles.get(position);
                // Adds a quarter turn: no entry gives 90, and 270 gives 360 % 360 = 0, so four
                // taps bring the page back upright.
                float angle = ((old == null ? 0f : old) + 90f) % 360f;
                angles.put(position, angle);
                page.setRotation(angle);
                // The listener receives the new absolute angle, not the 90-degree step.
                if (imageListener != null) imageListener.rotateImage(position, angle, page);
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView page = currentImage();
                if (imageListener != null && page != null) {
                    imageListener.downloadImage(viewPager.getCurrentItem(), page);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber(position);
            }
        });
    }

    private ImageView currentImage() {
        // The tag is the boxed position set in instantiateItem, and findViewWithTag matches by
        // equals. Only pages the pager currently holds can be found.
        return (ImageView) viewPager.findViewWithTag(viewPager.getCurrentItem());
    }

    protected void showPageNumber(int position) {
        // Position is 0-based, so position 2 of 5 pages shows "3 / 5". A count of 0 clears the
        // text.
        pageText.setText(pageCount == 0 ? "" : (position + 1) + " / " + pageCount);
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * adjustViewBounds: each page's image keeps its aspect ratio inside the page.
     */
    public void setImageListener(ImageListener imageListener, boolean adjustViewBounds) {
        // adjustViewBounds is read only when a page is created, so pages built earlier keep the
        // old value until setPageCount rebuilds them.
        this.imageListener = imageListener;
        this.adjustViewBounds = adjustViewBounds;
    }

    /**
     * Shows pageCount pages and opens the carousel at startPosition.
     */
    public void setPageCount(int pageCount, int startPosition) {
        this.pageCount = pageCount;
        // Positions will refer to a new set of pages, so old angles must not carry over.
        angles.clear();
        // A fresh adapter makes the pager drop and recreate every page.
        viewPager.setAdapter(new CarouselAdapter());
        // An out-of-range start position is ignored, and the pager stays on whatever item
        // setAdapter left it.
        if (startPosition >= 0 && startPosition < pageCount) {
            viewPager.setCurrentItem(startPosition, false);
        }
        // The page text is set here directly, so the first page shows its number even when no
        // selection change fires.
        showPageNumber(viewPager.getCurrentItem());
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setHideRotateTool(boolean hide) {
        rotateButton.setVisibility(hide ? GONE : VISIBLE);
    }

    public void hideDownLoad(boolean hide) {
        downloadButton.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Hides the whole bar, including the page number, not just the two buttons.
     */
    public void hideRotationDonwloadController() {
        controller.setVisibility(GONE);
    }

    private class CarouselAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            CarouselImageView imageView = new CarouselImageView(getContext());
            // This position tag is what currentImage searches for.
            imageView.setTag(position);
            imageView.setAdjustViewBounds(adjustViewBounds);
            Float angle = angles.get(position);
            // Restores a rotation made before the pager recreated this page.
            if (angle != null) imageView.setRotation(angle);
            if (imageListener != null) {
                imageListener.setImageForPosition(position, imageView);
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The angle stays in the map, so the page regains it if it is recreated.
            container.removeView((View) object);
        }
    }
}
