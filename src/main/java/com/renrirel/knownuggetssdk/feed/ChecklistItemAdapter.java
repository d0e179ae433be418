/*
 * Supplies list rows for the checklist items held by the base ArrayAdapter. Each row is a single
 * CheckBox labelled with the item's name, and every tick or untick is written straight back to
 * that item object.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.ChecklistItem;

import java.util.List;

/**
 * Rows of checklist items, each a box with the item's name that shows and keeps its checked state.
 */
public class ChecklistItemAdapter extends ArrayAdapter<ChecklistItem> {

    public ChecklistItemAdapter(Context context, int resource, List<ChecklistItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(LayoutIds.row_checklist_item, parent, false);
        final ChecklistItem item = getItem(position);
        CheckBox box = row.findViewById(ViewIds.checklistItemBox);
        // The old listener is detached first because a recycled box still carries its previous
        // item's listener. Without this, setChecked would write the new state into that previous
        // item.
        box.setOnCheckedChangeListener(null);
        box.setText(item.getName());
        box.setChecked(item.isChecked());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The state lives on the model object, so it survives row recycling and is read
                // back from the items.
                item.setChecked(checked);
            }
        });
        return row;
    }
}
