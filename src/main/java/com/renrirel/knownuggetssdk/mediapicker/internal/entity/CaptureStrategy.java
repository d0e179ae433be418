package com.renrirel.knownuggetssdk.mediapicker.internal.entity;

/**
 * Where the picker's camera capture is stored: public storage or not, and the FileProvider
 * authority that shares the file.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
