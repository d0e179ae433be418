package com.renrirel.knownuggetssdk.mediapicker;

import java.util.EnumSet;
import java.util.Set;

/**
 * The kinds of media the picker offers, each with its MIME type.
 */
public enum MediaPickerType {
    IMAGE("image/*"),
    VIDEO("video/*");

    private final String mimeType;

    MediaPickerType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public static Set<MediaPickerType> imageTypes() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MediaPickerType> videoTypes() {
        return EnumSet.of(VIDEO);
    }
}
