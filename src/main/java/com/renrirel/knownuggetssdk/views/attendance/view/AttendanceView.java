/*
 * Runs check-in and check-out from one screen. The constructor binds the views and load starts
 * three reads: the organization settings, the user's geofenced projects, and the last event, which
 * decides whether check-out is shown. A click either opens TimeCameraActivity, whose photo returns
 * on the event bus, or goes on with empty image bytes. Both paths then fetch a location and call
 * the presenter, and the callbacks restore buttons, dialogs and the form. Bus registration and the
 * presenter follow attach and detach.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.TimeCameraActivity;
import com.renrirel.knownuggetssdk.analytics.AttendanceAnalytics;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.AttendanceEventFetcher;
import com.renrirel.knownuggetssdk.analytics.geofence.GeofenceFetcher;
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;
import com.renrirel.knownuggetssdk.ml.ConfigDownloader;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.LocationClient;
import com.renrirel.knownuggetssdk.utils.PreferencesMirrorHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenter;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.zensadex.beaconstac.models.Beacon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

/**
 * The other attendance screen, a partial twin of ShiftAttendanceView over the same layout: the
 * signed-in user checks in and out through AttendancePresenter with a location and the selfie's
 * bytes (the selfie comes back from TimeCameraActivity; with an ML config set it must pass the mask
 * check first). It shows the user's last event and knows whether the user has geofenced projects.
 * Its steps live in the split classes beside it (CheckIn..., CheckOut..., LastCheckContinuation,
 * AnalyticsContinuation, GeofencesLoadedContinuation, ResetFormClickListener, NoOpClickListener).
 */
public class AttendanceView extends LinearLayout implements AttendanceViewContract, View.OnClickListener {

    /**
     * Presenter results: the key of the recorded event on check-in or check-out, or onError on
     * failure.
     */
    public interface AttendanceMultiCallbacks {
        void multiCheckedIn(String eventKey);

        void multiCheckedOut(String eventKey);

        void onError();
    }

    /**
     * Where "check in anyway" and "check out anyway" say the user is, as in ShiftAttendanceView.
     */
    private static final double FIXED_LATITUDE = 66.5295485;
    private static final double FIXED_LONGITUDE = 25.8390469;

    Button checkInButton;
    Button checkOutButton;
    EditText notesEditText;
    TextView statusText;
    TextView checkInTimeText;
    TextView checkOutTimeText;
    View checkInHeaderLayout;
    View addAnotherLayout;
    /**
     * Replaced by scannedBeaconList and sent with every check-in and check-out.
     */
    ArrayList<Beacon> beaconList = new ArrayList<>();
    /**
     * Set by campedONBeacon and cleared by campedOffBeacon only when that same object leaves.
     */
    Beacon nearestBeacon;
    /**
     * Comes from the organization settings and is passed to the presenter as is.
     */
    boolean fetchDeviceTime = false;
    /**
     * Starts as the general type string and becomes the type given to resetAfterCheckIn; it is
     * sent as the project name and used for analytics.
     */
    String projectName;
    /**
     * Trimmed text of the special field, taken at the last check-in.
     */
    String specialFieldValue = "";
    /**
     * The user who checks in: the signed-in one.
     */
    User selectedUser;
    /**
     * The department logged with a check-in; this screen has none.
     */
    String emptyString = "";
    /**
     * The user's last attendance event, as read when the screen starts.
     */
    AttendanceEvent lastEventValue;
    /**
     * Passed to the presenter as is; nothing in this class assigns it.
     */
    Project selectedProject;
    /**
     * Sent with each check-in and check-out (the mask check's details go here); cleared with the
     * form.
     */
    HashMap<String, Object> checkInData = new HashMap<>();

    private EditText specialFieldEditText;
    private View specialFieldLayout;
    private AttendancePresenterContract presenter;
    /**
     * Check-in progress dialog, created once by showProgress and then reused with a new message.
     */
    private AlertDialog progressDialog;
    /**
     * Check-out progress dialog, created and reused the same way.
     */
    private AlertDialog checkOutProgressDialog;
    /**
     * "default" or "both" make check-in take a selfie; only "both" makes check-out take one. Any
     * other value skips it. The settings replace this value when they carry one.
     */
    private String selfieConfig = "default";
    /**
     * A non-empty value turns on the mask check and forces a selfie at check-in.
     */
    private String mlConfig = "";
    /**
     * Key of the open check-in, taken from the last event or from a new check-in; check-out sends
     * it and clears it after success.
     */
    private String lastCheckInKey;
    /**
     * True when any fetched geofenced project is non-null; set by onGeofencesLoaded.
     */
    private boolean hasGeofencedProjects = false;

