/*
 * Binds UserForm entries into rows for a RecyclerView and narrows them by name. setForms keeps the
 * caller's list for searching and a copy as the shown list. Display, position lookups and getForms
 * all read the shown list, which the Filter replaces on the main thread. Row and icon taps report
 * the form with the holder's current position, and binding the last shown row passes that row's
 * position to the bottom listener.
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
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a forms list: name and date of each form, a tap opens it and the info icon shows its
 * details; the filter keeps the forms whose name holds the typed text.
 */
public class FormsListAdapter extends RecyclerView.Adapter<FormsListAdapter.FormViewHolder> implements Filterable {

    public interface ClickListener {
        void onFormClicked(UserForm form, int position);

        void onInfoClicked(UserForm form, int position);
    }

    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }

    /**
     * forms is searched by the filter. filteredForms is what rows show, and is a separate object
     * after construction, setForms or any filter.
     */
    private List<UserForm> forms = new ArrayList<>();
    private List<UserForm> filteredForms = new ArrayList<>();
    private ClickListener clickListener;
    private OnBottomReachedListener onBottomReachedListener;

    public void setForms(List<UserForm> forms) {
        this.forms = forms;
        // No notify here; rows change when the caller notifies or a filter publishes.
        this.filteredForms = new ArrayList<>(forms);
    }

    public List<UserForm> getForms() {
        // Returns the shown list after the last filter, not the full list given to setForms.
        return filteredForms;
    }

    public UserForm getItem(int position) {
        // Null outside the shown list, for example for NO_POSITION (-1).
        return position >= 0 && position < filteredForms.size() ? filteredForms.get(position) : null;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @NonNull
    @Override
    public FormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FormViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.form_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FormViewHolder holder, int position) {
        final UserForm form = filteredForms.get(position);
        holder.name.setText(form.getName());
        holder.date.setText(DateTimeUtils.formatDateMonthTime(form.getCreatedAt()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time and can be NO_POSITION (-1) for a row being
                // removed; the form is the one captured at this bind.
                if (clickListener != null) clickListener.onFormClicked(form, holder.getAdapterPosition());
            }
        });
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onInfoClicked(form, holder.getAdapterPosition());
            }
        });
        // Fires on every bind of the last shown row: 10 rows call it with 9, and after a filter to
        // 3 rows, with 2.
        if (position == filteredForms.size() - 1 && onBottomReachedListener != null) {
            onBottomReachedListener.onBottomReached(position);
        }
    }

    @Override
    public int getItemCount() {
        return filteredForms.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-cased with the default locale; a null constraint counts as empty text and
                // keeps every form.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<UserForm> kept = new ArrayList<>();
                for (UserForm form : forms) {
                    // Forms with a null name are kept only when no text is typed.
                    if (text.isEmpty() || (form.getName() != null && form.getName().toLowerCase().contains(text))) {
                        kept.add(form);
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
                // A list returned earlier by getForms is no longer the one shown after this swap.
                filteredForms = (List<UserForm>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class FormViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final View info;

        FormViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.tvFormName);
            date = itemView.findViewById(ViewIds.tvFormDate);
            // The form row's icon serves as the info button wired up in onBindViewHolder.
            info = itemView.findViewById(ViewIds.ivFormIcon);
        }
    }
}
