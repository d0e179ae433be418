/*
 * Holds a progress string and a remark, fixed by the constructor because no setters exist.
 * Same-package code can still write the package-private fields.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class TaskRemark {
    String progress = "";
    String remark = "";

    public TaskRemark() {

    }

    public TaskRemark(String progress, String remark) {
        this.progress = progress;
        this.remark = remark;
    }

    public String getProgress() {
        return progress;
    }

    public String getRemark() {
        return remark;
    }
}
