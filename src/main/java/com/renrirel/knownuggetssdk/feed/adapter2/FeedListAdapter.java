/*
 * Holds a full list of feed items and a displayed subset for a RecyclerView, and narrows that
 * subset with a text filter. setItems points both lists at the same list. The Filter builds a
 * search string for each item from the nugget name, notes, author names and tags, and matches the
 * query ignoring case. It then swaps in the displayed list and redraws. Each row is a
 * FeedViewHolder, which gets the hideMore flag when it is created and the item listener each time
 * it is bound.
 */
package com.renrirel.knownuggetssdk.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 *  Shows feed items and filters them by nugget name, notes, author and tags
 */

public class FeedListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * The unfiltered source for every search; filtering reads it but never changes it.
     */
    private List<FeedListItem> allItems = new ArrayList<>();
    /**
     * What the RecyclerView shows and what positions refer to; it is either allItems itself or a
     * new list built by the filter.
     */
    private List<FeedListItem> displayedItems = new ArrayList<>();

    private ItemListener itemListener;
    private boolean hideMore;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public List<FeedListItem> getItems() {
        return displayedItems;
    }

    /**
     * Builds the tag part of the search text with a space before each tag, so [fire, exit] gives "
     * fire exit"; null or empty gives an empty string, which adds nothing.
     */
    private String joinTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(" ").append(tag);
        }
        return sb.toString();
    }

    /**
     * Both fields keep the passed list reference, so later changes to that list show in both, and
     * no observer is notified here.
     */
    public void setItems(List<FeedListItem> items) {
        this.allItems = items;
        this.displayedItems = items;
    }

    public FeedListItem getItem(int position) {
        if (displayedItems == null) return null;
        if (displayedItems.isEmpty()) return null;
        return displayedItems.get(position);
    }


    /**
     * Read only when a holder is created, so holders that already exist keep their earlier
     * more-button visibility.
     */
    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs off the main thread. A null or empty query returns allItems unchanged.
            // Otherwise an item matches when its lowercased search text contains the lowercased
            // query: name Safety, notes Check, author Ann Lee and tags [fire] give "safety check
            // ann lee fire", which matches "ann l".
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<FeedListItem> filteredList = new ArrayList<>();
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = allItems;
                    results.count = allItems.size();
                    return results;
                }
                for (FeedListItem item : allItems) {
                    String searchable = item.getNugget().getName() + " " + item.getNugget().getNotes() + " " + item.getAuthor().getFirstName() + " "
                            + item.getAuthor().getLastName() + (joinTags(item.getNugget().getTags()).isEmpty() ? "" : joinTags(item.getNugget().getTags()));
                    searchable = searchable.toLowerCase(Locale.getDefault());
                    charSequence = charSequence.toString().toLowerCase();
                    if (searchable.contains(charSequence)) filteredList.add(item);
                }
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            // Runs on the main thread and replaces displayedItems with the filter's list before
            // redrawing the whole list.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                int size = results.count;
                displayedItems = (List<FeedListItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(LayoutIds.feed_list_item_v1, viewGroup, false);
        return new FeedViewHolder(v, hideMore);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        FeedViewHolder holder = (FeedViewHolder) viewHolder;
        bindViewHolder(holder, i);
    }

    @Override
    public int getItemCount() {
        return displayedItems == null ? 0 : displayedItems.size();
    }

    /**
     * Same inflation as onCreateViewHolder, but returns the concrete FeedViewHolder type.
     */
    public FeedViewHolder createFeedViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(LayoutIds.feed_list_item_v1, viewGroup, false);
        return new FeedViewHolder(v, hideMore);
    }

    /**
     * Positions index displayedItems, so they follow the current filter; a null entry is skipped
     * and the holder keeps what it showed before.
     */
    public void bindViewHolder(@NonNull final FeedViewHolder viewHolder, int i) {
        FeedListItem item = displayedItems.get(i);
        if (item != null) {
            viewHolder.bind(item, itemListener);
        }
    }

    /**
     * Callbacks fired by FeedViewHolder; the position comes from getAdapterPosition and can be
     * RecyclerView.NO_POSITION while the layout is updating.
     */
    public interface ItemListener {
        void onItemClicked(FeedListItem item, int position);

        void onItemLongClicked(FeedListItem item, int position);

        void onMoreClicked(FeedListItem item, int position);
    }
}
