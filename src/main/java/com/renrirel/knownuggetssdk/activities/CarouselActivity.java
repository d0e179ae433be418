/*
 * Opens a full-screen ImageCarousel over the image addresses in the intent. The carousel asks the
 * ImageListener for each page; it loads that page's address into a SimpleDraweeView through toUri,
 * and passes downloads to DownloadHelper. The rotate tool and download button are set from the
 * extras before the page count is given. The listener reads the urls field, so that field is
 * filled first.
 */
package com.renrirel.knownuggetssdk.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DownloadHelper;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen image carousel. Extras: "urls" (the images, web URLs or local paths), "POS" (the page
 * to open at), "nuggetId" (the nugget they belong to), "hideRotateTool" and "disableDownload".
 */
public class CarouselActivity extends ThemedToolbarActivity {

    private ImageCarousel imageCarousel;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_carousel);
        imageCarousel = (ImageCarousel) findViewById(ViewIds.imageCarousel);

        // A missing extra becomes an empty list, so the page count below is zero instead of
        // failing on null.
        urls = getIntent().getStringArrayListExtra("urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        imageCarousel.setHideRotateTool(getIntent().getBooleanExtra("hideRotateTool", false));
        imageCarousel.hideDownLoad(getIntent().getBooleanExtra("disableDownload", false));
        imageCarousel.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                ((SimpleDraweeView) imageView).setImageURI(toUri(urls.get(position)));
            }

            @Override
            public void downloadImage(int position, ImageView imageView) {
                DownloadHelper.downloadImage(CarouselActivity.this, urls.get(position));
            }

            @Override
            public void rotateImage(int position, float degrees, ImageView imageView) {
            }
        }, true);
        // Set last, after the listener is in place, with the start page from "POS" (0 when
        // absent).
        imageCarousel.setPageCount(urls.size(), getIntent().getIntExtra("POS", 0));
    }

    /**
     * A path without a scheme is a file on the device.
     */
    private static Uri toUri(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() == null ? Uri.fromFile(new File(url)) : uri;
    }
}
