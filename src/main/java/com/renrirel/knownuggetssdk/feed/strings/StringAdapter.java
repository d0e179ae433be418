/*
 * Lists plain strings in one-line rows of the platform's simple_list_item_1 layout, from a list
 * the adapter owns. getItem maps a position back to its string and gives null outside the list.
 */
package com.renrirel.knownuggetssdk.feed.strings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the search dialog: one line of text per item.
 */
public class StringAdapter extends RecyclerView.Adapter<StringAdapter.ViewHolder> {

    private final List<String> items = new ArrayList<>();

    /**
     * Copies the given strings into the adapter's own list, replacing all earlier ones, then
     * redraws every row; later edits to the caller's list don't show. The argument must not be
     * null.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Just setItems under another name.
     */
    public void updateItems(List<String> items) {
        setItems(items);
    }

    /**
     * The item at the given position, or null outside the list.
     */
    public String getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // text1 is the one TextView of simple_list_item_1.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
