/*
 * Displays a single checklist: the XML constructor inflates the layout, and initialize then fills
 * in the name and a list of the checklist's items.
 */
package com.renrirel.knownuggetssdk.views.checklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;
import com.renrirel.knownuggetssdk.feed.ChecklistItemAdapter;

public class ChecklistView extends LinearLayout {

    public ChecklistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the checklist layout into this view, so the name and list views only exist
        // after this constructor.
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_checklist, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Must be called after construction and can be called again to rebind; each call builds a new
     * adapter from checklist.getChecklistItems().
     */
    public void initialize(Checklist checklist) {
        //initialise checklist name
        TextView checklistName = findViewById(ViewIds.checklistName);
        checklistName.setText(checklist.getName());
        //initialise checklist items list
        ListView listView = findViewById(ViewIds.checklistItemView);
        // ViewIds.checklistItemView is passed as the adapter's second constructor argument.
        ChecklistItemAdapter adapter = new
                ChecklistItemAdapter(getContext(), ViewIds.checklistItemView, checklist.getChecklistItems());
        listView.setAdapter(adapter);
    }
}
