/*
 * Carries a nugget id, author id, node path, shift day and id, and a response id. Only the nugget
 * id and the author id decide equality and hashing.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class NuggetPayload {

    /**
     * All string fields start empty and responseId starts at 0, until the two-argument constructor
     * or the setters change them.
     */
    private String nuggetId = "", authorId = "";
    private String nodePath = "";
    private String shiftDay = "";
    private String shiftId = "";
    private long  responseId = 0l;

    public NuggetPayload() {
    }

    /**
     * Sets only the two identity fields; nodePath, the shift fields and responseId keep their
     * defaults.
     */
    public NuggetPayload(String nuggetId, String authorId) {
        this.nuggetId = nuggetId;
        this.authorId = authorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NuggetPayload.class != o.getClass()) return false;

        NuggetPayload that = (NuggetPayload) o;

        if (nuggetId != null ? !nuggetId.equals(that.nuggetId) : that.nuggetId != null) return false;
        return authorId != null ? authorId.equals(that.authorId) : that.authorId == null;

    }

    @Override
    public int hashCode() {
        // Hashes nuggetId and authorId with multiplier 31, the same two fields equals compares, so
        // equal payloads always share a hash.
        int result = nuggetId != null ? nuggetId.hashCode() : 0;
        result = 31 * result + (authorId != null ? authorId.hashCode() : 0);
        return result;
    }

    public String getNuggetId() {
        return nuggetId;
    }

    public void setNuggetId(String nuggetId) {
        this.nuggetId = nuggetId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public String getShiftDay() {
        return shiftDay;
    }

    public void setShiftDay(String shiftDay) {
        this.shiftDay = shiftDay;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public long getResponseId() {
        return responseId;
    }

    public void setResponseId(long responseId) {
        this.responseId = responseId;
    }
}
