package com.renrirel.knownuggetssdk.mediapicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the media picker: from(activity).choose(types, exclusive) gives a builder whose
 * forResult starts the pick; obtainResult reads the picked items from the result Intent.
 */
public final class ImagePicker {

    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity);
    }

    public MediaPickerBuilder choose(Set<MediaPickerType> types, boolean mediaTypeExclusive) {
        return new MediaPickerBuilder(activity, types);
    }

    /**
     * The picked items, in order; empty when the Intent holds none.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * The file paths of the items that the pick returned (a photo taken during the pick).
     */
    public static List<String> getCapturedPaths(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            if (uri.getPath() != null) {
                paths.add(uri.getPath());
            }
        }
        return paths;
    }
}
