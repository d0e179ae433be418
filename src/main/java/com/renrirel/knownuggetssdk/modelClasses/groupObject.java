package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A group with its selection state in a share list.
 */
public class groupObject implements Serializable {

    private Group groupName;
    private boolean selected;

    public groupObject() {
    }

    public Group getGroupName() {
        return groupName;
    }

    public void setGroupName(Group groupName) {
        this.groupName = groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
