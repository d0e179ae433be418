package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;

import java.util.List;

/**
 * Posted on the EventBus when a new remark with images arrives on a shared task: the remark and
 * one task image a picture.
 */
public class SharedTaskNewRemarkImageEvent {
    private final HistoryRemark remark;
    private final List<TaskImage> images;

    public SharedTaskNewRemarkImageEvent(HistoryRemark remark, List<TaskImage> images) {
        this.remark = remark;
        this.images = images;
    }

    public HistoryRemark getRemark() {
        return remark;
    }

    public List<TaskImage> getImages() {
        return images;
    }
}