    public AttendanceView(Context context) {
        this(context, null);
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(LayoutIds.view_attendance, this, true);
        checkInButton = (Button) findViewById(ViewIds.btnCheckIn);
        checkOutButton = (Button) findViewById(ViewIds.btnCheckOut);
        notesEditText = (EditText) findViewById(ViewIds.etNotes);
        specialFieldEditText = (EditText) findViewById(ViewIds.etSpecialField);
        specialFieldLayout = findViewById(ViewIds.llSpecialField);
        statusText = (TextView) findViewById(ViewIds.tvLastCheckedInProjectName);
        checkInTimeText = (TextView) findViewById(ViewIds.tvLastCheckedInTime);
        checkOutTimeText = (TextView) findViewById(ViewIds.tvServiceLastCheckedInTime);
        checkInHeaderLayout = findViewById(ViewIds.rlCheckInHeader);
        addAnotherLayout = findViewById(ViewIds.tvAddAnother);
        checkInButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        // The signed-in user at construction time.
        selectedUser = UserUtils.getCurrentUser(context);
        projectName = context.getString(StringResources.general_type);
        // Created before getSpecialField and load use it; onAttachedToWindow makes a new one after
        // a detach.
        presenter = new AttendancePresenter(this);
        presenter.getSpecialField(context);
        load();
    }

