/*
 * Shows a filterable list of the user's checklists and reports the selected one to the hosting
 * Activity. The XML constructor inflates the layout, shows a progress indicator and, if the user
 * is signed in, loads checklists asynchronously. The completion callback sorts them, installs the
 * adapter, the item-click handler and the filter-bar watcher. The host context must implement
 * OnChecklistsInteractionListener, and selections go straight to it.
 */
package com.renrirel.knownuggetssdk.views.checklist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.analytics.checklists.ChecklistLoader;
import com.renrirel.knownuggetssdk.feed.ChecklistsAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChecklistsView extends LinearLayout {
    private ListView listView;
    private EditText filterBar;
    private OnChecklistsInteractionListener listener;
    private RelativeLayout progressBar;

    /**
     * This constructor neither inflates the layout nor finds any views, so every field stays null
     * and scrollToFirst would throw.
     */
    public ChecklistsView(Context context) {
        super(context);
    }

    public ChecklistsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_checklists, this, true);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        listView = findViewById(ViewIds.checklistView);
        filterBar = findViewById(ViewIds.filterBar);

        // The check runs before any loading, so a host that does not implement the interface fails
        // at construction with a RuntimeException.
        if (!(getContext() instanceof OnChecklistsInteractionListener))
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");

        listener = (OnChecklistsInteractionListener) getContext();

        // When not authenticated nothing is loaded, and the progress bar stays visible with an
        // empty list.
        if (Helper.isAuthenticated(getContext())) {
            ChecklistLoader.fetchChecklists(getContext()).continueWith(new Continuation<List<Checklist>, Object>() {
                @Override
                public Object then(Task<List<Checklist>> task) {
                    // The progress bar is hidden as soon as the load task completes, before its
                    // result is used.
                    progressBar.setVisibility(View.GONE);
                    List<Checklist> checklists = task.getResult();

                    // Sorts by the string "type: name", case-sensitively; for example "A: Zeta"
                    // comes before "B: Alpha" because the type is compared first.
                    Collections.sort(checklists, new Comparator<Checklist>() {
                        @Override
                        public int compare(Checklist checklist, Checklist compareChecklist) {
                            return String.valueOf(checklist.getType() + ": " + checklist.getName())
                                    .compareTo(String.valueOf(compareChecklist.getType() + ": " + compareChecklist.getName()));
                        }
                    });

                    final ChecklistsAdapter adapter = new ChecklistsAdapter(getContext(), ViewIds.checklistView, checklists);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The item is taken from the list's adapter at the clicked position
                            // rather than from the sorted list, so it follows whatever rows the
                            // adapter currently shows.
                            Checklist checklist = (Checklist) listView.getItemAtPosition(i);
                            listener.checklistSelected(checklist);
                        }
                    });
                    // The watcher is added only after loading, so text typed earlier is not
                    // applied until the next edit.
                    filterBar.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each change passes the whole current text to the adapter's filter,
                            // which replaces the previous filter.
                            adapter.getFilter().filter(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    return null;
                }
            });
        }
    }

    public void scrollToFirst() {
        // Resets the list view's own scroll offset to the origin.
        listView.scrollTo(0, 0);

    }

    /**
     * Must be implemented by the hosting context; it receives the checklist the user tapped.
     */
    public interface OnChecklistsInteractionListener {
        void checklistSelected(Checklist checklist);
    }
}
