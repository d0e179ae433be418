package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A group name with its selection state in a share list.
 */
public class groupObject implements Serializable {

    private String groupName;
    private boolean selected;

    public groupObject() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
