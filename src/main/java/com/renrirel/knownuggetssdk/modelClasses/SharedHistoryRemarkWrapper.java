package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The remarks of a shared task.
 */
public class SharedHistoryRemarkWrapper implements Serializable {

    private List<HistoryRemark> remarks = new ArrayList<>();

    public SharedHistoryRemarkWrapper() {
    }

    public List<HistoryRemark> getRemarks() {
        return remarks;
    }

    public void setRemarks(List<HistoryRemark> remarks) {
        this.remarks = remarks;
    }
}
