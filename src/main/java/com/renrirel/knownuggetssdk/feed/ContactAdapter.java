/*
 * Shows a filterable RecyclerView list of RecentChatData entries. allItems holds the full list
 * given to setItems, by reference, and shownItems holds the rows on screen. setItems points both
 * fields at the same list, and the filter builds a new list for shownItems from allItems. The
 * showRecent and chatMode setters only change what onBindViewHolder shows and trigger no redraw.
 * setData sets showRecent and then refreshes through setItems.
 */
package com.renrirel.knownuggetssdk.feed;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of chat contacts, users and groups alike, by name. With showRecent a row also shows the
 * time of the chat's last message, its name in bold while that message is unseen, and the mute
 * mark; in chat mode a user row shows the user's designation.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> implements Filterable {

    /**
     * The source for filtering. Only setItems replaces it.
     */
    private List<RecentChatData> allItems = new ArrayList<>();
    /**
     * What getItemCount and binding read: either allItems itself or the filter's latest result.
     */
    private List<RecentChatData> shownItems = new ArrayList<>();
    private boolean showRecent;
    private boolean chatMode;

    public void setShowRecent(boolean showRecent) {
        this.showRecent = showRecent;
    }

    public void setChatMode(boolean chatMode) {
        this.chatMode = chatMode;
    }

    public void setItems(List<RecentChatData> items) {
        // Null becomes an empty list, so counting and filtering need no null checks. Setting items
        // also drops any filter in force until the filter runs again.
        allItems = items == null ? new ArrayList<RecentChatData>() : items;
        shownItems = allItems;
        notifyDataSetChanged();
    }

    public void setData(boolean showRecent, List<RecentChatData> items) {
        // The flag is set before setItems notifies, so the redraw already uses the new value.
        setShowRecent(showRecent);
        setItems(items);
    }

    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, for example -1, which RecyclerView
        // reports as NO_POSITION.
        return position >= 0 && position < shownItems.size() ? shownItems.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        RecentChatData item = shownItems.get(position);
        holder.name.setText(item.getName());
        User user = item.getUser();
        String designation = user == null ? null : user.getDesignation();
        // The designation shows only in chat mode and when the entry's user has a non-empty one.
        // Otherwise it is hidden and blanked, which a recycled row needs.
        boolean showDesignation = chatMode && designation != null && !designation.isEmpty();
        holder.designation.setVisibility(showDesignation ? View.VISIBLE : View.GONE);
        holder.designation.setText(showDesignation ? designation : "");
        // The time needs both showRecent and a recent chat. Without either, it is hidden and set
        // to empty text.
        boolean recent = showRecent && item.getRecentChat() != null;
        holder.time.setVisibility(recent ? View.VISIBLE : View.GONE);
        holder.time.setText(recent ? DateTimeUtils.formatDateMonthTime(item.getRecentChat().getCreatedAt()) : "");
        // A status of "unseen", in any letter case, makes the name bold. Every other case sets it
        // back to normal, so a reused row never keeps a bold name.
        boolean unseen = recent && "unseen".equalsIgnoreCase(item.getRecentChat().getStatus());
        holder.name.setTypeface(null, unseen ? Typeface.BOLD : Typeface.NORMAL);
        // The mute mark needs only showRecent and the muted flag, not a recent chat.
        holder.mute.setVisibility(showRecent && item.isMuted() ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the rows whose name holds the text, ignoring case; empty text shows them all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<RecentChatData> result = new ArrayList<>();
                // A null text becomes empty, which the check below treats as keep everything.
                String query = text == null ? "" : text.toString().toLowerCase();
                for (RecentChatData item : allItems) {
                    // Case-insensitive substring match on the name. For example, the query "an"
                    // keeps "Anna" and "Dan".
                    if (query.isEmpty() || item.getName().toLowerCase().contains(query)) result.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // The shown list becomes the filter's own new list. allItems is untouched, so
                // clearing the text restores every row.
                shownItems = (List<RecentChatData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ContactViewHolder extends BaseViewHolder {
        final TextView name;
        final TextView designation;
        final TextView time;
        final ImageView mute;

        ContactViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.tvName);
            designation = itemView.findViewById(ViewIds.tvDepartmentName);
            time = itemView.findViewById(ViewIds.tvTime);
            mute = itemView.findViewById(ViewIds.ivMute);
        }
    }
}