    /**
     * Reads the organization's attendance settings, the user's geofenced projects and last event.
     */
    private void load() {
        final Context context = getContext();
        // onSuccess runs only when the settings read succeeds; otherwise the field defaults stay.
        PreferencesMirrorHelper.getPreferences(context).onSuccess(new Continuation<Preferences, Object>() {
            @Override
            public Object then(Task<Preferences> task) {
                Preferences preferences = task.getResult();
                if (preferences != null) {
                    // Boolean.TRUE.equals treats a null setting as false.
                    fetchDeviceTime = Boolean.TRUE.equals(preferences.getIsFetchDeviceTime());
                    if (preferences.getSelfieConfig() != null) {
                        selfieConfig = preferences.getSelfieConfig();
                    }
                    // May set mlConfig to null, which is why later checks test for null as well as
                    // empty.
                    mlConfig = preferences.getMLConfig();
                }
                return null;
            }
        });
        GeofencesLoadedContinuation geofencesLoaded = new GeofencesLoadedContinuation();
        geofencesLoaded.attendanceView = this;
        // Feeds the assigned project ids into the geofence lookup. continueWith runs even when a
        // step fails, so onGeofencesLoaded sees every outcome.
        GeofenceFetcher.fetchAssignedProjects(context).onSuccessTask(new Continuation<ArrayList<String>, Task<List<GeofencedProject>>>() {
            @Override
            public Task<List<GeofencedProject>> then(Task<ArrayList<String>> task) {
                return GeofenceFetcher.fetchGeofencedProjects(context, task.getResult());
            }
        }).<Object>cast().continueWith(geofencesLoaded);
        LastCheckContinuation lastCheck = new LastCheckContinuation();
        lastCheck.attendanceView = this;
        // A checkIn event keeps its key for check-out and shows the check-out button; any other
        // event, or none, leaves check-in showing.
        AttendanceEventFetcher.getInstance(context).fetchLatest(new Continuation<AttendanceEvent, ArrayList<AttendanceEvent>>() {
            @Override
            public ArrayList<AttendanceEvent> then(Task<AttendanceEvent> task) {
                lastEventValue = task.getResult();
                if (lastEventValue == null) {
                    // With no event, LastCheckContinuation receives a null result.
                    return null;
                }
                if ("checkIn".equals(lastEventValue.getEvent())) {
                    lastCheckInKey = lastEventValue.getKey();
                    showCheckOutButton();
                }
                ArrayList<AttendanceEvent> events = new ArrayList<>();
                events.add(lastEventValue);
                return events;
            }
        }).continueWith(lastCheck);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because attach can happen more than once and EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The presenter is destroyed on detach, so a view that is attached again needs a new one.
        if (presenter == null) {
            presenter = new AttendancePresenter(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach leaves the bus holding no reference to a detached view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            // The presenter is released and set to null; the check paths test for null before
            // using it.
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == checkInButton) {
            prepareCheckIn();
        } else if (v == checkOutButton) {
            prepareCheckOut();
        }
    }

    /**
     * Starts a check-in: a selfie first when the organization asks for one (or for the mask
     * check), else straight to the location.
     */
    void prepareCheckIn() {
        // Drops details left from an earlier attempt before a new one starts.
        checkInData.clear();
        // A non-empty ML config forces a selfie even when selfieConfig asks for none.
        if ((mlConfig != null && !mlConfig.isEmpty()) || selfieConfig.equalsIgnoreCase("both")
                || selfieConfig.equalsIgnoreCase("default")) {
            getContext().startActivity(new Intent(getContext(), TimeCameraActivity.class).putExtra("is_check_in", true));
        } else {
            // An empty array, not null, stands for no selfie.
            tryCheckIn(new byte[0]);
        }
    }

    /**
     * Starts a check-out: a selfie first only when the organization asks for one at both ends.
     */
    void prepareCheckOut() {
        checkInData.clear();
        // Only "both" asks for a check-out selfie; "default" skips it here.
        if (selfieConfig.equalsIgnoreCase("both")) {
            getContext().startActivity(new Intent(getContext(), TimeCameraActivity.class).putExtra("is_check_in", false));
        } else {
            tryCheckOut(new byte[0]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartShiftImageEvent(StartShiftImageEvent event) {
        // Delivered on the main thread; the bytes are decoded to a bitmap only for the mask check.
        byte[] imageBytes = event.getImage();
        if (mlConfig != null && !mlConfig.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // The listener carries the original bytes so the check-in can go on with them after
            // recognition.
            new ConfigDownloader().recognizeImage(getContext(), bitmap, mlConfig, new CheckInRecognitionListener(this, imageBytes));
        } else {
            tryCheckIn(imageBytes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndShiftImageEvent(EndShiftImageEvent event) {
        byte[] imageBytes = event.getImage();
        if (mlConfig != null && !mlConfig.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // Same flow as check-in, but the result leads to a check-out.
            new ConfigDownloader().recognizeImage(getContext(), bitmap, mlConfig, new CheckOutRecognitionListener(this, imageBytes));
        } else {
            tryCheckOut(imageBytes);
        }
    }

    /**
     * Takes the device's last known location (a new fix when there is none) and checks in with it.
     */
    void tryCheckIn(byte[] imageBytes) {
        // Hides the inline progress, since the dialog shows progress instead.
        findViewById(ViewIds.llProgress).setVisibility(GONE);
        // Stays disabled until the check-in ends, so a second tap cannot start another one.
        checkInButton.setEnabled(false);
        progressDialog = showProgress(progressDialog, StringResources.retrieving_location_msg);
        // The listener is set before the fetch so the answer reaches it.
        LocationClient.getInstance().setLastLocationListener(new CheckInLocationListener(this, imageBytes));
        LocationClient.getInstance().fetchLastLocation(getContext());
    }

    void tryCheckOut(byte[] imageBytes) {
        findViewById(ViewIds.llProgress).setVisibility(GONE);
        checkOutButton.setEnabled(false);
        checkOutProgressDialog = showProgress(checkOutProgressDialog, StringResources.retrieving_location_msg);
        LocationClient.getInstance().setLastLocationListener(new CheckOutLocationListener(this, imageBytes));
        LocationClient.getInstance().fetchLastLocation(getContext());
    }

    /**
     * Checks in through the presenter; stale (a location that is not a new fix) goes with the event
     * as its randomLocation flag.
     */
    void checkInWithLocation(Location location, byte[] imageBytes, boolean stale) {
        // Same dialog object as before, now with the check-in message.
        progressDialog = showProgress(progressDialog, StringResources.checkin_msg);
        specialFieldValue = specialFieldEditText.getText().toString().trim();
        // After a detach the presenter is null and nothing is sent.
        if (presenter == null) {
            return;
        }
        presenter.checkIn(getContext(), location.getLatitude(), location.getLongitude(), null, imageBytes, projectName,
                beaconList, nearestBeacon, stale, selfieConfig, fetchDeviceTime, notesEditText.getText().toString().trim(),
                specialFieldValue, null, null, selectedProject, false, checkInData, new AttendanceMultiCallbacks() {
                    @Override
                    public void multiCheckedIn(String eventKey) {
                        // Keeps the new key so a later check-out refers to this check-in.
                        lastCheckInKey = eventKey;
                        AnalyticsContinuation analytics = new AnalyticsContinuation();
                        analytics.attendanceView = AttendanceView.this;
                        analytics.type = projectName;
                        // Passes the key and the project name to AnalyticsContinuation through an
                        // already-completed task.
                        Task.forResult(eventKey).continueWith(analytics);
                    }

                    @Override
                    public void multiCheckedOut(String eventKey) {
                    }

                    @Override
                    public void onError() {
                        // Closes the progress dialog and re-enables check-in so the user can
                        // retry.
                        dismissProgress();
                        checkInButton.setEnabled(true);
                        showInfoDialog(getContext().getString(StringResources.couldnot_checkin));
                    }
                });
    }

    /**
     * Checks out of the last check-in through the presenter.
     */
    void checkOutWithLocation(Location location, boolean stale, byte[] imageBytes) {
        checkOutProgressDialog = showProgress(checkOutProgressDialog, StringResources.checking_out_msg);
        if (presenter == null) {
            return;
        }
        // Sends lastCheckInKey, which is null when no open check-in was found.
        presenter.checkOut(getContext(), lastCheckInKey, location.getLatitude(), location.getLongitude(), null, imageBytes,
                projectName, beaconList, nearestBeacon, stale, selfieConfig, fetchDeviceTime,
                notesEditText.getText().toString().trim(), specialFieldEditText.getText().toString().trim(),
                selectedProject, false, checkInData, new AttendanceMultiCallbacks() {
                    @Override
                    public void multiCheckedIn(String eventKey) {
                    }

                    @Override
                    public void multiCheckedOut(String eventKey) {
                        // Logs the finished check-in by its key before the key is cleared.
                        if (lastCheckInKey != null) {
                            AttendanceAnalytics.logCheckEvent(lastCheckInKey, getContext(), null);
                        }
                        lastCheckInKey = null;
                        dismissCheckOutProgress();
                        checkOutButton.setEnabled(true);
                        showCheckInButton();
                        // Copies the header's check-in time text into the check-out line.
                        checkOutTimeText.setText(checkInTimeText.getText());
                        showResultDialog(getContext().getString(StringResources.checkout_successful));
                    }

                    @Override
                    public void onError() {
                        dismissCheckOutProgress();
                        checkOutButton.setEnabled(true);
                        showInfoDialog(getContext().getString(StringResources.not_checked_out));
                    }
                });
    }

    /**
     * After a check-in is recorded and logged: the header shows its project and time, the form is
     * cleared and check-out is offered.
     */
    void resetAfterCheckIn(String type) {
        dismissProgress();
        projectName = type;
        statusText.setText(type);
        checkInHeaderLayout.setVisibility(VISIBLE);
        // Formats now as abbreviated month, day, 12-hour time and marker; the replace calls
        // upper-case a lower-case am or pm marker.
        checkInTimeText.setText(android.text.format.DateFormat.format("MMM dd hh:mm aaa", new java.util.Date())
                .toString().replace("am", "AM").replace("pm", "PM"));
        checkInButton.setEnabled(true);
        showCheckOutButton();
        // Clears notes, the special field and checkInData, so the next check-in starts empty.
        resetForm();
        showInfoDialog(getContext().getString(StringResources.checkin_successful));
    }

    void resetForm() {
        notesEditText.setText("");
        specialFieldEditText.setText("");
        specialFieldValue = "";
        checkInData.clear();
    }

    /**
     * Called with the user's geofenced projects (or the failed fetch).
     */
    void onGeofencesLoaded(Task<Object> task) {
        // Reset first, so a failed fetch leaves the flag false.
        hasGeofencedProjects = false;
        // A faulted or cancelled task, or a result that is not a List, counts as no projects; a
        // list holding only null also gives false.
        if (!task.isFaulted() && !task.isCancelled() && task.getResult() instanceof List) {
            for (Object project : (List<?>) task.getResult()) {
                if (project != null) {
                    hasGeofencedProjects = true;
                }
            }
        }
    }

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    void dismissCheckOutProgress() {
        if (checkOutProgressDialog != null) {
            checkOutProgressDialog.dismiss();
        }
    }

    /**
     * No location for a check-in: try again with a new fix, or check in at the fixed place.
     */
    void showLocationFailDialog(final byte[] imageBytes, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(StringResources.location_fail_alert_title)
                .setMessage(StringResources.location_fail_alert_msg)
                .setPositiveButton(StringResources.try_again, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        checkInButton.setEnabled(false);
                        progressDialog = showProgress(progressDialog, StringResources.retrieving_location_msg);
                        // Try again uses the Alt listener and a fresh location request instead of
                        // the last known location.
                        LocationClient.getInstance().setLastLocationListener(new CheckInLocationListenerAlt(AttendanceView.this, imageBytes));
                        LocationClient.getInstance().init(getContext());
                        LocationClient.getInstance().requestLocation();
                    }
                })
                .setNegativeButton(StringResources.checkin_anyway, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Passes stale as true, so the fixed place is flagged as not a real fix.
                        checkInWithLocation(fixedLocation(), imageBytes, true);
                    }
                })
                .show();
    }

    /**
     * No location for a check-out: try again with a new fix (a user with geofenced projects is
     * told that leaving the site checks out), or check out at the fixed place.
     */
    void showLocationFailDialog(Context context, final byte[] imageBytes) {
        new AlertDialog.Builder(context)
                .setTitle(StringResources.location_fail_alert_title)
                .setMessage(StringResources.location_fail_alert_msg)
                .setPositiveButton(StringResources.try_again, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // A user with geofenced projects gets the message instead, and no request
                        // is made.
                        if (hasGeofencedProjects) {
                            showInfoDialog(getContext().getString(StringResources.auto_checkout_msg));
                            return;
                        }
                        checkOutButton.setEnabled(false);
                        checkOutProgressDialog = showProgress(checkOutProgressDialog, StringResources.retrieving_location_msg);
                        LocationClient.getInstance().setLastLocationListener(new CheckOutLocationListenerAlt(AttendanceView.this, imageBytes));
                        LocationClient.getInstance().init(getContext());
                        LocationClient.getInstance().requestLocation();
                    }
                })
                .setNegativeButton(StringResources.checkout_anyway, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Passes stale as true for the fixed place, as with check-in.
                        checkOutWithLocation(fixedLocation(), true, imageBytes);
                    }
                })
                .show();
    }

    void showInfoDialog(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(StringResources.ok, new NoOpClickListener()).show();
    }

    /**
     * A message whose Close also clears the form.
     */
    private void showResultDialog(String message) {
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.info_alert, null);
        ((TextView) view.findViewById(ViewIds.tvInfoMessage)).setText(message);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        if (dialog.getWindow() != null) {
            // A transparent background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // The listener is given both this screen and the dialog before it is attached.
        ResetFormClickListener close = new ResetFormClickListener();
        close.attendanceView = this;
        close.dialog = dialog;
        view.findViewById(ViewIds.tvClose).setOnClickListener(close);
        dialog.show();
    }

    private AlertDialog showProgress(AlertDialog dialog, int messageRes) {
        // Created on first use and not cancelable, so back or an outside tap cannot dismiss it;
        // later calls reuse it with a new message.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getContext()).setCancelable(false).create();
        }
        dialog.setMessage(getContext().getString(messageRes));
        dialog.show();
        return dialog;
    }

    private static Location fixedLocation() {
        // A new Location on each call, with only latitude and longitude set; the provider name is
        // just a label.
        Location location = new Location("CustomLocation");
        location.setLatitude(FIXED_LATITUDE);
        location.setLongitude(FIXED_LONGITUDE);
        return location;
    }

    @Override
    public void showAddAnother() {
        addAnotherLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideAddAnother() {
        addAnotherLayout.setVisibility(GONE);
    }

    /**
     * A null placeholder leaves the field hidden.
     */
    @Override
    public void showSpecialField(String placeholder) {
        if (placeholder != null) {
            specialFieldLayout.setVisibility(VISIBLE);
            specialFieldEditText.setHint(placeholder);
        }
    }

    @Override
    public void hideSpecialField() {
        specialFieldLayout.setVisibility(GONE);
    }

    @Override
    public void scannedBeaconList(ArrayList<Beacon> beacons) {
        // Keeps the given list reference; the next check-in sends whichever list was given last.
        beaconList = beacons;
    }

    @Override
    public void campedONBeacon(Beacon beacon) {
        nearestBeacon = beacon;
    }

    @Override
    public void campedOffBeacon(Beacon beacon) {
        // Compares identity, so an equal but different Beacon object leaves the nearest beacon
        // set.
        if (nearestBeacon == beacon) {
            nearestBeacon = null;
        }
    }

    /**
     * Multi check-in and check-out notices, scan failures and permission requests are ignored on
     * this screen.
     */
    @Override
    public void checkedInMulti() {
    }

    @Override
    public void checkedOutMulti() {
    }

    @Override
    public void failedToScan() {
    }

    @Override
    public void requestPermission() {
    }

    @Override
    public void showCheckInButton() {
        // Exactly one of the two buttons is visible at a time.
        checkInButton.setVisibility(VISIBLE);
        checkOutButton.setVisibility(GONE);
    }

    @Override
    public void showCheckOutButton() {
        checkInButton.setVisibility(GONE);
        checkOutButton.setVisibility(VISIBLE);
    }
}
