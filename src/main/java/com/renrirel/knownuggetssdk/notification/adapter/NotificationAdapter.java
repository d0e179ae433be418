/*
 * Feeds a list of notifications into BaseRecyclerAdapter, which decides between item rows and a
 * loading row. Item rows use NotificationViewHolder and the loading row uses LoadingViewHolder,
 * and both receive the same listener, so taps and retry requests reach one place. setLoadingState
 * stores the loading flag and message that the loading row shows when it is next bound. getLastKey
 * returns the key of the last real notification.
 */
package com.renrirel.knownuggetssdk.notification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.feed.BaseRecyclerAdapter;
import com.renrirel.knownuggetssdk.feed.loading.LoadingViewHolder;

import java.util.List;

public class NotificationAdapter extends BaseRecyclerAdapter {

    public interface NotificationItemListener {
        void onNotificationItemClicked(NotificationListItem notificationItem, int position);

        void retryPageLoad();
    }

    private List<NotificationListItem> items;
    private NotificationItemListener listener;
    private boolean loading = false;
    private String message;

    public NotificationAdapter() {
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.feed_notificationitem, viewGroup, false);
        return new NotificationViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NotificationListItem notificationItem = items.get(position);
        ((NotificationViewHolder) viewHolder).bind(notificationItem, listener);
    }

    public void setListener(NotificationItemListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the last position in the list. A null message keeps the one stored before.
     */
    public void setLoadingState(boolean loading, String message) {
        this.loading = loading;
        notifyItemChanged(items.size() - 1);
        if (message != null) {
            this.message = message;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.loading_progress_item, viewGroup, false);
        return new LoadingViewHolder(view);
    }

    @Override
    protected void bindLoadingViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ((LoadingViewHolder) viewHolder).bind(loading, message, this, listener);
    }

    public void setItems(List<NotificationListItem> items) {
        this.items = items;
    }

    @Override
    protected Object getPlaceholderItem() {
        return createPlaceholderItem();
    }

    @Override
    protected List<NotificationListItem> getItems() {
        return items;
    }

    /**
     * Returns an empty NotificationListItem, which the base adapter receives through
     * getPlaceholderItem as its placeholder entry.
     */
    protected NotificationListItem createPlaceholderItem() {
        return new NotificationListItem();
    }

    /**
     * With five entries and the loading row added, this reads index 3; without the loading row it
     * reads index 4. The list must not be empty.
     */
    public String getLastKey() {
        // skip the trailing loading item when it is present
        return isLoadingAdded() ? items.get(items.size() - 2).getNotification().getKey() : items.get(items.size() - 1).getNotification().getKey();
    }
}
