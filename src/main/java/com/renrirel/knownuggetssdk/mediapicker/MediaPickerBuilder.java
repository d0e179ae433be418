/*
 * Each setter stores one option and returns the same builder so the calls can be chained.
 * forResult builds one ACTION_GET_CONTENT Intent from the chosen types and maxSelectable only.
 */
package com.renrirel.knownuggetssdk.mediapicker;

import android.app.Activity;
import android.content.Intent;

import com.renrirel.knownuggetssdk.mediapicker.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * Options of one pick. forResult opens the system's document picker for the chosen types, with
 * several items allowed when maxSelectable is above one; the result comes back to the activity's
 * onActivityResult under the given request code. The layout options (grid size, span count,
 * thumbnail scale, orientation, toolbar, folders, preview, multi-select mode, auto return) belong
 * to the picker's own screen and are kept as given.
 */
public final class MediaPickerBuilder {

    private final Activity activity;
    private final Set<MediaPickerType> types;

    private boolean countable;
    private boolean capture;
    private boolean showSingleMediaType;
    private CaptureStrategy captureStrategy;
    /**
     * Defaults to 1, so a pick allows a single item unless the caller raises it. Zero or a
     * negative value also gives a single pick, since only a value above one turns multiple on.
     */
    private int maxSelectable = 1;
    private int gridExpectedSize;
    private int orientation;
    private float thumbnailScale;
    private boolean originalEnable;
    private int maxOriginalSize;
    private boolean autoHideToolbar;
    private boolean multiSelect;
    private boolean showFolders;
    private int spanCount;
    private boolean showPreview;
    private boolean autoReturn;
    private boolean allowVideo;
    private boolean retainSelection;

    /**
     * Package-private: callers get a builder through ImagePicker.choose. The types set is kept as
     * passed and read only in forResult.
     */
    MediaPickerBuilder(Activity activity, Set<MediaPickerType> types) {
        this.activity = activity;
        this.types = types;
    }

    public MediaPickerBuilder countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public MediaPickerBuilder capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public MediaPickerBuilder showSingleMediaType(boolean showSingleMediaType) {
        this.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public MediaPickerBuilder captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    /**
     * No range check here; the value is only compared with one when the Intent is built.
     */
    public MediaPickerBuilder maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public MediaPickerBuilder gridExpectedSize(int size) {
        this.gridExpectedSize = size;
        return this;
    }

    public MediaPickerBuilder restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public MediaPickerBuilder thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public MediaPickerBuilder originalEnable(boolean enable) {
        this.originalEnable = enable;
        return this;
    }

    public MediaPickerBuilder maxOriginalSize(int size) {
        this.maxOriginalSize = size;
        return this;
    }

    public MediaPickerBuilder autoHideToolbarOnSingleTap(boolean enable) {
        this.autoHideToolbar = enable;
        return this;
    }

    public MediaPickerBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public MediaPickerBuilder setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
        return this;
    }

    public MediaPickerBuilder setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public MediaPickerBuilder setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        return this;
    }

    public MediaPickerBuilder setAutoReturn(boolean autoReturn) {
        this.autoReturn = autoReturn;
        return this;
    }

    public MediaPickerBuilder setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
        return this;
    }

    public MediaPickerBuilder setRetainSelection(boolean retainSelection) {
        this.retainSelection = retainSelection;
        return this;
    }

    /**
     * Starts the picker at once. The picked items come back in the activity's result, where
     * ImagePicker.obtainResult reads both the single-item and the multi-item form.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE asks the picker for items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The array follows the set's iteration order. For an EnumSet that is declaration order,
        // IMAGE before VIDEO.
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MediaPickerType type : types) {
            mimeTypes[i++] = type.getMimeType();
        }
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // maxSelectable 1 gives false and 2 gives true. The picker treats this as allowing several
        // items, not as a cap of maxSelectable.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
