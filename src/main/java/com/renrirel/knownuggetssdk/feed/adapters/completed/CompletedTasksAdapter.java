/*
 * Shows NuggetData rows in a RecyclerView and filters them by text through the Filterable
 * contract. setItems makes one list both the full set and the shown set. The filter builds a new
 * shown list from the full set and swaps it in, leaving the full set untouched so that an empty
 * query restores it. A click on a row's more button reaches the listener found at attach time,
 * with the row's item and current position.
 */
package com.renrirel.knownuggetssdk.feed.adapters.completed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the completed task lists: the list's name, its author, when it was completed, a mute mark
 * and a more button. The more button goes to the NuggetActionListener that holds the list (the
 * first such view above the RecyclerView). The filter matches the list's or its author's name.
 */
public class CompletedTasksAdapter extends RecyclerView.Adapter<CompletedTasksAdapter.ViewHolder> implements Filterable {

    public interface NuggetActionListener {
        void onMoreClicked(NuggetData nuggetData, int position);
    }

    /**
     * allItems is the unfiltered source every query scans; items is what the rows show and what
     * getItem and clicks read.
     */
    private List<NuggetData> allItems = new ArrayList<>();
    private List<NuggetData> items = new ArrayList<>();
    private NuggetActionListener actionListener;

    /**
     * Both fields get the same reference, so this drops any earlier filter; a later filter call
     * replaces items only.
     */
    public void setItems(List<NuggetData> items) {
        this.items = items;
        this.allItems = items;
    }

    public NuggetData getItem(int position) {
        // A null list or an out-of-range position gives null, such as the -1 a click can see for a
        // row being removed.
        if (items == null || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Walks up from the RecyclerView and keeps the first ancestor that implements the
        // listener; if none is found, the field stays as it was.
        for (ViewParent parent = recyclerView.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof NuggetActionListener) {
                actionListener = (NuggetActionListener) parent;
                break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.completed_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query shows the full set again.
                if (constraint == null || constraint.length() == 0) {
                    results.values = allItems;
                } else {
                    List<NuggetData> filtered = new ArrayList<>();
                    // Matching is a lower-cased substring test on the list's name or its author's
                    // name. For example, query "Ann" keeps an item by author "Joanna", since
                    // "joanna" contains "ann"; a null name or author just doesn't match.
                    String query = constraint.toString().toLowerCase();
                    for (NuggetData item : allItems) {
                        String name = item.getNugget().getName();
                        String author = item.getNugget().getAuthorName();
                        if ((name != null && name.toLowerCase().contains(query))
                                || (author != null && author.toLowerCase().contains(query))) {
                            filtered.add(item);
                        }
                    }
                    results.values = filtered;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering, replacing the shown list and
                // redrawing all rows.
                items = (List<NuggetData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView authorView;
        private final TextView timeView;
        private final ImageView muteView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.nuggetTitle);
            authorView = itemView.findViewById(ViewIds.authorName);
            timeView = itemView.findViewById(ViewIds.timestamp);
            muteView = itemView.findViewById(ViewIds.ivMute);
            itemView.findViewById(ViewIds.ivMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind, so rows that moved since
                    // binding still report the right item.
                    int position = getAdapterPosition();
                    if (actionListener != null && getItem(position) != null) {
                        actionListener.onMoreClicked(getItem(position), position);
                    }
                }
            });
        }

        void bind(NuggetData item) {
            titleView.setText(item.getNugget().getName());
            authorView.setText(item.getNugget().getAuthorName());
            // A zero or negative refresh time shows an empty string, which also clears text left
            // in a recycled row.
            timeView.setText(item.getRefreshedAt() > 0 ? DateTimeUtils.formatShortDateTime(item.getRefreshedAt()) : "");
            muteView.setVisibility(item.getNugget().isMuted() ? View.VISIBLE : View.GONE);
        }
    }
}
