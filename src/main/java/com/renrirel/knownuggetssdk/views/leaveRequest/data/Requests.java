/*
 * Holds one leave request as shown in the list. Its string fields default to empty and its times
 * default to zero, and equality is defined by a subset of the fields.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.data;

public class Requests {

    /**
     * These defaults apply to any field that no setter has set, so a freshly built instance has
     * empty strings and zero times.
     */
    private String userId = "";
    private String name = "";
    private String requestId = "";
    /**
     * startTime and endTime are filled from the startDate and endDate keys by the database helper.
     */
    private long startTime = 0;
    private long endTime = 0;
    private String status = "";
    private long updatedAt = 0;
    private String managerId = "";
    private String comment = "";
    private String submittedTo = "";

    public Requests() {
    }

    /**
     * Equality covers only startTime, endTime, status and requestId. Name, userId, updatedAt,
     * managerId, comment and submittedTo are ignored, so two copies that differ only in updatedAt
     * or comment are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Requests))
            return false;

        Requests other = (Requests) obj;

        if (startTime != other.startTime) {
            return false;
        } else if (endTime != other.endTime) {
            return false;
        } else if (!status.equals(other.status)) {
            return false;
        }

        return requestId.equals(other.requestId);
    }

    /**
     * Combines the same four fields as equals, so equal objects get the same hash. Each long is
     * folded to an int by XOR of its high and low 32 bits, and the parts are then combined by the
     * usual multiply-by-31 chain.
     */
    @Override
    public int hashCode() {
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (status == null ? 0 : status.hashCode());
        result = 31 * result + (requestId == null ? 0 : requestId.hashCode());
        return result;
    }

    public String getComment() {
        return comment;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getName() {
        return name;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmittedTo() {
        return submittedTo;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubmittedTo(String submittedTo) {
        this.submittedTo = submittedTo;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
