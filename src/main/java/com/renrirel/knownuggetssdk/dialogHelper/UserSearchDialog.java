/*
 * Lists users in a dialog with a search row that filters by full name, and returns the tapped user
 * through a UserAdapter.UserListener supplied by the caller. The dialog registers itself as the
 * adapter's listener, forwards onUserItemClicked to the caller's listener after hiding the
 * keyboard, and then dismisses. setUsers and setListener should be called before onViewCreated,
 * which builds the adapter over the users list. Each edit of the field runs filter, which either
 * swaps the adapter's users or shows the no-match message. The close button reports a cleared
 * selection to the caller's listener.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.feed.UserAdapter;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's callback so row taps reach this dialog first.
 */
public class UserSearchDialog extends DialogFragment implements UserAdapter.UserListener {

    private CardView searchCard;
    private TextView emptyView;
    private EditText searchField;
    private RecyclerView list;
    private CardButton closeButton;
    private ImageView backButton, clearButton;
    /**
     * The caller's listener. It is separate from this dialog, which is what the adapter itself
     * calls.
     */
    private UserAdapter.UserListener listener;
    /**
     * Reference set by setUsers; the adapter is initialised with it and filter scans it.
     */
    private List<User> users = new ArrayList<>();
    private UserAdapter adapter;
    private LinearLayout clearLayout;
    private LinearLayout searchLayout;
    private TextView searchLabel;
    private ImageView searchButton;


    public UserSearchDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(true);
        bindViews(view);
        // Forces the search card, the clear and back icons and the field to be visible, whatever
        // visibility the shared layout gives them.
        searchCard.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        searchField.setVisibility(View.VISIBLE);
        searchLabel.setText(StringResources.search_for_users);

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
        adapter = new UserAdapter();
        // The dialog, not the caller, receives the adapter's callbacks; onUserItemClicked relays
        // them.
        adapter.setListener(this);
        // setData receives the initial users and a context; filter later uses setUsers for
        // subsets.
        adapter.setData(users, getContext());
        list.setAdapter(adapter);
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
                // Refilters on every change, including the clear button's setText("").
                filter(editable.toString());
            }
        });
    }

    private void showSearch() {
        clearLayout.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        showKeyboard(searchField);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Matches against first and last name joined by one space and lower-cased, so a query can span
     * both names. For example, "n s" matches Ann Smith because "ann smith" contains "n s". An
     * empty query keeps everyone.
     */
    private void filter(String charText) {
        List<User> models = new ArrayList<>();
        for (User model : users) {
            String name = model.getFirstName() + " " + model.getLastName();
            if (name.toLowerCase().contains(charText.toLowerCase())) {
                models.add(model);
            }
        }
        // When nobody matches, the adapter keeps its previous users, hidden behind the message.
        if (models.isEmpty()) {
            showEmpty();
        } else {
            showList();
            adapter.setUsers(models);
        }
    }

    private void bindViews(View view) {

        list = view.findViewById(ViewIds.rvItems);
        searchField = view.findViewById(ViewIds.etSearch);
        searchCard = view.findViewById(ViewIds.cvSearch);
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

        // Dismisses, then tells the caller's listener that the selection was cleared.
        closeButton.setOnClickListener(view1 -> {
            dismiss();
            if (listener != null) {
                listener.onClearSelectionClicked();
            }
        });
        // The keyboard is hidden while the field is still attached, then the dialog closes with no
        // callback.
        backButton.setOnClickListener(v -> {
            hideKeyboard(searchField.getWindowToken(), 0);
            dismiss();
        });

        // With a non-empty field, this empties it and lets the watcher refilter to all users. With
        // an empty field, it returns to the label row and hides the keyboard.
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
        emptyView.setText(StringResources.no_matching_users);
    }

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

    public void setListener(UserAdapter.UserListener listener) {
        this.listener = listener;
    }

    /**
     * Call before the view is created so the adapter starts with these users.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public void onUserItemClicked(User user) {
        if (getActivity() != null) {
            Config.dismissKeyboard(getActivity());
        }
        if (listener != null) {
            listener.onUserItemClicked(user);
        }
        dismiss();
    }

    @Override
    public void onClearSelectionClicked() {
        // Nothing to do here
    }

    public void setSearchEnabled(boolean enable) {
    }
}
