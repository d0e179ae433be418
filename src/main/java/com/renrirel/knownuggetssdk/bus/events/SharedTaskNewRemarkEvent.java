package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;

/**
 * Posted on the EventBus when a new remark arrives on a shared task.
 */
public class SharedTaskNewRemarkEvent {
    private final HistoryRemark historyRemark;

    public SharedTaskNewRemarkEvent(HistoryRemark historyRemark) {
        this.historyRemark = historyRemark;
    }

    public HistoryRemark getHistoryRemark() {
        return historyRemark;
    }
}
