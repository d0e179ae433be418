/*
 * Shows a list of projects in a dialog with an expandable search row, narrows the list as the user
 * types, and reports the chosen project through ProjectListener. Callers pass the projects and the
 * listener through the setters before the dialog's view is created, because onViewCreated binds
 * the views, hands the projects to a new ProjectAdapter and attaches the text watcher, in that
 * order. Each edit of the search field runs filter, which builds the matching subset and then
 * either pushes it to the adapter or swaps the list for the empty message. Tapping a row, the
 * close button or the back button dismisses the dialog; only the first two notify the listener.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.feed.projects.ProjectAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ProjectSearchDialog extends DialogFragment {

    private TextView emptyView;
    private EditText searchField;
    private RecyclerView list;
    private CardButton closeButton;
    private ImageView backButton, clearButton;
    private ProjectListener listener;
    /**
     * Source list that filter searches. setProjects replaces the reference, so later changes to
     * the caller's list are seen here. It starts empty, so a search before setProjects finds
     * nothing rather than failing.
     */
    private List<Project> projects = new ArrayList<>();
    /**
     * Created in setupList. filter relies on it existing, which holds once onViewCreated has run
     * while the fragment is attached to an activity.
     */
    private ProjectAdapter adapter;
    private LinearLayout clearLayout;
    private LinearLayout searchLayout;
    private TextView searchLabel;
    private ImageView searchButton;

    /**
     * The framework re-creates fragments through this no-argument constructor, so the projects and
     * the listener arrive only through the setters, not through arguments.
     */
    public ProjectSearchDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because DialogFragment reads it when it builds the dialog, which
        // happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.dialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A window feature has to be requested before content is added, so this is done right
            // after the dialog is built and before the fragment's view is attached.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Replaces the window's default background with a transparent one, so only the
            // inflated layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside touches dismiss the dialog without calling the listener.
        setCancelable(true);
        // bindViews must come first, because the label text, setupList and setupSearchWatcher all
        // use fields it assigns.
        bindViews(view);
        searchLabel.setText(StringResources.search_for_types);
        setupList();
        setupSearchWatcher();
    }

    /**
     * Swaps the tappable label row for the input row, then focuses the field so the keyboard
     * opened next targets it.
     */
    private void showSearch() {
        clearLayout.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        showKeyboard(searchField);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Case-insensitive substring match on the project name. For example, typing "pla" keeps "Site
     * Plan" because "site plan" contains "pla". An empty query matches every name, since any
     * string contains "", and this restores the full list after clearing.
     */
    private void filter(String charText) {
        List<Project> models = new ArrayList<>();
        for (Project model : projects) {
            if (model.getName().toLowerCase().contains(charText.toLowerCase())) {
                models.add(model);
            }
        }
        // With no match, only visibility changes. The adapter keeps its previous subset, which
        // stays hidden until a later query matches and replaces it.
        if (models.isEmpty()) {
            showEmpty();
        } else {
            showList();
            adapter.updateProjects(models);
        }
    }

    private void bindViews(View view) {
        list = view.findViewById(ViewIds.rvItems);
        searchField = view.findViewById(ViewIds.etSearch);
        CardView searchCard = view.findViewById(ViewIds.cvSearch);
        closeButton = view.findViewById(ViewIds.bClose);
        backButton = view.findViewById(ViewIds.ivBack);
        clearButton = view.findViewById(ViewIds.ivClear);
        emptyView = view.findViewById(ViewIds.tvNoList);
        searchLabel = view.findViewById(ViewIds.tvSearchLabel);
        clearLayout = view.findViewById(ViewIds.llClear);
        searchLayout = view.findViewById(ViewIds.llSearch);

        searchButton = view.findViewById(ViewIds.ivSearch);
        // The icon and the label both open the input row.
        searchButton.setOnClickListener(v -> showSearch());
        searchLabel.setOnClickListener(v -> showSearch());
        // Dismisses before notifying, so the listener runs after the dialog has been asked to
        // close. This button is the path that reports a cleared selection.
        closeButton.setOnClickListener(view1 -> {
            dismiss();
            if (listener != null) {
                listener.onClearSelectionClicked();
            }
        });
        // The keyboard is hidden with the field's window token while the view is still attached,
        // then the dialog closes without any callback.
        backButton.setOnClickListener(v -> {
            hideKeyboard(searchField.getWindowToken(), 0);
            dismiss();
        });
        // Two-step clear. A tap while the field has text empties it, which fires afterTextChanged
        // and refilters to the full list. A tap on an already empty field collapses the input row
        // and hides the keyboard.
        clearButton.setOnClickListener(v -> {
            if (searchField != null) {
                if (searchField.getText().toString().isEmpty()) {
                    resetSearch();
                } else {
                    searchField.setText("");
                }
            }
        });
    }

    private void showList() {
        list.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void resetSearch() {
        clearLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        hideKeyboard(searchField.getWindowToken(), 0);
    }

    private void showEmpty() {
        list.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(StringResources.no_matching_types);
    }

    /**
     * Skipped entirely when the fragment has no activity; in that case no adapter, layout manager
     * or tap handling is installed.
     */
    private void setupList() {
        if (getActivity() != null) {
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Tells the RecyclerView that adapter changes do not alter its own size, so it can
            // skip re-measuring itself when filter swaps data.
            list.setHasFixedSize(true);
            adapter = new ProjectAdapter();
            adapter.setProjects(projects);
            list.setAdapter(adapter);
            // Taps are caught by a touch listener on the RecyclerView, and pos indexes the
            // adapter's current data, which may be the filtered subset.
            list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), list, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onClick(View view, int pos) {
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }
                    if (adapter != null && listener != null && adapter.getItem(pos) != null) {
                        listener.onProjectSelected(adapter.getItem(pos));
                    }
                    // Dismisses whether or not a project was delivered, so a tap with no listener
                    // still closes the dialog.
                    dismiss();
                }
                @Override
                public void onLongClick(View view, int position) {
                    // Nothing to do here
                }
            }));
        }
    }

    private void setupSearchWatcher() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including the programmatic setText("") from the clear
                // button.
                filter(editable.toString());
            }
        });
    }

    /**
     * Does nothing once the fragment is detached from its activity. The flag is passed straight to
     * InputMethodManager.hideSoftInputFromWindow.
     */
    protected void hideKeyboard(IBinder windowToken, int flag) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, flag);
            }
        }
    }

    public void showKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 1);
            }
        }
    }

    public void setListener(ProjectListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {}

    /**
     * Stores the reference that setupList and filter read. Call this before the view is created,
     * because setupList hands the list to the adapter only once.
     */
    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }

    public void setSearchEnabled(boolean enable) {}

    /**
     * onProjectSelected fires after a row tap and carries the tapped project;
     * onClearSelectionClicked fires after the close button.
     */
    public interface ProjectListener {

        void onProjectSelected(Project item);

        void onClearSelectionClicked();
    }
}
