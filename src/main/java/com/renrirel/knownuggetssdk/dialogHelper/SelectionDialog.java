/*
 * Builds the dialog once, when it is created, as a vertical column: an optional search field above
 * a list that shows each item by its toString in a stock one-line row. Set items, listener and
 * search before the dialog is created, because onCreateDialog reads them only then and gives the
 * adapter a copy of the items. Tapping a row reports that row's item to the listener and dismisses
 * the dialog. The neutral button reports a clear request. Neither callback runs when no listener
 * is set.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renrirel.knownuggetssdk.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items to pick one from, shown by their text, with an optional search field that
 * filters them and a button that clears the selection.
 */
public class SelectionDialog extends DialogFragment {

    public interface SelectionListener {
        void onItemSelected(Object item);

        void onClearSelectionClicked();
    }

    /**
     * Held by reference. The dialog copies it when it is built, so changes made after creation are
     * not shown.
     */
    private List<Object> items = new ArrayList<>();
    private SelectionListener listener;
    private boolean searchEnabled;

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The adapter works on its own copy taken here, so filtering replaces the adapter's rows
        // and leaves the items field as it is.
        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
        if (searchEnabled) {
            EditText search = new EditText(requireContext());
            search.setHint(StringResources.search);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke refilters with ArrayAdapter's stock filter. That filter keeps
                    // items whose lowercased text starts with the query, or has a space-separated
                    // word that starts with it. Empty text restores every item.
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            layout.addView(search);
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the filtered list, so the adapter, not the items field,
                // maps it to the tapped item. For example, with "b" typed over [Apple, Banana],
                // position 0 is Banana.
                if (listener != null) listener.onItemSelected(adapter.getItem(position));
                dismiss();
            }
        });
        layout.addView(list);
        // A press on the neutral button also closes the dialog, as AlertDialog buttons do.
        return new AlertDialog.Builder(requireContext()).setView(layout)
                .setNeutralButton(StringResources.clear_selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onClearSelectionClicked();
                    }
                }).create();
    }
}
