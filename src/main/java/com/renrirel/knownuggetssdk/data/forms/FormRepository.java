package com.renrirel.knownuggetssdk.data.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.renrirel.knownuggetssdk.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Reads and writes the data of the web forms.
 */
public class FormRepository {

    /**
     * The picked images as Base64 JPEG, in order; null when any of them can't be read.
     */
    public static ArrayList<String> getBase64Images(Context context, ArrayList<Uri> uris) {
        ArrayList<String> images = new ArrayList<>();
        for (Uri uri : uris) {
            Bitmap bitmap = ImageUtils.getBitmapFromUri(context, uri);
            if (bitmap == null) {
                return null;
            }
            images.add(ImageUtils.bitmapToBase64(bitmap));
        }
        return images;
    }
}
