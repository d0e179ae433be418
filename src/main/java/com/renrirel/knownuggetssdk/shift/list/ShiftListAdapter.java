/*
 * Shows a list of ShiftListItem rows in a RecyclerView, binding each row through a
 * ShiftViewHolder. A row whose start date differs from the row above it is created with a visible
 * day header. setShifts only stores the list, the filter text and the read-only flag and does not
 * notify the RecyclerView. The filter text and flag reach a holder only when that holder is
 * created. Binding the last row reports the next position to the bottom-reached listener so that
 * older shifts can be loaded. Every holder gets the same attendanceViews list, so a button click
 * in one row can detach views created by another row.
 */
package com.renrirel.knownuggetssdk.shift.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.survey.adapter.EmptyViewHolder;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;

import java.util.ArrayList;
import java.util.List;

public class ShiftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_DAY_MARKER = 0;
    private static final int TYPE_DAY_SHIFT = 1;

    private List<ShiftListItem> shifts;
    private ShiftItemClickListener itemClickListener;
    private BottomReachedListener bottomReachedListener;
    /**
     * Shared by all holders: a start or end click in any row detaches and removes its entries
     * before adding that row's new attendance view.
     */
    private ArrayList<ShiftAttendanceView> attendanceViews = new ArrayList<>();
    private String filterText = "";
    private boolean readOnly = false;

    public void setBottomReachedListener(BottomReachedListener bottomReachedListener) {
        this.bottomReachedListener = bottomReachedListener;
    }

    public interface BottomReachedListener {
        void onBottomReached(int position);
    }

    public void setItemClickListener(ShiftItemClickListener shiftItemClickListener) {
        this.itemClickListener = shiftItemClickListener;
    }

    public interface ShiftItemClickListener {
        void onShiftItemClicked(ShiftListItem shiftItem, int position);
    }

    /**
     * Holders that already exist keep the filter text and read-only flag they were created with;
     * only holders created afterwards see the new values.
     */
    public void setShifts(List<ShiftListItem> shifts, String filterText, boolean readOnly) {
        this.shifts = shifts;
        this.filterText = filterText;
        this.readOnly = readOnly;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public int getItemCount() {
        if (shifts == null) {
            return 0;
        }
        return shifts.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The first row always gets a day header.
        if (position == 0) {
            return 0;
        } else {
            // Example: shifts starting at 09:00 and 17:00 on the same date format to the same date
            // string, so the second row gets TYPE_DAY_SHIFT (1) and no header. A shift on the next
            // date gets TYPE_DAY_MARKER (0).
            String current = DateTimeUtils.formatIsoDate(shifts.get(position).getStartTime());
            String previous = DateTimeUtils.formatIsoDate(shifts.get(position - 1).getStartTime());

            if (!current.equalsIgnoreCase("") && !previous.equalsIgnoreCase("")) {
                if (current.equalsIgnoreCase(previous)) {
                    return 1; // TYPE_DAY_SHIFT
                } else {
                    return 0; // TYPE_DAY_MARKER
                }
            } else if (!current.equalsIgnoreCase("") && !previous.equalsIgnoreCase("")) {
                return 0;

            } else {
                // When either formatted date is empty, rows are grouped by comparing their
                // getShiftDayLong values instead.
                if (shifts.get(position).getShiftDayLong() == shifts.get(position-1).getShiftDayLong()) {
                    return 1; // TYPE_DAY_SHIFT
                } else {
                    return 0; // TYPE_DAY_MARKER
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Fires whenever the last row is bound, including re-binds after scrolling back, and
        // passes the list size. For example, with 20 shifts it calls onBottomReached(20). The
        // listener must tolerate repeated calls.
        if (position == shifts.size() -1) {
            //Load older items
            if (this.bottomReachedListener != null) {
                bottomReachedListener.onBottomReached(position + 1);
            }
        }
        // Both types bind the same way. The type only decided, at creation, whether the holder
        // shows its day header.
        int typ = holder.getItemViewType();
        switch (typ) {
            case TYPE_DAY_MARKER:
                ((ShiftViewHolder)holder).bind(shifts.get(position));
                break;
            case TYPE_DAY_SHIFT:
                ((ShiftViewHolder)holder).bind(shifts.get(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Both row types inflate the same layout and differ only in the showDay flag, which is
        // true for day markers.
        switch(viewType) {
            case TYPE_DAY_MARKER:
                View typeDayMarkerView = layoutInflater.inflate(LayoutIds.shift_list_row_item, parent, false);
                holder = new ShiftViewHolder(typeDayMarkerView, itemClickListener, true, attendanceViews, filterText, readOnly);
                break;
            case TYPE_DAY_SHIFT:
                View typeDayShiftView = layoutInflater.inflate(LayoutIds.shift_list_row_item, parent, false);
                holder = new ShiftViewHolder(typeDayShiftView, itemClickListener, false, attendanceViews, filterText, readOnly);
                break;
            default:
                View empty_cshf = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.empty_view_layout, parent, false);
                holder = new EmptyViewHolder(empty_cshf);
                break;
        }
        return holder;
    }
}
