/*
 * Pairs a Comment with a User so a list row needs only one object. The no-argument constructor
 * leaves both null until the setters fill them, and the two-argument constructor sets both at
 * once.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A comment with the user who wrote it.
 */
public class CommentListItem implements Serializable {

    private Comment comment;
    private User user;

    public CommentListItem() {
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Sets both fields together, so neither is left null unless null is passed in.
     */
    public CommentListItem(Comment comment, User user) {
        this.comment = comment;
        this.user = user;
    }
}
