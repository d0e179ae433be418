/*
 * Typed form of one entry from a MyCourses progress map, keyed by nugget key. The presenter fills
 * key, status, agreedAt, attempted and overrides from the raw entry, so skipped, startedAt and
 * consumed keep their defaults there. The four-argument constructor instead sets key, skipped,
 * startedAt and status.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model.data;

import java.io.Serializable;
import java.util.HashMap;

public class Progress implements Serializable {

    String key = "";
    boolean skipped = false;
    long startedAt = 0;
    String status = "";
    boolean consumed = false;
    /**
     * Zero until set; the presenter's completion count treats a raw agreedAt above zero as
     * agreement given.
     */
    long agreedAt = 0;
    long attempted = 0;
    /**
     * Can become null: the presenter casts a missing overrides value, casting null succeeds, and
     * so setOverrides receives null.
     */
    HashMap<String, Object> overrides = new HashMap<>();

    public Progress() {

    }

    public Progress(String key, boolean skipped, long startedAt, String status) {
        this.key = key;
        this.skipped = skipped;
        this.startedAt = startedAt;
        this.status = status;
    }

    public long getAgreedAt() {
        return agreedAt;
    }

    public long getAttempted() {
        return attempted;
    }

    public String getKey() {
        return key;
    }

    public HashMap<String, Object> getOverrides() {
        return overrides;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public String getStatus() {
        return status;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setAgreedAt(long agreedAt) {
        this.agreedAt = agreedAt;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOverrides(HashMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
