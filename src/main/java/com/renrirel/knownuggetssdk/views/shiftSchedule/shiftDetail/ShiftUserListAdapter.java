/*
 * Feeds a list of shift entries into ShiftDetailVH rows, all inflated from one layout.
 * getItemViewType compares each entry's start date with the previous entry's. onCreateViewHolder
 * turns type 0 into a holder that shows the day header and type 1 into one that does not, so the
 * header appears only where the date changes in list order.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;

import java.util.ArrayList;

public class ShiftUserListAdapter extends RecyclerView.Adapter<ShiftDetailVH> {


    ArrayList<ShiftDetailUserListItem> items = new ArrayList<>();

    private boolean showLocation = false;

    private boolean hideTimeForLeave = false;

    /**
     * The default branch mirrors type 0. showLocation and hideTimeForLeave are copied into each
     * holder here, so they only reach holders created after they are set.
     */
    @Override
    public ShiftDetailVH onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0: {
                View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.view_shift_detail_user_row, parent, false);
                return new ShiftDetailVH(v, true, showLocation, hideTimeForLeave, parent.getContext());
            }
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.view_shift_detail_user_row, parent, false);
                return new ShiftDetailVH(v, false, showLocation, hideTimeForLeave, parent.getContext());
            }
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.view_shift_detail_user_row, parent, false);
                return new ShiftDetailVH(v, true, showLocation, hideTimeForLeave, parent.getContext());
            }
        }
    }

    @Override
    public void onBindViewHolder(ShiftDetailVH holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1 when the item starts on the same day as the previous one, so the day header is not repeated
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        } else {
            String itemDate = DateTimeUtils.formatIsoDate(items.get(position).getStartTime());
            String prevItemDate = DateTimeUtils.formatIsoDate(items.get(position - 1).getStartTime());
            // If either date formats to an empty string, the two rows are treated as different
            // days and the header is shown.
            if(!itemDate.equalsIgnoreCase("") && !prevItemDate.equalsIgnoreCase("")){
                if (itemDate.equalsIgnoreCase(prevItemDate)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        return  0;

    }


    /**
     * Stores the caller's list itself rather than a copy, and does not notify the adapter, so the
     * caller must trigger a refresh. Since headers compare only neighbouring entries, the list
     * should be ordered by start time for the days to group correctly.
     */
    public void setShiftDetailUserListItems(ArrayList<ShiftDetailUserListItem> shiftDetailUserListItems, boolean showLocation, boolean hideTime){
        this.items = shiftDetailUserListItems;
        this.showLocation = showLocation;
        this.hideTimeForLeave = hideTime;
    }
}
