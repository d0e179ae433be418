/*
 * Lists Group entries in a RecyclerView, with an optional checkbox per row. setGroups and clear
 * replace the full list, which the Filter searches to publish a new shown list. Binding, item
 * lookups and taps all read the shown list. The selection is a set of group keys kept apart from
 * both lists: a tap toggles the tapped row's key and rebinds that row, and binding sets each
 * checkbox from the set.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.Group;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of groups by name. When selectable, a tap on a row checks or unchecks it; the selection is
 * kept by group key, so it survives filtering.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> implements Filterable {

    private List<Group> allGroups = new ArrayList<>();
    private List<Group> shownGroups = new ArrayList<>();
    /**
     * Keeps insertion order, so getSelectedGroups lists keys in the order picked; a key unpicked
     * and picked again moves to the end.
     */
    private final Set<String> selectedKeys = new LinkedHashSet<>();
    private boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setGroups(List<Group> groups) {
        // A null list becomes empty, and the shown list is the same object until a filter replaces
        // it. Selected keys are kept, even those of groups no longer listed.
        allGroups = groups == null ? new ArrayList<Group>() : groups;
        shownGroups = allGroups;
        notifyDataSetChanged();
    }

    public void clear() {
        allGroups = new ArrayList<>();
        shownGroups = allGroups;
        // The only call that empties the selection.
        selectedKeys.clear();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // No bounds check: a position outside the shown list throws IndexOutOfBoundsException.
        return shownGroups.get(position);
    }

    /**
     * The keys of the selected groups, in the order they were picked.
     */
    public List<String> getSelectedGroups() {
        // A fresh copy, so changing it leaves the selection as it is.
        return new ArrayList<>(selectedKeys);
    }

    @Override
    public int getItemCount() {
        return shownGroups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        Group group = shownGroups.get(position);
        holder.name.setText(group.getName());
        // When not selectable the box is hidden, but its state is still set from the key set, so
        // earlier picks show once selection is turned on and the rows are rebound.
        holder.select.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.select.setChecked(selectedKeys.contains(group.getKey()));
    }

    /**
     * Keeps the groups whose name holds the text, ignoring case; empty text shows them all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<Group> result = new ArrayList<>();
                // Both sides are lower-cased with the default locale; a group with a null name
                // matches only empty text.
                String query = text == null ? "" : text.toString().toLowerCase();
                for (Group group : allGroups) {
                    if (query.isEmpty() || (group.getName() != null && group.getName().toLowerCase().contains(query))) {
                        result.add(group);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the main thread and redraws all rows; selections carry over because they
                // are stored by key.
                shownGroups = (List<Group>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * An inner class, because the tap reads the adapter's shown list, selection and selectable
     * flag.
     */
    class GroupViewHolder extends BaseViewHolder implements View.OnClickListener {
        final TextView name;
        final CheckBox select;

        GroupViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.tvGroupName);
            select = itemView.findViewById(ViewIds.cbSelect);
            // The box ignores its own taps, so only the row click toggles it and the box stays in
            // step with the key set.
            select.setClickable(false);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps do nothing when not selectable, or on a row no longer in the adapter
            // (NO_POSITION).
            if (!selectable || position == RecyclerView.NO_POSITION) return;
            String key = shownGroups.get(position).getKey();
            // remove returns true when the key was there; otherwise the key is added. Groups
            // sharing a key are checked and unchecked together.
            if (!selectedKeys.remove(key)) selectedKeys.add(key);
            // Rebinds just this row, so its box shows the new state of the set.
            notifyItemChanged(position);
        }
    }
}
