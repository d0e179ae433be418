/*
 * Holds one recent-chat entry that points at either a user or a group, along with its id, a type
 * string, a mute flag and a RecentChat object. getName builds the display name from whichever of
 * user or group is set. Because the class is Serializable, any non-null User, Group or RecentChat
 * it holds must also be serializable for Java serialization to succeed.
 */
package com.renrirel.knownuggetssdk.modelClasses.chat;

import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.io.Serializable;

public class RecentChatData implements Serializable {

    /**
     * Starts as an empty string rather than null, so getRecentChatId returns "" until the setter
     * is called.
     */
    private String recentChatId = "";

    private String type = "";
    private boolean isMuted = false;

    private User user;
    private Group group;
    private RecentChat recentChat;

    public RecentChatData() {

    }

    public RecentChatData(User user, Group group) {
        this.user = user;
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The user wins when both are set: user Ann Lee gives "Ann Lee" even with a group present. A
     * group alone gives its name, and neither gives an empty string.
     */
    public String getName() {
        if (user != null) {
            return user.getFirstName() + " " + user.getLastName();
        } else if (group != null) {
            return group.getName();
        } else {
            return "";
        }
    }

    public RecentChat getRecentChat() {
        return recentChat;
    }

    public String getRecentChatId() {
        return recentChatId;
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public void setRecentChat(RecentChat recentChat) {
        this.recentChat = recentChat;
    }

    public void setRecentChatId(String recentChatId) {
        this.recentChatId = recentChatId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
