/*
 * Binds one person's shift entry into a reusable list row. The holder finds its child views and
 * stores its display flags once, at construction. setData then fills in the name, the clock-in
 * span, a coloured status and either the scheduled span or the leave label, plus an avatar and,
 * when location display is on, the location and an optional day header. The status comes from
 * getAttendanceStatus, which compares times at minute precision through compareMinutes. The flags
 * are fixed for the holder's lifetime, so every item bound to one holder is shown with the same
 * choices.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

import java.util.Calendar;

import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeFieldType;

public class ShiftDetailVH extends RecyclerView.ViewHolder {

    TextView userName;
    TextView timeRange;
    TextView status;

    TextView clockInOut;

    TextView dayText;

    TextView locationText;
    SimpleDraweeView avatar;



    /**
     * Display choices passed in by the adapter. They never change after construction, so a
     * recycled holder keeps the layout it was created with.
     */
    boolean showShiftDay = false;
    boolean showLocation = false;
    boolean hideTimeForLeave = false;

    LinearLayout linearLayout;

    Context context;

    public ShiftDetailVH(View itemView, boolean showShiftDay, boolean showLocation, boolean hideTimeForLeave, Context context) {
        super(itemView);

        avatar = itemView.findViewById(ViewIds.sdv_shift_detail_user_avatar);
        userName = itemView.findViewById(ViewIds.tv_shift_detail_user_name);
        timeRange = itemView.findViewById(ViewIds.tv_shift_detail_actual_start_end);
        status = itemView.findViewById(ViewIds.tv_shift_detail_status);
        clockInOut = itemView.findViewById(ViewIds.tv_shift_detail_user_clockin_out);
        dayText = itemView.findViewById(ViewIds.tvShiftDay);
        locationText = itemView.findViewById(ViewIds.tv_shift_location);
        linearLayout = itemView.findViewById(ViewIds.linearLayout2);
        this.showShiftDay = showShiftDay;
        this.showLocation = showLocation;
        this.hideTimeForLeave = hideTimeForLeave;
        this.context = context;
    }

    // Compares two timestamps down to minute precision (-1, 0 or 1)
    private int compareMinutes(long timeMillis1, long timeMillis2){
        return DateTimeComparator.getInstance(DateTimeFieldType.minuteOfHour()).compare(timeMillis1, timeMillis2);
    }

    /**
     * Each call sets the visibility and text of every view it touches, because the holder is
     * reused for other items. A non-empty leave type takes precedence over the attendance status
     * for the status label.
     */
    public void setData(ShiftDetailUserListItem shiftDetailUserListItem){

        userName.setText(shiftDetailUserListItem.getUserName());
        // An empty clock range means no clock-in was recorded, and the clock line is then removed
        // from the layout rather than left blank.
        String clockDetails = formatClockRange(shiftDetailUserListItem);
        if (!clockDetails.equalsIgnoreCase("")) {
            clockInOut.setVisibility(View.VISIBLE);
            clockInOut.setText(formatClockRange(shiftDetailUserListItem));
        } else {
            clockInOut.setVisibility(View.GONE);
        }
        if (shiftDetailUserListItem.getLeaveType() != null && !shiftDetailUserListItem.getLeaveType().isEmpty()){
            status.setText(shiftDetailUserListItem.getLeaveType());
            status.setTextColor(Color.parseColor("#BB2222"));

        } else {
            // Each recognised status gets its own colour. An empty status from getAttendanceStatus
            // matches none of the branches and sets no colour here.
            status.setText(getAttendanceStatus(shiftDetailUserListItem));
            if(getAttendanceStatus(shiftDetailUserListItem).equalsIgnoreCase("Attended")){
                status.setTextColor(Color.parseColor("#069B87"));
            }else if(getAttendanceStatus(shiftDetailUserListItem).equalsIgnoreCase("Late")){
                status.setTextColor(Color.parseColor("#FB712B"));
            } else if(getAttendanceStatus(shiftDetailUserListItem).equalsIgnoreCase("Scheduled")){
                status.setTextColor(Color.parseColor("#7A7A7A"));
            } else if(getAttendanceStatus(shiftDetailUserListItem).equalsIgnoreCase("Absent")){
                status.setTextColor(Color.parseColor("#BB2222"));
            }
        }

        // With location display on, a leave replaces the shift times with the leave label.
        // Otherwise hideTimeForLeave uses INVISIBLE rather than GONE, so the time line still takes
        // up its space.
        if(showLocation && shiftDetailUserListItem.getLeaveType() != null && !shiftDetailUserListItem.getLeaveType().isEmpty()){
            timeRange.setVisibility(View.VISIBLE);
            timeRange.setText(shiftDetailUserListItem.getLeaveType());
            timeRange.setTextColor(Color.parseColor("#BB2222"));

        } else {
            if (hideTimeForLeave && shiftDetailUserListItem.getLeaveType() != null && !shiftDetailUserListItem.getLeaveType().isEmpty()) {
                timeRange.setVisibility(View.INVISIBLE);
            } else {
                timeRange.setVisibility(View.VISIBLE);
                timeRange.setTextColor(context.getResources().getColor(ColorResources.secondaryTextColor));
                timeRange.setText(formatShiftRange(shiftDetailUserListItem));
            }
        }


        loadAvatar(shiftDetailUserListItem, DrawableResources.placeholderpattern, avatar);

        // In location mode the linearLayout block is hidden and the location is shown instead. The
        // day header appears only on holders created with showShiftDay, which the adapter gives to
        // the first shift of each day.
        if(showLocation){
            linearLayout.setVisibility(View.GONE);
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(shiftDetailUserListItem.getLocation());
            if(showShiftDay){
                dayText.setVisibility(View.VISIBLE);
                String shiftDate = "";
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTimeInMillis(shiftDetailUserListItem.getStartTime());
                    // Builds text such as "Mar 05" from the shift start; below, it is joined with
                    // the weekday name as "<day>, Mar 05".
                    shiftDate = DateFormat.format("MMM dd", cal.getTimeInMillis()).toString();
                } catch (Exception e){
                    e.printStackTrace();
                }
                String shiftDay = DateTimeUtils.getDayName(cal.get(Calendar.DAY_OF_WEEK));
                dayText.setText(String.format("%s, %s", shiftDay, shiftDate));
            } else {
                dayText.setVisibility(View.GONE);
            }

        } else {
            dayText.setVisibility(View.GONE);;
            locationText.setVisibility(View.GONE);
        }



    }

    /**
     * Uses the remote avatar when the item has one, passing the placeholder to the loader, whose
     * failures are only logged. Otherwise it draws a round badge of the user's initials, coloured
     * by ColorGenerator from the initials text. It falls back to the plain placeholder when the
     * name is null or yields no initials.
     */
    private void loadAvatar(ShiftDetailUserListItem shiftDetailUserListItem, int placeholderres, SimpleDraweeView sdv) {

        if(shiftDetailUserListItem.getAvatar() != null && !shiftDetailUserListItem.getAvatar().isEmpty()){
            try {
                FrescoImageLoader.loadWithPlaceholder(sdv, shiftDetailUserListItem.getAvatar(), placeholderres);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            String initials = "";
            if (shiftDetailUserListItem.getUserName() != null) {
                initials = AppUtils.getInitials(shiftDetailUserListItem.getUserName());
            }
            if (initials.equals("")) {
                sdv.setImageResource(placeholderres);
            } else {
                int color2 = ColorGenerator.DEFAULT.getColor(initials);
                sdv.setImageDrawable(TextDrawable.builder().buildRound(initials, color2));
            }
        }
    }

    /**
     * A zero timestamp counts as unset and leaves that side blank. A shift with a start but no end
     * renders as "<start> - ", and one with neither renders as " - ".
     */
    private String formatShiftRange(ShiftDetailUserListItem shiftDetailUserListItem){
        return (shiftDetailUserListItem.getStartTime() == 0? "" : DateTimeUtils.formatTime12h(shiftDetailUserListItem.getStartTime())) + " - " + (shiftDetailUserListItem.getEndTime() == 0? "" : DateTimeUtils.formatTime12h(shiftDetailUserListItem.getEndTime()));
    }

    /**
     * Returns "" when there is no clock-in, which setData uses to hide the clock line. A clock-in
     * without a clock-out shows NOW in place of the end time.
     */
    private String formatClockRange(ShiftDetailUserListItem shiftDetailUserListItem){
        return shiftDetailUserListItem.getClockIn() == 0? "" : DateTimeUtils.formatTime12h(shiftDetailUserListItem.getClockIn()) + " - " + (shiftDetailUserListItem.getClockOut() == 0? "NOW" : DateTimeUtils.formatTime12h(shiftDetailUserListItem.getClockOut()));
    }


    /**
     * The order of checks matters. Any recorded clock-in in the same minute as the start, or
     * earlier, is Attended: with a start of 09:00:00, a clock-in at 09:00:45 compares equal at
     * minute precision, while 09:01:10 is Late. Without a clock-in (0), the shift is Scheduled
     * while its end lies in a later minute than now, and Absent once that minute has passed. When
     * the end falls in the current minute, no branch matches and the status is empty.
     */
    private String getAttendanceStatus(ShiftDetailUserListItem shiftDetailUserListItem){
        String status = "";
        if(shiftDetailUserListItem.getClockIn() != 0 && (compareMinutes(shiftDetailUserListItem.getClockIn(), shiftDetailUserListItem.getStartTime()) == -1 || compareMinutes(shiftDetailUserListItem.getClockIn(), shiftDetailUserListItem.getStartTime()) == 0)){
            status = "Attended";
        } else if(compareMinutes(shiftDetailUserListItem.getClockIn(), shiftDetailUserListItem.getStartTime()) == 1  ){
            status = "Late";
        } else if (shiftDetailUserListItem.getClockIn() == 0 ){
            if(compareMinutes(shiftDetailUserListItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == 1){
                status = "Scheduled";
            } else if(compareMinutes(shiftDetailUserListItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == -1){
                status = "Absent";
            }
        }
        return status;
    }


}
