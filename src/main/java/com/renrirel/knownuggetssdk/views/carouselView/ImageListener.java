package com.renrirel.knownuggetssdk.views.carouselView;

import android.widget.ImageView;

/**
 * What a carousel asks of its owner: the image of each page, and the download and rotate taps of
 * its controller.
 */
public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);

    void downloadImage(int position, ImageView imageView);

    void rotateImage(int position, float degrees, ImageView imageView);
}
