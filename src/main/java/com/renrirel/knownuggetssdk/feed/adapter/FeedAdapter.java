/*
 * Displays feed items in a RecyclerView, one card per item, and narrows the shown list with a
 * case-insensitive search on each nugget's name. setItems fills both the full list and the shown
 * list. getFilter builds a subset from the full list, and publishResults swaps that subset into
 * the shown list, which getItemCount, getItem and binding all read. The click listener is handed
 * to each holder when the holder is created, so holders inflated before setOnItemClickListener is
 * called keep the earlier value.
 */
package com.renrirel.knownuggetssdk.feed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter implements Filterable {

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * Unfiltered source that every filter pass searches; items is the subset currently shown.
     */
    private List<FeedListItem> allItems = new ArrayList<>();

    private List<FeedListItem> items = new ArrayList<>();

    /**
     * Returns null when the shown list is null or empty; any other position goes straight to
     * List.get, so an out-of-range index is not guarded here.
     */
    public FeedListItem getItem(int position) {
        if (this.items == null)
            return null;
        if (this.items.isEmpty())
            return null;

        return this.items.get(position);
    }

    public FeedViewHolder createItemViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.incident_list_item, viewGroup, false);
        return new FeedViewHolder(view, itemClickListener);
    }

    public List<FeedListItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindItemViewHolder(FeedViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setItems(List<FeedListItem> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0 || allItems == null) {
                    results.values = allItems;
                    results.count = allItems == null ? 0 : allItems.size();
                } else {
                    ArrayList<FeedListItem> filteredItems = new ArrayList<>();
                    for (FeedListItem item : allItems) {
                        if (item.getNugget().getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                items = (List<FeedListItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FeedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
