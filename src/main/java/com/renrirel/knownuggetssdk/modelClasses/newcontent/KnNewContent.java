/*
 * Describes one piece of new content as a serializable bean: what kind it is, its title and
 * author, when it was made, the nugget it belongs to and a leave request response text. Its fields
 * are only stored and returned.
 */
package com.renrirel.knownuggetssdk.modelClasses.newcontent;

import java.io.Serializable;

/**
 * New content for the host app: its type (KnowNuggetsSDK.KnContentType), title, author and nugget id.
 */
public class KnNewContent implements Serializable {

    /**
     * Kept as a plain String, so nothing here checks that it names a KnowNuggetsSDK.KnContentType
     * value.
     */
    private String type;
    private String title;
    private String authorName;
    /**
     * A primitive, so content with no time set reads as 0.
     */
    private long createdAt;
    private String nuggetId;
    private String leaveRequestResponse;

    public KnNewContent() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getNuggetId() {
        return nuggetId;
    }

    public void setNuggetId(String nuggetId) {
        this.nuggetId = nuggetId;
    }

    public String getLeaveRequestResponse() {
        return leaveRequestResponse;
    }

    public void setLeaveRequestResponse(String leaveRequestResponse) {
        this.leaveRequestResponse = leaveRequestResponse;
    }
}
