package com.zensadex.beaconstac.interfaces;

import android.app.Notification;

/**
 * This interface provides a way to pass a {@link Notification.Builder} instance
 * for advanced customization.
 */
public interface NotificationCustomizer {

    /**
     * Implement this method to modify notification properties
     *
     * @param builder {@link Notification.Builder} instance to customize
     */
    void customize(Notification.Builder builder);
}
