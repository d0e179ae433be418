/*
 * Binds Feed entries into nugget-card rows for a RecyclerView, with an optional header row at
 * position 0. setFeeds keeps the full list and a copied shown list, and the Filter rebuilds the
 * shown list from the full one. Each position the RecyclerView reports is shifted by headerCount()
 * to index the shown list. FeedViewHolder binds each card from a FeedListItem built per bind, and
 * the card's clicks are mapped back to the Feed and its list index for the FeedItemListener.
 * Binding the last card asks the bottom listener for more, and on a to-do page the deadline strip
 * is coloured.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.adapter2.FeedListAdapter;
import com.renrirel.knownuggetssdk.feed.adapter2.FeedViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a feed list (the main feed, bookmarks, sent tasks, pinned nuggets): one nugget card
 * each, filtered by a search text. The general feed has the pinned-nuggets strip as its first row.
 * On a to-do page a task's deadline is marked red once passed and yellow within the deadline
 * buffer (hours).
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View types: the pinned-nuggets header and the nugget card.
     */
    private static final int TYPE_PINNED = 1;
    private static final int TYPE_FEED = 2;

    public interface FeedItemListener {
        void onFeedItemClicked(Feed feed, int position);

        void onLongClicked(Feed feed, int position);

        void onMoreButtonClicked(Feed feed, int position);
    }

    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }

    protected final Context context;
    /**
     * feeds is the caller's list that the filter searches. filteredFeeds is always a separate
     * list, so neither filtering nor binding changes feeds.
     */
    protected List<Feed> feeds = new ArrayList<>();
    protected List<Feed> filteredFeeds = new ArrayList<>();
    private FeedItemListener listener;
    private OnBottomReachedListener onBottomReachedListener;
    private boolean todoPage;
    /**
     * In hours; markDeadline turns it into milliseconds.
     */
    private long deadLineBuffer;
    /**
     * Read on every count and position lookup, and its setter does not notify. Changing it after
     * rows are shown moves every card by one row only after the next notify.
     */
    private boolean inflatePinnedNuggetView;

    public FeedAdapter(Context context) {
        this.context = context;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
        // The copy keeps the caller's list apart from what the filter replaces. Unlike the other
        // setters, this one notifies, so rows redraw at once.
        this.filteredFeeds = new ArrayList<>(feeds);
        notifyDataSetChanged();
    }

    /**
     * The rows shown now, after the last filter.
     */
    public List<Feed> getFilteredFeedItems() {
        // The adapter's own shown list, which the next filter or setFeeds swaps for another
        // object.
        return filteredFeeds;
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public void setTodoPage(boolean todoPage) {
        this.todoPage = todoPage;
    }

    public void setDeadLineBuffer(long deadLineBuffer) {
        this.deadLineBuffer = deadLineBuffer;
    }

    public void setInflatePinnedNuggetView(boolean inflatePinnedNuggetView) {
        this.inflatePinnedNuggetView = inflatePinnedNuggetView;
    }

    private int headerCount() {
        return inflatePinnedNuggetView ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With the header on, position 0 is TYPE_PINNED and positions 1 and up are cards; with it
        // off, every position is a card.
        return position < headerCount() ? TYPE_PINNED : TYPE_FEED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PINNED) {
            View pinned = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_pinned_nuggets, parent, false);
            return new BaseViewHolder(pinned);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.feed_list_item_v1, parent, false);
        return new FeedViewHolder(v, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only card holders are bound here; the header holder is left as inflated.
        if (!(holder instanceof FeedViewHolder)) {
            return;
        }
        // Adapter position to shown-list index: with the header on, position 3 binds
        // filteredFeeds.get(2).
        final int index = position - headerCount();
        Feed feed = filteredFeeds.get(index);
        // Built anew on each bind from the feed's current read, bookmark, like and consumed
        // values.
        FeedListItem item = new FeedListItem(feed.getNugget(), feed.getAuthor(), feed.isRead(),
                feed.isBookmarked(), feed.isLiked(), feed.getConsumedAt());
        ((FeedViewHolder) holder).bind(item, new FeedListAdapter.ItemListener() {
            @Override
            public void onItemClicked(FeedListItem item, int adapterPosition) {
                // The position is mapped again at tap time, so a moved row reports its current
                // feed and index. feedAt returns null if the position no longer maps to a card.
                if (listener != null) listener.onFeedItemClicked(feedAt(adapterPosition), adapterPosition - headerCount());
            }

            @Override
            public void onItemLongClicked(FeedListItem item, int adapterPosition) {
                if (listener != null) listener.onLongClicked(feedAt(adapterPosition), adapterPosition - headerCount());
            }

            @Override
            public void onMoreClicked(FeedListItem item, int adapterPosition) {
                if (listener != null) listener.onMoreButtonClicked(feedAt(adapterPosition), adapterPosition - headerCount());
            }
        });
        // Deadline colours are applied only on to-do pages.
        if (todoPage) {
            markDeadline(holder.itemView, feed);
        }
        // Reports the number of cards up to and including the last. For example, with 25 cards and
        // the header on, position 25 is index 24, and 25 is reported.
        if (onBottomReachedListener != null && index == filteredFeeds.size() - 1) {
            onBottomReachedListener.onBottomReached(index + 1);
        }
    }

    private Feed feedAt(int adapterPosition) {
        int index = adapterPosition - headerCount();
        // Null for the header position or any position off the list; NO_POSITION (-1) gives index
        // -1 or -2.
        return index >= 0 && index < filteredFeeds.size() ? filteredFeeds.get(index) : null;
    }

    private void markDeadline(View row, Feed feed) {
        View deadline = row.findViewById(ViewIds.llDeadline);
        // A missing deadline view, no nugget, or a deadline of zero or less leaves the row as it
        // is.
        if (deadline == null || feed.getNugget() == null || feed.getNugget().getDeadline() <= 0L) {
            return;
        }
        // The deadline is subtracted from System.currentTimeMillis(), so both are in epoch
        // milliseconds; a negative result means the deadline has passed.
        long millisLeft = feed.getNugget().getDeadline() - System.currentTimeMillis();
        if (millisLeft < 0) {
            deadline.setBackgroundResource(DrawableResources.cardview_red);
        } else if (millisLeft <= deadLineBuffer * 60 * 60000) {
            deadline.setBackgroundResource(DrawableResources.cardview_deadline_yellow);
        }
    }

    @Override
    public int getItemCount() {
        // Cards plus the header, so an empty shown list with the header on still has one row.
        return filteredFeeds.size() + headerCount();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Feed> result = new ArrayList<>();
                // The query and the searched text are both lower-cased with the default locale, so
                // case is ignored in that locale.
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                // Always scans the full list, so each search starts afresh instead of narrowing
                // the last result. Empty text keeps every feed in its order.
                for (Feed feed : feeds) {
                    if (query.isEmpty() || searchable(feed).contains(query)) {
                        result.add(feed);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread with the list built on the worker thread, then redraws
                // all rows.
                filteredFeeds = (List<Feed>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A feed matches on its nugget's name, notes and tags and its author's names, in lower case.
     */
    private static String searchable(Feed feed) {
        StringBuilder text = new StringBuilder();
        if (feed.getNugget() != null) {
            // Fields are joined by single spaces, so a query "fire drill" can match a name ending
            // in "fire" followed by notes starting with "drill".
            text.append(feed.getNugget().getName()).append(' ').append(feed.getNugget().getNotes());
            if (feed.getNugget().getTags() != null) {
                for (String tag : feed.getNugget().getTags()) text.append(' ').append(tag);
            }
        }
        if (feed.getAuthor() != null) {
            text.append(' ').append(feed.getAuthor().getFirstName()).append(' ').append(feed.getAuthor().getLastName());
        }
        // Built and lower-cased again for each feed on every filter run.
        return text.toString().toLowerCase(Locale.getDefault());
    }
}
