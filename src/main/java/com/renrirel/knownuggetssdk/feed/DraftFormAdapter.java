package com.renrirel.knownuggetssdk.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * the entry.
 */
public class DraftFormAdapter extends RecyclerView.Adapter<DraftFormAdapter.DraftViewHolder> {

    public interface ClickListener {
        void onEditFormClicked(DraftForm draftForm);
    }

    public interface BottomReachedListener {
        void onBottomReached(int position);
    }

    private List<DraftForm> draftForms = new ArrayList<>();
    private boolean received;
    private ClickListener clickListener;
    private BottomReachedListener bottomReachedListener;

    public void setDraftForms(List<DraftForm> draftForms) {
        this.draftForms = draftForms;
        this.received = false;
    }

    public void setReceivedDraftForms(List<DraftForm> draftForms) {
        this.draftForms = draftForms;
        this.received = true;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBottomReachedListener(BottomReachedListener bottomReachedListener) {
        this.bottomReachedListener = bottomReachedListener;
    }

    public DraftForm getItem(int position) {
        return position >= 0 && position < draftForms.size() ? draftForms.get(position) : null;
    }

    @NonNull
    @Override
    public DraftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DraftViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.form_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DraftViewHolder holder, int position) {
        final DraftForm draftForm = draftForms.get(position);
        holder.name.setText(received ? draftForm.getName() : draftForm.getFormName());
        holder.date.setText(DateTimeUtils.formatDateMonthTime(Long.parseLong(draftForm.getTimeStamp())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onEditFormClicked(draftForm);
            }
        });
        if (position == draftForms.size() - 1 && bottomReachedListener != null) {
            bottomReachedListener.onBottomReached(position);
        }
    }

    @Override
    public int getItemCount() {
        return draftForms.size();
    }

    static class DraftViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;

        DraftViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.tvFormName);
            date = itemView.findViewById(ViewIds.tvFormDate);
            itemView.findViewById(ViewIds.ivFormIcon).setVisibility(View.GONE);
        }
    }
}
