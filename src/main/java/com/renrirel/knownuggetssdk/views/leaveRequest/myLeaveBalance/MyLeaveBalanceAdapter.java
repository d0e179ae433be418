/*
 * Binds a list of raw maps, one per leave type, to rows of four text views. The list is swapped
 * whole through setLeaveBalanceList, and each bind reads four keys by name and turns their values
 * into text, so missing keys show as blank fields rather than failing.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.myLeaveBalance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one row a leave type of MyLeaveBalanceView: the entry's "name" and its "entitlement",
 * "consumed" and "remaining" values as stored.
 */
public class MyLeaveBalanceAdapter extends RecyclerView.Adapter<MyLeaveBalanceAdapter.BalanceViewHolder> {

    /**
     * Starts empty, so the adapter reports no rows until a list is set.
     */
    private ArrayList<HashMap<?, ?>> leaveBalanceList = new ArrayList<>();

    /**
     * Keeps the caller's list itself and redraws every row; later edits the caller makes to that
     * list show only after another notify.
     */
    public void setLeaveBalanceList(ArrayList<HashMap<?, ?>> leaveBalanceList) {
        this.leaveBalanceList = leaveBalanceList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BalanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_my_leave_balance, parent, false);
        return new BalanceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BalanceViewHolder holder, int position) {
        // Keys are looked up as Strings; a map keyed differently shows four blank fields.
        HashMap<?, ?> entry = leaveBalanceList.get(position);
        holder.title.setText(text(entry.get("name")));
        holder.entitlement.setText(text(entry.get("entitlement")));
        holder.consumed.setText(text(entry.get("consumed")));
        holder.remaining.setText(text(entry.get("remaining")));
    }

    @Override
    public int getItemCount() {
        return leaveBalanceList.size();
    }

    /**
     * Null becomes an empty string and any other value its String.valueOf form, for example 2.5
     * gives "2.5" and 3L gives "3".
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Looks its four text views up once, when the row is created, so binds only set text.
     */
    static class BalanceViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView entitlement;
        final TextView consumed;
        final TextView remaining;

        BalanceViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.leave_title);
            entitlement = itemView.findViewById(ViewIds.leave_entitlement);
            consumed = itemView.findViewById(ViewIds.leave_consumed);
            remaining = itemView.findViewById(ViewIds.leave_remaining);
        }
    }
}
