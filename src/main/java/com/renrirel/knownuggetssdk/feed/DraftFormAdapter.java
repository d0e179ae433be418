/*
 * Shows DraftForm entries in a RecyclerView and narrows them by typed text. setDraftForms and
 * setReceivedDraftForms hold the given list as both the full and the shown list, and choose which
 * name each row shows. The Filter reads the full list and publishes a new shown list. getItem,
 * binding and the count all read the shown list. Taps go to the ClickListener, and binding the
 * last shown row calls the BottomReachedListener with that row's position.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.views.forms.draft.DraftForm;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a form's saved entries (drafts and responses): the time each was saved, under the
 * name of the form or, for responses received from others, of the user who sent it. A tap edits
 * the entry; the filter keeps the entries whose shown name holds the typed text (with none, the
 * list as handed in, which its owner may change in place).
 */
public class DraftFormAdapter extends RecyclerView.Adapter<DraftFormAdapter.DraftViewHolder> implements Filterable {

    public interface ClickListener {
        void onEditFormClicked(DraftForm draftForm);
    }

    public interface BottomReachedListener {
        void onBottomReached(int position);
    }

    /**
     * The full list that the filter searches, and the same object as shownForms until a search
     * with non-empty text replaces the shown list.
     */
    private List<DraftForm> draftForms = new ArrayList<>();
    private List<DraftForm> shownForms = new ArrayList<>();
    /**
     * Picks the name that is both shown and matched: the entry's getName() when true, its
     * getFormName() when false.
     */
    private boolean received;
    private ClickListener clickListener;
    private BottomReachedListener bottomReachedListener;

    /**
     * Neither setter notifies, so rows change only once the caller calls a notify method.
     */
    public void setDraftForms(List<DraftForm> draftForms) {
        this.draftForms = draftForms;
        this.shownForms = draftForms;
        this.received = false;
    }

    public void setReceivedDraftForms(List<DraftForm> draftForms) {
        this.draftForms = draftForms;
        this.shownForms = draftForms;
        this.received = true;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBottomReachedListener(BottomReachedListener bottomReachedListener) {
        this.bottomReachedListener = bottomReachedListener;
    }

    /**
     * Returns null for a position outside the shown list, such as RecyclerView.NO_POSITION (-1),
     * instead of throwing.
     */
    public DraftForm getItem(int position) {
        return position >= 0 && position < shownForms.size() ? shownForms.get(position) : null;
    }

    @NonNull
    @Override
    public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DraftViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.form_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DraftViewHolder holder, int position) {
        final DraftForm draftForm = shownForms.get(position);
        holder.name.setText(shownName(draftForm));
        // The timestamp is held as a decimal string, and Long.parseLong throws
        // NumberFormatException on null or non-numeric text.
        holder.date.setText(DateTimeUtils.formatDateMonthTime(Long.parseLong(draftForm.getTimeStamp())));
        // The listener is looked up at tap time, so one set after binding still gets the tap; the
        // entry passed is the one captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onEditFormClicked(draftForm);
            }
        });
        // Fires each time the last shown row is bound, for example position 19 of 20 rows. After a
        // filter leaves 3 rows, it fires at position 2.
        if (position == shownForms.size() - 1 && bottomReachedListener != null) {
            bottomReachedListener.onBottomReached(position);
        }
    }

    @Override
    public int getItemCount() {
        return shownForms.size();
    }

    private String shownName(DraftForm draftForm) {
        return received ? draftForm.getName() : draftForm.getFormName();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lower-cased with the default locale, so a typed "aud" matches
                // "Audit".
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                // With empty text the result is the full list object itself, so the owner's later
                // in-place changes show in the rows once notified.
                List<DraftForm> kept = draftForms;
                if (!text.isEmpty()) {
                    kept = new ArrayList<>();
                    for (DraftForm draftForm : draftForms) {
                        String name = shownName(draftForm);
                        // Entries whose shown name is null are dropped from any search with text.
                        if (name != null && name.toLowerCase().contains(text)) {
                            kept.add(draftForm);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering ran on a worker thread, then
                // redraws every row.
                shownForms = (List<DraftForm>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class DraftViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;

        DraftViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.tvFormName);
            date = itemView.findViewById(ViewIds.tvFormDate);
            // The shared form row layout has an icon that these rows hide.
            itemView.findViewById(ViewIds.ivFormIcon).setVisibility(View.GONE);
        }
    }
}
