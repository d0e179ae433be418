/*
 * Holds one notification's data plus an attached NuggetPayload and an overrides map, and defines
 * equality over a subset of its fields. The no-argument constructor fills every String with an
 * empty string and creates an empty map and a new payload, and the seven-argument constructor runs
 * it first, so fields it does not take keep those defaults. equals and hashCode read the same
 * seven fields, so two notifications that compare equal also hash equal.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.HashMap;

public class Notification implements Serializable {

    private String key;
    private String from;
    private String message;
    private long createdAt;
    private boolean read;
    private String type;
    private String requestId;
    private String requestedBy;
    private String status;
    private String newStatus;
    private String senderName;
    private boolean isLaunched;
    private boolean isManager;
    /**
     * Serializing a Notification throws NotSerializableException if this map holds a value that is
     * not Serializable.
     */
    private HashMap<String, Object> overrides;
    private NuggetPayload nuggetPayload;

    public Notification() {
        key = "";
        from = "";
        message = "";
        createdAt = 0;
        read = false;
        type = "";
        requestId = "";
        requestedBy = "";
        status = "";
        newStatus = "";
        senderName = "";
        isLaunched = false;
        isManager = false;
        overrides = new HashMap<>();
        nuggetPayload = new NuggetPayload();
    }

    public Notification(String key, String from, String message, long createdAt, boolean read, String type, NuggetPayload nuggetPayload) {
        // Runs the no-argument constructor first so requestId, status, overrides and the other
        // fields not passed here start empty rather than null.
        this();
        this.key = key;
        this.from = from;
        this.message = message;
        this.createdAt = createdAt;
        this.read = read;
        this.type = type;
        this.nuggetPayload = nuggetPayload;
    }

    /**
     * Only createdAt, read, key, from, message, type and nuggetPayload decide equality; requestId,
     * requestedBy, status, newStatus, senderName, isLaunched, isManager and overrides are ignored,
     * so notifications that differ only there compare equal. The exact class match means a
     * subclass instance never equals a Notification.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = true;

        if (this == object) {
            return true;
        }

        if (object != null && Notification.class == object.getClass()) {

        } else {
            return false;
        }

        Notification notification = (Notification) object;

        if (createdAt != notification.createdAt) return false;
        if (read != notification.read) return false;
        // Each String check treats two nulls as equal and a null against a non-null as unequal.
        if (key != null ? !key.equals(notification.key) : notification.key != null) return false;
        if (from != null ? !from.equals(notification.from) : notification.from != null)
            return false;
        if (message != null ? !message.equals(notification.message) : notification.message != null)
            return false;
        if (type != null ? !type.equals(notification.type) : notification.type != null)
            return false;
        // Payload comparison is delegated to NuggetPayload.equals; two null payloads count as
        // equal.
        if (nuggetPayload != null) {
            sameSame = nuggetPayload.equals(notification.nuggetPayload);
        } else {
            if (notification.nuggetPayload != null) {
                sameSame = false;
            }
        }
        return sameSame;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getFrom() {
        return from;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public NuggetPayload getNuggetPayload() {
        return nuggetPayload;
    }

    /**
     * Returns the live map, so changes the caller makes show up in this notification.
     */
    public HashMap<String, Object> getOverrides() {
        return overrides;
    }

    public boolean getRead() {
        return read;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {

        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, e.g. createdAt
        // 4294967301 (high half 1, low half 5) gives 1 ^ 5 = 4.
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        // Null fields contribute 0; the fields hashed here must stay in step with those compared
        // in equals, or hash-based collections would misplace equal notifications.
        result = 31 * result + (nuggetPayload != null ? nuggetPayload.hashCode() : 0);
        return result;
    }

    public boolean isLaunched() {
        return isLaunched;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLaunched(boolean launched) {
        isLaunched = launched;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public void setNuggetPayload(NuggetPayload nuggetPayload) {
        this.nuggetPayload = nuggetPayload;
    }

    public void setOverrides(HashMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
