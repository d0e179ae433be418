/*
 * Shows a form for creating a single shift and passes the filled-in shift to the hosting activity
 * as a map. The view expects its context to be an AppCompatActivity that implements
 * CreateShiftViewListener. Construction inflates the layout, binds and wires the widgets, and
 * seeds today from 09:00 to 17:00. Date and time pickers write into the year, month, day, hour and
 * minute fields; each write refreshes its label, and time changes also refresh the duration.
 * Choosing a location fetches project names while a ten-second timeout races the fetch through the
 * current CancellationTokenSource.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.createShift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ServerValue;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.dialogHelper.DatePickerHelper;
import com.renrirel.knownuggetssdk.dialogHelper.StringSearchDialog;
import com.renrirel.knownuggetssdk.dialogHelper.TimeRangePickerDialog;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class CreateShiftView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "CreateShiftView";
    private CreateShiftViewListener listener;
    private ConstraintLayout roleLayout, locationLayout, dateLayout, startTimeLayout, endTimeLayout;
    private TextView roleText, locationText, dateText, startTimeText, endTimeText, durationText, assignShiftText;
    private EditText notesEditText, roleEditText;
    private ProgressDialog progressDialog;
    /**
     * Month is zero-based as in Calendar.MONTH and hours run 0–23. These fields alone feed the
     * labels, the validation and the saved map.
     */
    private int day, startHour, endHour, startMinute, endMinute, year, month;
    /**
     * Backing list for the location dialog, cleared and refilled on each successful fetch.
     */
    private List<String> projectNames = new ArrayList<>();
    /**
     * Source of the newest location request; a reply whose captured source differs from this field
     * is ignored.
     */
    private CancellationTokenSource cancellationSource;
    private ProjectsTimeOutHandler timeOutHandler;
    private Toolbar toolbar;

    /**
     * Builds epoch millis for a local wall-clock time in the default time zone, with seconds and
     * millis zeroed. Passing hour 0 and min 0 gives local midnight of that day, which is what the
     * date key stores.
     */
    private long getMillis(int hour, int min, int year, int month, int day) {
        Calendar c = new GregorianCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void setupListeners() {
        roleLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        assignShiftText.setOnClickListener(this);
        roleEditText.setOnClickListener(this);
        // While the notes field has focus, the parent is asked not to intercept touches, so drags
        // scroll the note text rather than the surrounding layout. An ACTION_SCROLL hands
        // interception back and is consumed. Returning false otherwise lets the EditText handle
        // the touch as usual.
        notesEditText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (notesEditText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
    }

    public CreateShiftView(Context context) {
        super(context);
        init(context, null);
    }

    public CreateShiftView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    public CreateShiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without a listener the method returns before inflating, so nothing is bound or wired on
        // that instance.
        if (context instanceof CreateShiftViewListener) {
            this.listener = (CreateShiftViewListener) context;
        } else {
            Logger.logError(TAG, "Activity or fragment must implement CreateShiftViewListener");
            return;
        }
        LayoutInflater inflator = LayoutInflater.from(context);
        if (inflator != null) {
            View view = inflator.inflate(LayoutIds.view_create_shift, this, true);
            if (view != null) {
                // Binding must come first, because listeners, toolbar setup and defaults all use
                // the bound fields.
                bindViews(view);
                setupListeners();
                setupToolbar();
                initDefaults();
            }
        }
    }

    private void bindViews(View view) {
        toolbar = view.findViewById(ViewIds.toolbar);
        roleLayout = view.findViewById(ViewIds.roleLayout);
        locationLayout = view.findViewById(ViewIds.locationLayout);
        dateLayout = view.findViewById(ViewIds.dateLayout);
        startTimeLayout = view.findViewById(ViewIds.startTimeLayout);
        endTimeLayout = view.findViewById(ViewIds.endTimeLayout);
        roleText = view.findViewById(ViewIds.tvRole);
        locationText = view.findViewById(ViewIds.tvLocation);
        dateText = view.findViewById(ViewIds.tvDate);
        startTimeText = view.findViewById(ViewIds.tvStartTime);
        endTimeText = view.findViewById(ViewIds.tvEndTime);
        durationText = view.findViewById(ViewIds.tvDuration);
        notesEditText = view.findViewById(ViewIds.etNotes);
        roleEditText = view.findViewById(ViewIds.etRole);
        assignShiftText = view.findViewById(ViewIds.tvAssignShift);
        FrameLayout flProgress = view.findViewById(ViewIds.flProgress);

        // A tap on the focused notes field makes its cursor visible.
        notesEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notesEditText.hasFocus()) {
                    notesEditText.setCursorVisible(true);
                }
            }
        });
    }

    /**
     * Formats the hour and minute on the selected date as a 12-hour label with an uppercase
     * marker; for example, 17 and 0 give 05:00 PM. A formatting failure leaves the label empty.
     */
    private void setTimeText(TextView view, int hour, int min) {
        String time;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        try {
            time = DateFormat.format("hh:mm aaa", c.getTimeInMillis()).toString();
            time = time.replace("am", "AM");
            time = time.replace("pm", "PM");
        } catch (Exception e) {
            e.printStackTrace();
            time = "";
        }

        view.setText(time);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showLocationDialog(List<String> names) {
        if (!projectNames.isEmpty()) {
            projectNames.clear();
        }

        // An empty fetch still opens the dialog, with a single general-type entry; otherwise the
        // names are sorted alphabetically.
        if (!names.isEmpty()) {
            projectNames.addAll(names);
            Collections.sort(projectNames);
        } else {
            projectNames.add(getContext().getString(StringResources.general_type));
        }
        // The cast needs an AppCompatActivity context; any exception here is swallowed and no
        // dialog appears.
        try {
            StringSearchDialog dialog = new StringSearchDialog();
            dialog.setCancelable(true);
            dialog.setItems(projectNames);
            dialog.setListener(new StringSearchDialog.StringListener() {
                @Override
                public void onClearSelectionClicked() {
                    resetLocation();
                }

                @Override
                public void onItemSelected(String name) {
                    setLocation(name);
                }
            });
            dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "LocationListDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        // All toolbar setup sits in one try block, so a context that is not an AppCompatActivity
        // skips it silently.
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            // Keeps the soft keyboard hidden when the screen opens, even though the form has text
            // fields.
            if (getAppCompactActivity().getWindow() != null)
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Defaults are today from 09:00 to 17:00, giving an initial span of 480 minutes.
     */
    private void initDefaults() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        updateDateText();

        startHour = 9;
        startMinute = 0;
        setTimeText(startTimeText, 9, 0);

        endHour = 17;
        endMinute = 0;
        setTimeText(endTimeText, 17, 0);

        updateDurationText();
    }

    private void updateDateText() {
        String text;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        try {
            text = DateFormat.format("dd MMM yyyy", c.getTimeInMillis()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        // The label reads as the day name, then the dd MMM yyyy text, joined by a comma.
        String dayName = DateTimeUtils.getDayName(c.get(Calendar.DAY_OF_WEEK));

        dateText.setText(String.format("%s, %s", dayName, text));
        dateText.setTextColor(ContextCompat.getColor(getContext(), ColorResources.knsecondaryTextColor));
    }

    private void updateDurationText() {
        String text;
        try {
            // The duration label is computed from all seven date and time fields; any exception
            // leaves it blank.
            text = DateTimeUtils.getTimeDifference(this.year, this.month, this.day,
                    this.startHour, this.startMinute, this.endHour, this.endMinute);
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }

        durationText.setText(text);
    }

    private void showProgress() {
        try {
            // Skips showing while the host activity is finishing. The dialog instance is reused
            // across fetches, and the user can cancel it.
            if (!((Activity) getContext()).isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                }
                progressDialog.setMessage(getContext().getString(StringResources.fetching_types_msg));
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void loadLocations() {
        showProgress();
        // Clears any earlier timer, so only one timeout is pending; the new one fires after 10000
        // ms unless a current reply removes it.
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
        timeOutHandler = new ProjectsTimeOutHandler(this);
        timeOutHandler.sendMessageDelayed(new Message(), 10000L);
        if (cancellationSource != null) {
            cancellationSource = null;
        }
        // A fresh source for each request. The captured requestSource lets the continuation check
        // that it still belongs to the newest request.
        cancellationSource = new CancellationTokenSource();
        final CancellationTokenSource requestSource = cancellationSource;
        Helper.getProjectNames(getContext(), cancellationSource.getToken())
                .continueWith(new Continuation<List<String>, Object>() {
                    @Override
                    public Object then(Task<List<String>> task) throws Exception {
                        // A reply to an earlier request is ignored; the latest request owns the
                        // timeout, the progress dialog and the location dialog.
                        if (requestSource != cancellationSource) {
                            return null;
                        }
                        // A current reply stops the timer, so the timeout and the reply never both
                        // report on the same request.
                        timeOutHandler.removeCallbacksAndMessages(null);

                        hideProgress();
                        if (task.isCancelled() || task.isFaulted()) {
                            // something went wrong; a cancel from the timeout has already told the user
                            if (!requestSource.isCancellationRequested()) {
                                showToast(getContext().getString(StringResources.couldnot_reach_server_msg));
                            }
                        } else {
                            // everything went smoothly
                            showLocationDialog(task.getResult());
                        }
                        return null;
                    }
                });
    }

    private void showDatePicker() {
        DatePickerHelper datePickerHelper = DatePickerHelper.newInstance();
        datePickerHelper.setOnDatePickedListener(new DatePickerHelper.OnDatePickedListener() {
            @Override
            public void onDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date label is refreshed here; the saved times use these fields at save
                // time.
                CreateShiftView.this.year = year;
                CreateShiftView.this.month = month;
                CreateShiftView.this.day = dayOfMonth;
                updateDateText();
            }
        });
        datePickerHelper.show(getAppCompactActivity().getSupportFragmentManager(), "DATE_TIME_PICKER");
    }

    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Minutes from start to end on the same day; for example, 09:00 to 17:30 gives 1050 − 540 =
     * 510. It is negative when end precedes start, and validateInput rejects that case before the
     * map is handed on.
     */
    private int getDuration() {
        int start = (startHour * 60) + startMinute;
        int end = (endHour * 60) + endMinute;

        return end - start;
    }

    /**
     * Builds a yyyyMMdd key by shifting the zero-based month up by one and zero-padding month and
     * day. For example, month 2 and day 5 append "03" then "05" to the year digits.
     */
    private String getShiftDay() {
        String day = "";
        day += year + "";
        if (month + 1 < 10) {
            day += ("0" + (month + 1)) + "";
        } else {
            day += (month + 1) + "";
        }
        if (this.day < 10) {
            day += "0" + this.day;
        } else {
            day += this.day;
        }
        return day;
    }

    /**
     * Standard offset from UTC in seconds, without daylight saving; a zone at UTC+05:30 gives
     * 19800 and one at UTC−05:00 gives −18000.
     */
    private int getTZoffset() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    private void showStartTimePicker() {
        final TimeRangePickerDialog timePicker = TimeRangePickerDialog.newInstance();
        timePicker.setCancelable(false);
        // Seeds the dialog with the current start and end hours, then minutes, with flag true; the
        // end-time picker passes the same values with flag false.
        timePicker.setStartTime(startHour, endHour, true);
        timePicker.setEndTime(startMinute, endMinute, true);
        timePicker.setListener(new TimeRangePickerDialog.TimePickedListener() {
            @Override
            public void onTimePicked(TimePicker view, int hourOfDay, int minute) {
                // No check against the end time happens here; an inverted range is caught only by
                // validateInput at save.
                startHour = hourOfDay;
                startMinute = minute;
                setTimeText(startTimeText, startHour, startMinute);
                updateDurationText();
            }
        });

        timePicker.show(getAppCompactActivity().getSupportFragmentManager(), "START_TIME_PICKER");
    }

    private void showEndTimePicker() {
        final TimeRangePickerDialog timePicker = TimeRangePickerDialog.newInstance();
        timePicker.setCancelable(false);
        timePicker.setStartTime(startHour, endHour, false);
        timePicker.setEndTime(startMinute, endMinute, false);
        timePicker.setListener(new TimeRangePickerDialog.TimePickedListener() {
            @Override
            public void onTimePicked(TimePicker view, int hourOfDay, int minute) {
                endHour = hourOfDay;
                endMinute = minute;
                setTimeText(endTimeText, endHour, endMinute);
                updateDurationText();
            }
        });

        timePicker.show(getAppCompactActivity().getSupportFragmentManager(), "END_TIME_PICKER");
    }

    private void saveShift() {
        HashMap<String, Object> map = new HashMap<>();

        // The map is filled before validation runs, and it reaches the listener only when
        // validateInput passes.
        map.put("authorId", Helper.getUser(getContext()).getUid());
        map.put("authorName", Helper.getUserFromSharedPrefs(getContext()).getFirstName(false) + " " +
                Helper.getUserFromSharedPrefs(getContext()).getLastName(false));
        // ServerValue.TIMESTAMP is a Firebase placeholder that the server replaces with its own
        // time when the data is written.
        map.put("createdAt", ServerValue.TIMESTAMP);
        map.put("date", getMillis(0, 0, year, month, day));
        map.put("shiftDay", getShiftDay());
        map.put("durationMin", getDuration());
        // Start and end are local epoch millis on the chosen date, built the same way as date but
        // with the picked hour and minute.
        map.put("endTime", getMillis(endHour, endMinute, year, month, day));
        map.put("startTime", getMillis(startHour, startMinute, year, month, day));
        map.put("tzOffset", getTZoffset());
        map.put("notes", notesEditText.getText().toString().trim());
        // The label text is stored as shown; a still-showing placeholder is rejected by
        // isLocationSelected.
        map.put("location", locationText.getText().toString());
        map.put("role", roleEditText.getText().toString().trim());

        if (listener != null && validateInput()) {
            listener.onSaveClicked(map);
        }
    }

    private boolean validateInput() {
        String message = null;
        // Checks run in a fixed order, and only the first failing one is reported in a toast.
        if (!isDurationValid()) {
            message = "Please enter valid duration";
        } else if (!isRoleEntered()) {
            message = "Please enter role";
        } else if (!isLocationSelected()) {
            message = "Please select location";
        } else {
            return true;
        }
        showToast(message);
        return false;
    }

    private boolean isDurationValid() {
        int startTimeInMins = (startHour * 60) + startMinute;
        int endTimeInMins = (endHour * 60) + endMinute;

        // The comparison is strict, so equal times and ranges past midnight both fail; for
        // example, 22:00 to 02:00 gives 1320 against 120.
        return startTimeInMins < endTimeInMins;
    }

    private boolean isRoleEntered() {
        if (roleEditText != null) {
            return !roleEditText.getText().toString().trim().isEmpty();
        }
        return false;
    }

    private boolean isLocationSelected() {
        if (locationText != null) {
            // Location counts as chosen whenever the label differs, ignoring case, from the
            // select-location placeholder text.
            return !locationText.getText().toString().equalsIgnoreCase(getContext().getString(StringResources.select_location));
        }
        return false;
    }

    private void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            //
        }
    }

    /**
     * Package-private, so RoleSelectionListener can reset the role label.
     */
    final void resetRole() {
        if (roleText != null) {
            roleText.setText(StringResources.select_role);
        }
    }

    private void resetLocation() {
        if (locationText != null) {
            // Restoring the placeholder makes isLocationSelected false again until a new pick is
            // made.
            locationText.setText(StringResources.select_location);
            locationText.setTextColor(getContext().getColor(ColorResources.et_hint_text_color));
        }
    }

    private void setLocation(String location) {
        if (locationText != null && location != null) {
            locationText.setText(location);
            locationText.setTextColor(getContext().getColor(ColorResources.kncolorPrimaryText));
        }
    }

    final void setRole(String role) {
        if (roleText != null && role != null) {
            roleText.setText(role);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onBackPressed() {
        try {
            // Leaving the screen finishes the host activity; any failure is swallowed.
            getAppCompactActivity().finish();
        } catch (Exception e) {
            //
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, so each wired view needs its own branch here.
        if (v.getId() == ViewIds.roleLayout) {

        } else if (v.getId() == ViewIds.locationLayout) {
            loadLocations();
        } else if (v.getId() == ViewIds.dateLayout) {
            showDatePicker();
        } else if (v.getId() == ViewIds.startTimeLayout) {
            showStartTimePicker();
        } else if (v.getId() == ViewIds.endTimeLayout) {
            showEndTimePicker();
        } else if (v.getId() == ViewIds.tvAssignShift) {
            saveShift();
        }
    }

    /**
     * Holds the view weakly, so a pending timeout message does not keep a discarded view alive. If
     * the view is gone, the message does nothing.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference<CreateShiftView> viewRef;

        ProjectsTimeOutHandler(CreateShiftView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateShiftView view = viewRef.get();
            if (view == null) return;
            view.hideProgress();
            view.showToast(view.getContext().getString(StringResources.couldnot_reach_server_msg));
            // Cancelling flags the request, so a later failed or cancelled reply skips its own
            // toast; the user was already told here.
            if (view.cancellationSource != null) {
                view.cancellationSource.cancel();
            }
        }
    }

    /**
     * Implemented by the host activity, which receives the validated shift map on save.
     */
    public interface CreateShiftViewListener {
        void onSaveClicked(HashMap<String, Object> shiftData);
    }
}
