/*
 * Pairs a Notification with the User who sent it, with equality and hashing over both parts. The
 * no-argument constructor creates an empty Notification and a new User, so neither getter returns
 * null unless a null is set.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class NotificationListItem implements Serializable {

    private Notification notification;
    private User sender;

    public NotificationListItem() {
        notification = new Notification();
        sender = new User();
    }

    public NotificationListItem(Notification notification, User sender) {
        this.notification = notification;
        this.sender = sender;
    }

    /**
     * Two items are equal when their notifications are equal by Notification.equals and their
     * senders by User.equals, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = true;
        if (this == object) {
            return true;
        }
        if (object != null && NotificationListItem.class == object.getClass()) {

        } else {
            return false;
        }

        NotificationListItem that = (NotificationListItem) object;
        if (notification != null ? !notification.equals(that.notification) : that.notification != null)
            return false;
        if (sender != null) {
            sameSame = sender.equals(that.sender);
        } else {
            if (that.sender != null) {
                sameSame = false;
            }
        }

        return sameSame;
    }

    public Notification getNotification() {
        return notification;
    }

    public User getSender() {
        return sender;
    }

    @Override
    public int hashCode() {
        // Combines both parts' hashes with multiplier 31, null parts contributing 0, matching the
        // two fields that equals compares.
        int result = notification != null ? notification.hashCode() : 0;
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        return result;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }
}
