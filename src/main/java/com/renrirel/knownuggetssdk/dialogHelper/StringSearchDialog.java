/*
 * Presents a list of strings in a dialog, narrows it as the user types, and returns the chosen
 * string through StringListener. setItems and setListener are expected before the view exists,
 * since onViewCreated binds the views, builds a StringAdapter over the items and then attaches the
 * search watcher. Every edit of the field calls filter, which either hands the matching strings to
 * the adapter or hides the list behind the no-match message. A row tap or the close button
 * dismisses the dialog and notifies the listener; the back button dismisses it without a callback.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renrirel.knownuggetssdk.feed.strings.StringAdapter;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class StringSearchDialog extends DialogFragment {

    private TextView emptyView;
    private EditText searchField;
    private RecyclerView list;
    private CardButton closeButton;
    private ImageView backButton, clearButton;
    private StringListener listener;
    /**
     * Full list that filter scans; setItems swaps in the caller's list reference. Because it
     * starts empty, a search before setItems just shows the no-match message.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Built in setupList; filter depends on it being present.
     */
    private StringAdapter adapter;
    private LinearLayout clearLayout;
    private LinearLayout searchLayout;
    private TextView searchLabel;
    private ImageView searchButton;


    public StringSearchDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment reads the style when it creates the dialog, so it is set here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(true);
        // Order matters: setupList and setupSearchWatcher read views that bindViews looks up.
        bindViews(view);
        searchLabel.setText(StringResources.search_for_types);
        setupList();
        setupSearchWatcher();
    }

    /**
     * Shows the input row in place of the label row and raises the keyboard on the search field.
     */
    private void showSearch() {
        clearLayout.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        showKeyboard(searchField);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps strings whose lower-cased text contains the lower-cased query. For example, "ma" keeps
     * "Manual" and "Format" and drops "Other". An empty query keeps every string.
     */
    private void filter(String charText) {
        List<String> models = new ArrayList<>();
        for (String model : items) {
            if (model.toLowerCase().contains(charText.toLowerCase())) {
                models.add(model);
            }
        }
        // When nothing matches, the adapter is left untouched and simply hidden, so its last
        // subset reappears only after a later match replaces it.
        if (models.isEmpty()) {
            showEmpty();
        } else {
            showList();
            adapter.updateItems(models);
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
        searchButton.setOnClickListener(v -> showSearch());
        searchLabel.setOnClickListener(v -> showSearch());
        // The listener hears about the clear only after dismiss has been requested.
        closeButton.setOnClickListener(view1 -> {
            dismiss();
            if (listener != null) {
                listener.onClearSelectionClicked();
            }
        });
        // Hides the keyboard first, while the field still has a window token, then closes without
        // notifying.
        backButton.setOnClickListener(v -> {
            hideKeyboard(searchField.getWindowToken(), 0);
            dismiss();
        });
        // A first tap empties a non-empty field, which refilters to everything through the
        // watcher. A tap on an empty field returns to the label row and hides the keyboard.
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
     * When no activity is attached, nothing is set up and adapter stays null.
     */
    private void setupList() {
        if (getActivity() != null) {
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            list.setHasFixedSize(true);
            adapter = new StringAdapter();
            adapter.setItems(items);
            list.setAdapter(adapter);
            // pos is a position in the adapter's current data, so after filtering it refers to the
            // filtered list.
            list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), list, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onClick(View view, int pos) {
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }
                    // A null item or a missing listener skips the callback, but the dialog still
                    // closes below.
                    if (adapter != null && listener != null && adapter.getItem(pos) != null) {
                        listener.onItemSelected(adapter.getItem(pos));
                    }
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
                // Called for typed edits and for the programmatic clear alike.
                filter(editable.toString());
            }
        });
    }

    /**
     * The flag goes unchanged to InputMethodManager; this is a no-op when the fragment is
     * detached.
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

    public void setListener(StringListener listener) {
        this.listener = listener;
    }

    /**
     * Stored by reference, read once by setupList and by every filter call. Call it before the
     * view is created so the initial list shows.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setSearchEnabled(boolean enable) {}

    /**
     * onItemSelected carries the tapped string; onClearSelectionClicked follows the close button.
     */
    public interface StringListener {

        void onItemSelected(String item);

        void onClearSelectionClicked();
    }
}
