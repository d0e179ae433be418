package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The remarks of a shared task, the images they carry, and the ids of the authors of each remark
 * and each image, in the same order.
 */
public class SharedHistoryRemarkWrapper implements Serializable {

    private ArrayList<HistoryRemark> sharedHistoryRemarks = new ArrayList<>();
    private ArrayList<TaskImage> taskImages = new ArrayList<>();
    private ArrayList<String> remarkUserIds = new ArrayList<>();
    private ArrayList<String> userIds = new ArrayList<>();

    public SharedHistoryRemarkWrapper() {
    }

    public ArrayList<HistoryRemark> getSharedHistoryRemarks() {
        return sharedHistoryRemarks;
    }

    public ArrayList<TaskImage> getTaskImages() {
        return taskImages;
    }

    public ArrayList<String> getRemarkUserIds() {
        return remarkUserIds;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }
}
