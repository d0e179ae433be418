/*
 * Lists checklists as "type: name" labels and filters them against a full copy made at
 * construction. The base ArrayAdapter holds a second copy, which publishResults clears and
 * refills, so the shown rows change while allChecklists keeps every checklist. Neither copy is the
 * caller's list.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of checklists as "type: name". The filter keeps those whose "type: name" holds the text,
 * ignoring case.
 */
public class ChecklistsAdapter extends ArrayAdapter<Checklist> {

    /**
     * Fixed at construction, so later changes to the caller's list or to the shown rows don't
     * reach it.
     */
    private final List<Checklist> allChecklists;

    public ChecklistsAdapter(Context context, int resource, List<Checklist> checklists) {
        super(context, resource, new ArrayList<>(checklists));
        allChecklists = new ArrayList<>(checklists);
    }

    static String label(Checklist checklist) {
        // Plain concatenation. For example, type "Safety" and name "Fire drill" give "Safety: Fire
        // drill", and a null part appears as "null".
        return checklist.getType() + ": " + checklist.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(LayoutIds.row_checklist, parent, false);
        ((TextView) row.findViewById(ViewIds.checklistLabel)).setText(label(getItem(position)));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // A null text becomes empty, and every label contains the empty string, so all
                // checklists come back.
                String query = text == null ? "" : text.toString().toLowerCase();
                List<Checklist> result = new ArrayList<>();
                for (Checklist checklist : allChecklists) {
                    if (label(checklist).toLowerCase().contains(query)) result.add(checklist);
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Replaces the shown rows with the matches, kept in allChecklists order.
                clear();
                addAll((List<Checklist>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
