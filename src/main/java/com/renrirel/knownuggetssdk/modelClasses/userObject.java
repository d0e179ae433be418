/*
 * Wraps a User with a boolean selection flag, as a serializable bean whose accessors only store
 * and return.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A user with its selection state in a share list.
 */
public class userObject implements Serializable {

    private User user;
    /**
     * False until set, so a new entry starts unselected.
     */
    private boolean selected;

    public userObject() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
