/*
 * Runs the start-shift and end-shift (check-in and check-out) screen inside a host Activity. It
 * has a normal mode for the signed-in user and a kiosk mode, where an operator first picks a user
 * from a live list. initialize inflates the layout and chains four loads: preferences, assigned
 * project ids, geofenced projects and the current user. onUserLoaded then attaches Firebase
 * Realtime Database listeners, and their snapshots switch the layout between checked-in and
 * checked-out states. A check-in press re-runs initialize and passes through beginAttendance,
 * verifyAndProceed and checkBeaconsAndProceed to checkIn, which either asks the host for a selfie
 * (returned as a StartShiftImageEvent) or goes on with an empty image; that path gets a location,
 * sends the request and ends in onCheckedIn, and check-out mirrors it. The host must call attach
 * before images can arrive, and detach and cleanUp afterwards.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.analytics.AttendanceAnalytics;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.AttendanceCheckApi;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.AttendanceEventFetcher;
import com.renrirel.knownuggetssdk.analytics.geofence.GeofenceFetcher;
import com.renrirel.knownuggetssdk.broadcastReceivers.AlarmScheduler;
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.ProjectSearchDialog;
import com.renrirel.knownuggetssdk.dialogHelper.SelectionDialog;
import com.renrirel.knownuggetssdk.dialogHelper.UserSearchDialog;
import com.renrirel.knownuggetssdk.feed.UserAdapter;
import com.renrirel.knownuggetssdk.geocode.ReverseGeocodeTask;
import com.renrirel.knownuggetssdk.ml.ConfigDownloader;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.LocationSettingsHelper;
import com.renrirel.knownuggetssdk.utils.LogStub;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NotificationHelper;
import com.renrirel.knownuggetssdk.utils.PrefUtils;
import com.renrirel.knownuggetssdk.utils.PreferencesMirrorHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.LocationClient;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenter;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A LinearLayout that rebuilds its own children each time initialize runs. The hosting Context
 * must be an Activity that implements AttendanceViewListener, because initFromContext throws
 * otherwise. The selection dialogs also cast it to AppCompatActivity to reach the fragment
 * manager. The view also serves as the presenter's view contract and receives beacon callbacks
 * from BeaconApiHelper.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, AttendanceViewContract, BeaconApiHelper.BeaconApiListener {

    /**
     * Log tag shared by every Logger and Log call in this view except attach and detach, which log
     * under their own literal.
     */
    private static final String TAG = "AttendanceView";

    /**
     * Spinner row shown while the selected kiosk user's last event loads. Hidden by kioskListener
     * on data or cancel, and by kioskTimeoutRunnable after 10 s.
     */
    private LinearLayout lastCheckInProgress;
    /**
     * Department of the signed-in account in kiosk mode, read in setKioskAttendance. It is sent
     * with kiosk check-ins and check-outs, and checkOut compares it with lastDepartment before a
     * selfie check-out.
     */
    private String kioskDepartment;
    private LinearLayout errorLayout;
    /**
     * Department stored on the selected kiosk user's latest event, set by
     * setKioskAttendanceLastEventData; checkOut refuses a check-out when it differs from
     * kioskDepartment.
     */
    private String lastDepartment;
    private LinearLayout departmentLayout;
    private LinearLayout notesLayout;
    private EditText notesInput;
    private ListenerEditText specialFieldInput;
    private ImageView clearNotesButton;
    private ImageView clearSpecialFieldButton;
    private LinearLayout mnavTimeLayout;
    private LinearLayout normalTimeLayout;
    private LinearLayout orderNumberLayout;
    /**
     * Location-provider receiver. It is created and registered once by registerProvidersReceiver,
     * and cleanUp unregisters it when it is non-null.
     */
    private BroadcastReceiver providersReceiver;
    private LinearLayout svcLayout;
    private AttendanceViewPermCallbacks permCallbacks;
    private LinearLayout turboLayout;
    private ReverseGeocodeTask currentTask;
    /**
     * Hint text for the special field, taken from preferences and replaced by showSpecialField. It
     * is also passed to the history screen and to the kiosk attendance log.
     */
    private String specialFieldPlaceholder;
    /**
     * Key of the most recent event snapshot a listener delivered. Check-out requests send it to
     * identify which check-in they close, and logCheckEvent uses it after a check-out.
     */
    private String lastEventKey;
    /**
     * Set by the add-another button. While true, setNormalAttendance clears the form instead of
     * attaching the attendance listener, and a change of project, special field or service code
     * looks up the cache for an open check-in with that key. The presenter check-out clears it.
     */
    private boolean addAnotherMode;
    private String address;
    /**
     * Gate read and cleared by cacheListener. A retry of the check-in happens only while it is
     * true and the cache holds no matching event.
     */
    private boolean checkInAfterCacheQuery;
    /**
     * Project of the last check-in event, set from listener snapshots; check-out requests send it
     * as the project being closed.
     */
    String projectName;
    private AttendanceViewListener listener;
    /**
     * Each new check-in location request replaces it; after 15 s it restores the UI if
     * checkInInFlight is still true.
     */
    private CheckInTimeOutHandler checkInTimeoutHandler;
    com.zensadex.beaconstac.BeaconStacApp beaconstac;
    /**
     * Check-out counterpart of checkInTimeoutHandler, armed by checkOut(true, ...).
     */
    private CheckOutTimeOutHandler checkOutTimeoutHandler;
    /**
     * Armed for 10 s by fetchProjects and showSelector; on expiry it dismisses the fetching dialog
     * and cancels cancellationSource.
     */
    private ProjectsTimeOutHandler projectsTimeoutHandler;
    /**
     * Strongest beacon from the last getBeaconValue call, or the beacon passed in by the button
     * handlers. It is sent with every request and cleared by clearBeacons after success.
     */
    com.zensadex.beaconstac.models.Beacon nearestBeacon;
    /**
     * A new source is made per project or service fetch. The fetch helpers check its token only
     * when data arrives, so cancelling it makes that fetch end as cancelled.
     */
    private CancellationTokenSource cancellationSource;
    /**
     * These four mode flags are set to false in applyPreferences, whatever the stored preferences
     * hold.
     */
    private boolean multiCheckInEnabled;
    private boolean specialFieldRequired;
    private boolean turboEnabled;
    private TextView orderNumberText;
    private TextView svcText;
    private TextView turboText;
    Button checkInButton;
    private String selectedProjectName;
    private TextView checkInOrderNumberText;
    Button checkOutButton;
    /**
     * Query behind attendanceListener. It is reassigned by setAttendanceEventListenerQuery or
     * setAttendanceCacheEventListenerQuery, and submitCheckOut re-adds the listener to whichever
     * one is current.
     */
    private Query attendanceQuery;
    private TextView checkInSvcText;
    private Button addAnotherButton;
    private Query usersQuery;
    private TextView checkInTurboText;
    TextView lastCheckedInTimeText;
    /**
     * The selected kiosk user's last-event query; detachKioskListener removes kioskListener from
     * it before a user change or a request.
     */
    private Query kioskQuery;
    TextView lastProjectText;
    /**
     * Latest add-another cache lookup made by checkInWithProjectKey; cacheListener removes itself
     * from it after the first snapshot.
     */
    private Query cacheQuery;
    /**
     * Chosen service order. Its key is sent as the special field and its ID selects which service
     * codes to fetch.
     */
    private ServiceOrders selectedServiceOrder;
    private TextView timerText;
    /**
     * Chosen service code, whose code string is sent as the project in turbo requests;
     * resetSelection nulls it when the order changes.
     */
    private ServiceCode selectedServiceCode;
    private TextView selectProjectText;
    private ShiftAttendanceCallbacks shiftCallbacks;
    private TextView selectUserText;
    private ShiftSuccessMessageListener successMessageListener;
    private LinearLayout selectProjectLayout;
    /**
     * Shift being started or ended. The button handlers set it after initialize completes, and
     * success popups and beacon failure alerts read getLocation from it.
     */
    ShiftListItem shiftItem;
    private LinearLayout viewHistoryLayout;
    private ProgressDialog fetchingDialog;
    private AttendancePresenterContract presenter;
    private LinearLayout buttonLayout;
    private ProgressDialog progressDialog;
    private DatabaseReference assignedProjectsRef;
    LinearLayout progressLayout;
    private ProgressDialog loadingDialog;
    private LinearLayout resetLayout;
    private LinearLayout specialFieldLayout;
    private RelativeLayout userRow;
    private RelativeLayout typeRow;
    private User selectedUser;
    RelativeLayout checkInHeader;
    private User currentUser;
    private RelativeLayout kioskCheckInHeader;
    RelativeLayout serviceCheckInHeader;
    private TextView lastEventTitleText;
    private TextView kioskLastEventTimeText;
    private TextView beaconScanningText;
    private TextView departmentNameText;
    TextView serviceLastCheckedInText;
    /**
     * Start time for the running timer, in epoch milliseconds. It comes from the event's
     * createdAt, from the device clock when pendingCheckInTime is set, or from checkIn's timestamp
     * argument.
     */
    private long checkInTime = 0L;
    /**
     * Created on the thread that constructs the view, so timer ticks run on that thread's looper.
     */
    private Handler timerHandler = new Handler();
    /**
     * Read by timerRunnable on each tick; clearing it makes the next tick write 0:00:00 and stop
     * reposting.
     */
    private boolean timerRunning = true;
    /**
     * Copy of scannedBeacons taken by getBeaconValue just before a request. It is the list
     * actually sent, and clearBeacons empties it after success.
     */
    private ArrayList<com.zensadex.beaconstac.models.Beacon> beaconList = new ArrayList<>();
    /**
     * Latest list from scannedBeaconList or from the button handlers' argument. getBeaconValue
     * copies it into beaconList when a request starts.
     */
    ArrayList<com.zensadex.beaconstac.models.Beacon> scannedBeacons = new ArrayList<>();
    /**
     * BluetoothAdapter.getDefaultAdapter returns null on devices without Bluetooth, so each use
     * checks for null first.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Backing list for the project dialog, rebuilt by onProjectNamesLoaded with the general type
     * at index 0.
     */
    private List<String> projectNames = new ArrayList<>();
    private boolean beaconEnabled = false;
    private boolean beaconClockOutEnabled = false;
    private boolean beaconOptional = false;
    private boolean devOptCheckRequired = false;
    /**
     * The timeout handlers act only while these are true. retryCheckIn and retryCheckOut set them,
     * and the code that receives a location (or starts a kiosk request) clears them, so a late
     * timeout leaves a request in progress alone.
     */
    private boolean checkInInFlight = true;
    private boolean checkOutInFlight = true;
    /**
     * Updated by handleGeofences and by assignedProjectsListener; while true, retryCheckOut shows
     * the auto check-out message instead of checking out.
     */
    private boolean hasGeofencedProjects = false;
    /**
     * Kiosk user list, replaced in setKioskAttendance and then kept current by usersListener.
     */
    private List<User> usersList = new ArrayList<>();
    private boolean usersLoaded = false;
    /**
     * Set by loadUsers when the list was empty, so setKioskAttendance opens the user dialog once
     * the users arrive.
     */
    private boolean pendingUsersDisplay = false;
    private boolean userSelected = false;
    private boolean kioskMode = false;
    /**
     * Ensures attachUsersListener adds usersListener to the users node only once.
     */
    private boolean usersListenerAttached = false;
    /**
     * Set by checkInWithImage; the next applied check-in event takes the device clock for the
     * timer instead of its createdAt, then the flag clears.
     */
    private boolean pendingCheckInTime = false;
    /**
     * Beacon the device is currently camped on, used for the scanning label; Bluetooth turning off
     * clears it.
     */
    com.zensadex.beaconstac.models.Beacon campedBeacon = null;
    /**
     * Runs kioskTimeoutRunnable; cancelKioskTimeout removes all its callbacks.
     */
    private Handler kioskHandler = new Handler();
    /**
     * Runs serverTimeoutRunnable while the kiosk users load.
     */
    private Handler serverHandler = new Handler();
    private boolean hideTime = false;
    /**
     * When true, check-in and check-out proceed without network. The address is then replaced with
     * a fixed message if there is no network, and the location-accuracy dialog after a fallback
     * location is skipped.
     */
    private boolean fetchDeviceTime = false;
    /**
     * Selfie mode from preferences. checkIn and checkOut treat "both" and "default" (compared
     * case-insensitively) as needing the camera in their own ways; any other value sends an empty
     * image.
     */
    private String selfieConfig = "default";
    /**
     * Timestamps of the last accepted clicks, used by the 1000, 1500 and 2000 ms debounces.
     */
    private long lastProjectClick = 0L;
    private long lastUsersClick = 0L;
    /**
     * Set once a project is chosen; cacheListener passes it to resetLastInfo so a chosen project
     * survives an empty cache lookup.
     */
    private boolean projectSelected = false;
    private String selectedTurbo = "";
    private long lastCheckInClick = 0L;
    private long lastCheckOutClick = 0L;
    ArrayList<ServiceOrders> serviceOrdersList = new ArrayList<>();
    ArrayList<ServiceCode> serviceCodesList = new ArrayList<>();
    /**
     * When true, each successful check-in or check-out opens the barcode scanner with the event
     * key and delays the success popup by 2 s.
     */
    private boolean safeEntryEnabled = false;
    /**
     * ML config name from preferences. When non-empty, callCheckIn and callCheckOut run the selfie
     * through ConfigDownloader.recognizeImage first and continue only if no error comes back.
     */
    private String mlConfig = "";
    /**
     * Extra key-value payload sent with check-in, check-out and log calls; clearExtraData empties
     * it.
     */
    HashMap<String, Object> extraData = new HashMap<>();

    /**
     * Tracks whether the user's assignedProjects node has any children; a cancelled read counts as
     * none.
     */
    private ValueEventListener assignedProjectsListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            hasGeofencedProjects = false;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A node with children sets the flag. Missing or empty data clears it, so
            // retryCheckOut allows a manual check-out again.
            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0L) {
                hasGeofencedProjects = true;
            } else {
                hasGeofencedProjects = false;
            }
        }
    };

    /**
     * Keeps the kiosk user list in step with the organization's users node after the first full
     * load in setKioskAttendance.
     */
    private ChildEventListener usersListener = new ChildEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            if (dataSnapshot.getValue() != null) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(dataSnapshot.getKey());
                    if (!usersList.contains(user)) {
                        // Both arms of the conditional reduce to the same rule: the user needs a
                        // non-empty first name, must not be a kiosk account and must be active; a
                        // missing last name only changes which arm is checked.
                        if (user.getFirstName() != null && user.getLastName() != null && !user.getFirstName().isEmpty()
                                && !user.getLastName().isEmpty() ? !user.isIsKiosk() && user.isIsActive()
                                : user.getFirstName() != null && !user.getFirstName().isEmpty() && !user.isIsKiosk()
                                && user.isIsActive()) {
                            usersList.add(user);
                        }
                        // Sort runs after every new key, even when the user was filtered out, so
                        // the list stays name-ordered.
                        UserUtils.sortUsersByName(usersList);
                    }
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            if (dataSnapshot.getValue() != null) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(dataSnapshot.getKey());
                    if (usersList.contains(user)) {
                        if (user.getFirstName() != null && user.getLastName() != null && !user.getFirstName().isEmpty()
                                && !user.getLastName().isEmpty()) {
                            if (user.isIsKiosk() || !user.isIsActive()) {
                                usersList.remove(user);
                            } else {
                                // indexOf relies on User.equals matching the fresh snapshot object
                                // to the stored one, as contains did just above.
                                usersList.set(usersList.indexOf(user), user);
                            }
                        } else if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                            if (user.isIsKiosk() || !user.isIsActive()) {
                                usersList.remove(user);
                            } else {
                                usersList.set(usersList.indexOf(user), user);
                            }
                        }
                    } else if (user.getFirstName() != null && user.getLastName() != null
                            && !user.getFirstName().isEmpty() && !user.getLastName().isEmpty()
                            ? !user.isIsKiosk() && user.isIsActive()
                            : user.getFirstName() != null && !user.getFirstName().isEmpty() && !user.isIsKiosk()
                            && user.isIsActive()) {
                        usersList.add(user);
                    }
                    UserUtils.sortUsersByName(usersList);
                }
            }
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(dataSnapshot.getKey());
                    usersList.remove(user);
                }
            }
        }
    };

    /**
     * Normal-mode state driver. attendanceQuery is limited to the newest event, so each snapshot
     * holds at most one child. That child decides the checked-in or checked-out layout, and
     * shiftCallbacks is told which action applies next.
     */
    private ValueEventListener attendanceListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            hideProgress();
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Any delivery ends the loading state, including an empty one.
            progressLayout.setVisibility(GONE);
            if (dataSnapshot.getValue() != null) {
                for (DataSnapshot eventSnapshot : dataSnapshot.getChildren()) {
                    AttendanceEvent event = eventSnapshot.getValue(AttendanceEvent.class);
                    if (event != null) {
                        // Only the literal "checkIn" counts as open; every other event value takes
                        // the checked-out path below.
                        if (event.getEvent().equals("checkIn")) {
                            if (shiftCallbacks != null) {
                                shiftCallbacks.setCheckOut();
                            }
                            lastEventKey = eventSnapshot.getKey();
                            // Layout states are set before applyLastEvent so the texts it fills
                            // are already visible and the timer starts on the shown header.
                            setNormalAttendanceViewStatesAfterCheckedIn(event);
                            applyLastEvent(event);
                            updateAddAnotherVisibility(true);
                            disableSpecialField();
                            // continue skips the checked-out handling below for this child.
                            continue;
                        }
                        if (shiftCallbacks != null) {
                            shiftCallbacks.setCheckIn();
                        }
                        showNormalCheckedOut();
                        resetFields();
                        updateAddAnotherVisibility(false);
                        enableSpecialField();
                    }
                }
            } else {
                if (shiftCallbacks != null) {
                    shiftCallbacks.setCheckIn();
                }
                showNormalCheckedOut();
                resetFields();
                updateAddAnotherVisibility(false);
                enableSpecialField();
            }
        }
    };

    /**
     * Result of an add-another cache lookup by queryEvent key. An open check-in for that key takes
     * over the screen; otherwise the form stays checked out and may trigger a pending retry.
     */
    private ValueEventListener cacheListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // cacheQuery.removeEventListener(this) is the same call detachCacheListener makes.
            // It is issued before anything else so a later change on the cache node does not
            // re-run this logic.
            cacheQuery.removeEventListener(this);
            if (dataSnapshot.getValue() != null) {
                checkInAfterCacheQuery = false;
                for (DataSnapshot eventSnapshot : dataSnapshot.getChildren()) {
                    AttendanceEvent event;
                    try {
                        event = eventSnapshot.getValue(AttendanceEvent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (event != null) {
                        // Same open-event handling as attendanceListener, without notifying
                        // shiftCallbacks.
                        if (event.getEvent().equals("checkIn")) {
                            lastEventKey = eventSnapshot.getKey();
                            setNormalAttendanceViewStatesAfterCheckedIn(event);
                            applyLastEvent(event);
                            updateAddAnotherVisibility(true);
                            disableSpecialField();
                            continue;
                        }
                        showNormalCheckedOut();
                        resetFields();
                        updateAddAnotherVisibility(false);
                        enableSpecialField();
                    }
                }
            } else {
                showNormalCheckedOut();
                // Unlike resetFields, this keeps the chosen project text when projectSelected is
                // true and only stops the timer.
                resetLastInfo(projectSelected);
                updateAddAnotherVisibility(false);
                enableSpecialField();
                // Retries only in add-another mode, with a non-empty special field, when
                // checkInAfterCacheQuery was set; the flag is cleared first so the retry happens
                // once.
                if (addAnotherMode && !specialFieldInput.getText().toString().trim().isEmpty()
                        && checkInAfterCacheQuery) {
                    checkInAfterCacheQuery = false;
                    retryCheckIn();
                }
            }
        }
    };

    /**
     * Shows the selected kiosk user's latest event. The 10 s timeout and the spinner are cleared
     * on any outcome, so a late timeout cannot reset a user whose data already arrived.
     */
    private ValueEventListener kioskListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            cancelKioskTimeout();
            hideLastCheckInProgress();
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            cancelKioskTimeout();
            hideLastCheckInProgress();
            if (dataSnapshot.getValue() != null) {
                ArrayList<AttendanceEvent> events = new ArrayList<>();
                for (DataSnapshot eventSnapshot : dataSnapshot.getChildren()) {
                    // lastEventKey takes each child's key in turn and ends on the last one, which
                    // is the newest because kioskQuery orders by createdAt.
                    lastEventKey = eventSnapshot.getKey();
                    AttendanceEvent event = eventSnapshot.getValue(AttendanceEvent.class);
                    if (event != null) {
                        events.add(event);
                    }
                }
                if (!events.isEmpty()) {
                    showKioskLastEventLayouts();
                    // Fills the time, department, projectName and lastDepartment before
                    // showKioskCheckedIn reads projectName.
                    setKioskAttendanceLastEventData(events.get(0));
                    if (events.get(0).getEvent().equals("checkIn")) {
                        showKioskCheckedIn(events.get(0));
                        return;
                    }
                    showKioskCheckedOut(events.get(0));
                    return;
                }
            }
            // Reached when the snapshot is empty or no child mapped to an event.
            showKioskNoEvent();
        }
    };

    /**
     * Follows Bluetooth state for the beacon label. Turning on restarts scanning and briefly
     * disables the action buttons through waitAndDoCheckInCheckOut; turning off only hides the
     * label.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    // STATE_OFF also forgets the camped beacon, so updateBluetoothLabel later
                    // shows the scanning text rather than a stale name.
                    case BluetoothAdapter.STATE_OFF:
                        Logger.logDebug(TAG, "Turned off BT");
                        hideBeaconText();
                        campedBeacon = null;
                        return;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.logDebug(TAG, "Turning on BT");
                        hideBeaconText();
                        // break (rather than return) lets TURNING_ON and ON fall through to
                        // waitAndDoCheckInCheckOut after the switch.
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.logDebug(TAG, "Turned on BT");
                        startBeaconStacService();
                        showBeaconLabel(getContext().getString(StringResources.micro_loc_scanning_text));
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.logDebug(TAG, "Turning off BT");
                        hideBeaconText();
                        return;
                    default:
                        return;
                }
                // Reached only for STATE_TURNING_ON and STATE_ON; the off states and unknown
                // values return first.
                waitAndDoCheckInCheckOut();
            }
        }
    };

    private Runnable timerRunnable = new Runnable() {
        // A start time in the future is clamped to now, so the timer shows zero rather than a
        // negative value. Example: checkInTime 5,000 ms ahead gives 0; checkInTime 3,725,000 ms in
        // the past gives 3,725,000, which is passed to Helper.formatMillis.
        private long elapsedMillis() {
            long start = checkInTime;
            if (System.currentTimeMillis() < checkInTime) {
                start = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - start;
        }

        @Override
        public void run() {
            timerText.setText(Helper.formatMillis(elapsedMillis()));
            // The runnable reposts itself a second later while timerRunning is true, so the text
            // refreshes with each second it shows. When timerRunning is false it writes
            // "0:00:00" once and stops reposting. That is how showKioskCheckedOut and
            // showCheckInEntry halt the timer without removing the callback.
            if (timerRunning) {
                if (timerHandler != null) {
                    timerHandler.postDelayed(this, 1000L);
                }
            } else {
                timerText.setText("0:00:00");
            }
        }
    };

    /**
     * Fires 10 s after setKioskLastAttendanceEvent when kioskListener has not answered. It returns
     * to the user picker and the toast says whether the network is missing.
     */
    private Runnable kioskTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelKioskTimeout();
            resetUserSelection();
            hideLastCheckInProgress();
            kioskCheckInHeader.setVisibility(GONE);
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                showToast(getContext().getString(StringResources.no_internet_connection_available));
            } else {
                showToast(getContext().getString(StringResources.cant_fetch_attendance_event_for_user));
            }
        }
    };

    /**
     * Fires 10 s after setKioskAttendance starts loading users, unless the users task cancels it
     * first.
     */
    private Runnable serverTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelServerTimeout();
            hideProgress();
            showToast(getContext().getString(StringResources.couldnot_reach_server_msg));
        }
    };

    /**
     * All three constructors go through initFromContext; no layout exists until initialize runs.
     */
    public ShiftAttendanceView(Context context) {
        super(context);
        initFromContext(context, null);
    }

    public ShiftAttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromContext(context, attrs);
    }

    public ShiftAttendanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromContext(context, attrs);
    }

    /**
     * Builds the layout and loads everything the screen needs, in this order: preferences,
     * assigned project ids, geofenced projects, then the current user. Every call replaces the
     * layout with a new view_attendance and the presenter with a new one. Nothing happens unless
     * Helper.isAuthenticated is true.
     */
    private Task<Void> initialize() {
        // Completed only when the user step succeeds. When the view is not authenticated or any
        // step fails, the returned task never completes, so continuations chained by
        // onCheckInBtnClicked and endShift do not run.
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        // Without authentication the current layout and presenter stay as they were.
        if (Helper.isAuthenticated(getContext()) && LayoutInflater.from(getContext()) != null) {
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(LayoutIds.view_attendance, this, true);
            // The old presenter is destroyed before a new one is made, so re-running initialize
            // keeps only one.
            if (presenter != null)
                presenter.destroy();
            presenter = new AttendancePresenter(this);
            presenter.getSpecialField(getContext());
            // bindViews must follow the inflate, because every findViewById looks in the layout
            // just added.
            bindViews();
            showProgressState();
            // Only marks the organization's projects node keepSynced; nothing listens to it here.
            subscribeProjects();
            // Each step goes to the error layout when either state check on its input task fails,
            // and hands on a cancelled task, so the steps after it show the error too and the
            // user step is never reached. The bRetry button calls retryLoad, which runs
            // initialize again.
            PreferencesMirrorHelper.getPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
                @Override
                public Task<ArrayList<String>> then(Task<Preferences> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        if (task.getResult() != null) {
                            applyPreferences(task.getResult());
                        }
                        // Without preferences (none stored, or the read failed: the helper gives
                        // null for both) the defaults stay.
                        return GeofenceFetcher.fetchAssignedProjects(getContext());
                    }
                    showErrorState();
                    return Task.cancelled();
                }
            }).continueWithTask(new Continuation<ArrayList<String>, Task<List<GeofencedProject>>>() {
                @Override
                public Task<List<GeofencedProject>> then(Task<ArrayList<String>> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        ArrayList<String> orgList = task.getResult();
                        return GeofenceFetcher.fetchGeofencedProjects(getContext(), orgList);
                    }
                    showErrorState();
                    return Task.cancelled();
                }
            }).continueWithTask(new Continuation<List<GeofencedProject>, Task<User>>() {
                @Override
                public Task<User> then(Task<List<GeofencedProject>> task) {
                    // handleGeofences also re-subscribes assignedProjectsListener before the user
                    // is fetched.
                    if (!task.isCancelled() && !task.isFaulted()) {
                        handleGeofences(task);
                        return Helper.getUser(getContext(), UserUtils.getCurrentUser(getContext()).getKey());
                    }
                    showErrorState();
                    return Task.cancelled();
                }
            }).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        // Guarded so a repeat delivery cannot set the result twice, which
                        // TaskCompletionSource.setResult would reject.
                        if (!tcs.getTask().isCompleted()) {
                            tcs.setResult(null);
                        }
                        onUserLoaded(task);
                        return null;
                    }
                    showErrorState();
                    return null;
                }
            });
            // Return value is discarded; only the call reaches the host.
            if (listener != null) {
                listener.getApiKey();
            }
        }
        return tcs.getTask();
    }

    /**
     * With Bluetooth off the label is hidden; otherwise it names the camped beacon or says
     * scanning. A null adapter takes the showing branch.
     */
    private void updateBluetoothLabel() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            hideBeaconText();
        } else {
            showBeaconLabel(campedBeacon == null ? getContext().getString(StringResources.micro_loc_scanning_text)
                    : getContext().getString(StringResources.micro_loc_label) + " " + campedBeacon.getName());
        }
    }

    final void hideBeaconText() {
        if (beaconScanningText != null) {
            beaconScanningText.setVisibility(GONE);
        }
    }

    /**
     * removeCallbacks before post keeps a single tick chain, so repeated starts do not speed up
     * the display.
     */
    private void startTimer() {
        timerRunning = true;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.post(timerRunnable);
        }
    }

    /**
     * Unlike showCheckInEntry, this removes the pending tick as well, so no further update runs.
     */
    private void stopTimer() {
        timerRunning = false;
        timerText.setText("0:00:00");
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * One dialog is reused across fetches. Any exception, including the Activity cast in
     * getActivity, is swallowed so a fetch never crashes the view.
     */
    private void showFetchingDialog() {
        try {
            if (!getActivity().isFinishing()) {
                // Kept for reuse; only the message changes between shows.
                if (fetchingDialog == null) {
                    fetchingDialog = new ProgressDialog(getContext());
                }
                fetchingDialog.setMessage(getContext().getString(StringResources.fetching_types_msg));
                // Cancelable, unlike the progress and loading dialogs, so the user can back out of
                // a slow fetch.
                fetchingDialog.setCancelable(true);
                fetchingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    private void dismissFetchingDialog() {
        try {
            if (fetchingDialog != null) {
                fetchingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismiss errors such as a detached window are swallowed.
     */
    final void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    final void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    private void showError() {
        errorLayout.setVisibility(VISIBLE);
    }

    private void hideError() {
        errorLayout.setVisibility(GONE);
    }

    private void showProgressState() {
        showProgress();
        hideError();
    }

    /**
     * Used by every failed initialize step; the error layout holds the retry button that re-runs
     * initialize.
     */
    private void showErrorState() {
        hideProgress();
        showError();
    }

    private void hideProgressAndError() {
        hideProgress();
        hideError();
    }

    private void showLastCheckInProgress() {
        lastCheckInProgress.setVisibility(VISIBLE);
    }

    private void hideLastCheckInProgress() {
        lastCheckInProgress.setVisibility(GONE);
    }

    private void refreshProjectSelector() {
    }

    private void dismissKeyboard() {
        try {
            Config.dismissKeyboard(getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Caches every view from the freshly inflated layout and routes all clickable children to
     * onClick. It must run after each inflate, because the fields otherwise point at views that
     * were removed.
     */
    private void bindViews() {
        userRow = (RelativeLayout) findViewById(ViewIds.rlUser);
        typeRow = (RelativeLayout) findViewById(ViewIds.rlType);
        checkInHeader = (RelativeLayout) findViewById(ViewIds.rlCheckInHeader);
        kioskCheckInHeader = (RelativeLayout) findViewById(ViewIds.rlKioskCheckInHeader);
        lastCheckInProgress = (LinearLayout) findViewById(ViewIds.lastCheckInProgress);
        buttonLayout = (LinearLayout) findViewById(ViewIds.llButton);
        viewHistoryLayout = (LinearLayout) findViewById(ViewIds.llViewHistoryWrap);
        progressLayout = (LinearLayout) findViewById(ViewIds.llProgress);
        errorLayout = (LinearLayout) findViewById(ViewIds.llError);
        departmentLayout = (LinearLayout) findViewById(ViewIds.llDepartment);
        notesLayout = (LinearLayout) findViewById(ViewIds.llNotes);
        resetLayout = (LinearLayout) findViewById(ViewIds.llReset);
        ImageView selectUserIcon = (ImageView) findViewById(ViewIds.select_user_icon_iv);
        TextView selectUserIconText = (TextView) findViewById(ViewIds.select_user_icon_tv);
        checkInButton = (Button) findViewById(ViewIds.btnCheckIn);
        checkOutButton = (Button) findViewById(ViewIds.btnCheckOut);
        timerText = (TextView) findViewById(ViewIds.tvTimer);
        lastCheckedInTimeText = (TextView) findViewById(ViewIds.tvLastCheckedInTime);
        lastProjectText = (TextView) findViewById(ViewIds.tvLastCheckedInProjectName);
        LinearLayout selectUserLayout = (LinearLayout) findViewById(ViewIds.llSelectUser);
        selectProjectLayout = (LinearLayout) findViewById(ViewIds.llSelectProject);
        selectProjectText = (TextView) findViewById(ViewIds.tvSelectProject);
        selectUserText = (TextView) findViewById(ViewIds.tvSelectUser);
        lastEventTitleText = (TextView) findViewById(ViewIds.tvLastEventTitle);
        kioskLastEventTimeText = (TextView) findViewById(ViewIds.tvKioskLastEventTime);
        departmentNameText = (TextView) findViewById(ViewIds.tvDepartmentName);
        beaconScanningText = (TextView) findViewById(ViewIds.tvBeaconScanning);
        addAnotherButton = (Button) findViewById(ViewIds.tvAddAnother);
        // The retry control is a CardButton; only its FrameLayout side is needed for the click
        // listener.
        FrameLayout retryButton = (CardButton) findViewById(ViewIds.bRetry);
        notesInput = (EditText) findViewById(ViewIds.etNotes);
        specialFieldInput = (ListenerEditText) findViewById(ViewIds.etSpecialField);
        specialFieldLayout = (LinearLayout) findViewById(ViewIds.llSpecialField);
        clearNotesButton = (ImageView) findViewById(ViewIds.ivClear);
        clearSpecialFieldButton = (ImageView) findViewById(ViewIds.ivClearSpecialField);
        mnavTimeLayout = (LinearLayout) findViewById(ViewIds.mnav_time_layout);
        normalTimeLayout = (LinearLayout) findViewById(ViewIds.normal_time_layout);
        orderNumberText = (TextView) findViewById(ViewIds.tvSelectOrderNumber);
        svcText = (TextView) findViewById(ViewIds.tvSelectSvc);
        turboText = (TextView) findViewById(ViewIds.tvSelectTurbo);
        orderNumberLayout = (LinearLayout) findViewById(ViewIds.llSelectOrderNumber);
        svcLayout = (LinearLayout) findViewById(ViewIds.llSelectSvc);
        turboLayout = (LinearLayout) findViewById(ViewIds.llSelectTurbo);
        checkInOrderNumberText = (TextView) findViewById(ViewIds.tvCheckInOrderNumber);
        checkInSvcText = (TextView) findViewById(ViewIds.tvCheckInSvc);
        checkInTurboText = (TextView) findViewById(ViewIds.tvCheckInTurbo);
        serviceCheckInHeader = (RelativeLayout) findViewById(ViewIds.rlServiceCheckInHeader);
        serviceLastCheckedInText = (TextView) findViewById(ViewIds.tvServiceLastCheckedInTime);
        // Starts from a zeroed timer and a visible check-in button until a listener snapshot says
        // otherwise.
        timerText.setText("0:00:00");
        checkInButton.setVisibility(VISIBLE);
        selectUserLayout.setOnClickListener(this);
        selectProjectLayout.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        viewHistoryLayout.setOnClickListener(this);
        selectUserIconText.setOnClickListener(this);
        selectUserIcon.setOnClickListener(this);
        clearNotesButton.setOnClickListener(this);
        clearSpecialFieldButton.setOnClickListener(this);
        addAnotherButton.setOnClickListener(this);
        orderNumberLayout.setOnClickListener(this);
        svcLayout.setOnClickListener(this);
        turboLayout.setOnClickListener(this);
        // Text watchers are added after the views are bound, so they attach to the new inputs.
        setInputListeners();
    }

    private void setInputListeners() {
        notesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The clear icon tracks whether the field has text; an empty field hides it.
                if (sequence.toString().isEmpty()) {
                    clearNotesButton.setVisibility(GONE);
                } else {
                    clearNotesButton.setVisibility(VISIBLE);
                }
            }
        });
        specialFieldInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (sequence.toString().isEmpty()) {
                    clearSpecialFieldButton.setVisibility(GONE);
                } else {
                    clearSpecialFieldButton.setVisibility(VISIBLE);
                }
            }
        });
        specialFieldInput.setKeyImeChangeListener(new ListenerEditText.KeyImeChangeListener() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Only key-down is handled, so a single back press triggers one lookup, not two.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }
                // In add-another mode the back key looks up an open check-in for project name plus
                // upper-cased special field. Example: project "Site A" and field " ab12 " give the
                // key "Site AAB12".
                if (keyCode == KeyEvent.KEYCODE_BACK && !turboEnabled && addAnotherMode && currentUser != null) {
                    checkInWithProjectKey(getCheckInProjectName() + getSpecialFieldValue(), currentUser);
                }
            }
        });
        specialFieldInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done closes the keyboard and runs the same add-another lookup as the back key;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismissKeyboard();
                    if (!turboEnabled && addAnotherMode && currentUser != null) {
                        checkInWithProjectKey(getCheckInProjectName() + getSpecialFieldValue(), currentUser);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Listens to the current user's assignedProjects node; see assignedProjectsListener. Each call
     * moves the listener from the node of the call before.
     */
    private void subscribeAssignedProjects() {
        detachAssignedProjectsListener();
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        assignedProjectsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(orgId).child("users").child(Helper.getUser(getContext()).getUid()).child("assignedProjects");
        // keepSynced keeps the node cached locally so later reads can be answered from the cache.
        assignedProjectsRef.keepSynced(true);
        assignedProjectsRef.addValueEventListener(assignedProjectsListener);
    }

    /**
     * Kiosk mode never uses the special field or the add-another button.
     */
    private void hideSpecialFieldAndAddAnother() {
        specialFieldLayout.setVisibility(GONE);
        addAnotherButton.setVisibility(GONE);
    }

    /**
     * Kiosk idle state: only the user row, reset area and history link remain visible.
     */
    private void showUserSelectionLayout() {
        userRow.setVisibility(VISIBLE);
        typeRow.setVisibility(GONE);
        checkInHeader.setVisibility(GONE);
        kioskCheckInHeader.setVisibility(GONE);
        buttonLayout.setVisibility(GONE);
        timerText.setVisibility(GONE);
        resetLayout.setVisibility(VISIBLE);
        viewHistoryLayout.setVisibility(VISIBLE);
        notesLayout.setVisibility(GONE);
        specialFieldLayout.setVisibility(GONE);
    }

    private void attachUsersListener() {
        // The flag prevents a second child listener, which would deliver every user twice.
        if (!usersListenerAttached) {
            String orgId = UserUtils.getPrimaryOrgId(getContext());
            usersQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations").child(orgId).child("users");
            usersQuery.addChildEventListener(usersListener);
            usersListenerAttached = true;
        }
    }

    /**
     * Raises checkInInFlight again so the 15 s timeout can restore the UI if this new attempt
     * stalls.
     */
    private void retryCheckIn() {
        checkInInFlight = true;
        beginAttendance(true);
    }

    /**
     * Non-cancelable, so a check-in cannot be dismissed while the request runs; onCheckedIn or a
     * failure handler dismisses it.
     */
    private void showProgressDialog(int resId) {
        try {
            if (!getActivity().isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                }
                progressDialog.setMessage(getContext().getString(resId));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fails fast when the Context does not implement AttendanceViewListener, since check-in,
     * check-out and history all report to it.
     */
    private void initFromContext(Context context, AttributeSet attrs) {
        if (!(getContext() instanceof AttendanceViewListener)) {
            throw new RuntimeException(getContext().toString() + " must implement ShiftAttendanceViewListener");
        }
        listener = (AttendanceViewListener) getContext();
        onAttachedToWindow();
    }

    /**
     * Shown after a check-in or check-out made with the fallback location while fetchDeviceTime is
     * off. action fills the title, and the neutral button opens a video with ACTION_VIEW.
     */
    private void showLocationAccuracyDialog(Context context, String action) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getContext().getString(StringResources.you_have_been) + " " + action + " "
                        + getContext().getString(StringResources.with_app_loc));
                builder.setMessage(getContext().getString(StringResources.ignore_continue_normal) + "\n"
                        + getContext().getString(StringResources.calibrate_compass_text));
                // Continue only closes the dialog.
                builder.setPositiveButton(StringResources.continue_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                builder.setNeutralButton(StringResources.show_me_how, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.youtube.com/watch?v=eR4BGNcrzkc"));
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), StringResources.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Offered when no location came back for a check-out. Try again restarts the flow; the other
     * button checks out at a fixed coordinate pair with randomLocation set.
     */
    void showCheckOutLocationFailDialog(Context context, final byte[] compressedBitmapData) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(StringResources.location_fail_alert_title);
                builder.setMessage(StringResources.location_fail_alert_msg);
                builder.setPositiveButton(StringResources.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        retryCheckOut();
                    }
                });
                builder.setNegativeButton(StringResources.checkout_anyway, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // These coordinates act as a marker: performCheckOut and
                        // checkInWithLocation compare against the same pair and drop the address
                        // when they match.
                        Location location = new Location("CustomLocation");
                        location.setLatitude(66.5295485);
                        location.setLongitude(25.8390469);
                        performCheckOut(location, true, compressedBitmapData);
                        showToast(getContext().getString(StringResources.checked_out_with_random_location));
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Final check-out step once a location is known. Kiosk mode calls AttendanceCheckApi directly;
     * normal mode resolves the address text and hands off to submitCheckOut. A null location
     * returns the buttons to the checked-in layout instead.
     */
    void performCheckOut(Location location, final boolean randomLocation, byte[] compressedBitmapData) {
        // Clearing the flag stops checkOutTimeoutHandler from dismissing the loading dialog while
        // the request is under way.
        checkOutInFlight = false;
        if (location != null) {
            showLoadingDialog(StringResources.checking_out_msg);
            if (kioskMode) {
                checkInHeader.setVisibility(GONE);
                lastCheckedInTimeText.setText("");
                selectProjectLayout.setVisibility(VISIBLE);
                lastProjectText.setVisibility(INVISIBLE);
                refreshProjectSelector();
                checkOutButton.setEnabled(true);
                // Detached first so the kiosk listener's own snapshot does not redraw the screen
                // during the request.
                detachKioskListener();
                AttendanceCheckApi.checkOutWithLocation(getContext(), location.getLatitude(), location.getLongitude(),
                        address, compressedBitmapData, projectName, beaconList, nearestBeacon, randomLocation,
                        selectedUser, kioskDepartment, null).onSuccess(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        // Success returns the kiosk screen to the idle user-selection state and
                        // reports to onCheckedOut.
                        stopTimer();
                        dismissLoadingDialog();
                        selectedUser = null;
                        typeRow.setVisibility(GONE);
                        kioskCheckInHeader.setVisibility(GONE);
                        selectUserText.setText(StringResources.select_user);
                        checkInButton.setVisibility(GONE);
                        checkOutButton.setVisibility(GONE);
                        showKioskSuccessAlert(getContext().getString(StringResources.checkout_successful), projectName,
                                kioskDepartment, "");
                        resetLayout.setVisibility(VISIBLE);
                        timerText.setVisibility(GONE);
                        hideBeaconText();
                        onCheckedOut(randomLocation, task.getResult());
                        return null;
                    }
                }).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        dismissLoadingDialog();
                        // Only KNSDKException failures get an alert. Code 750 picks
                        // please_connect_try_again, 752 picks please_try_again, and any other code
                        // or error type shows nothing.
                        if ((task.isFaulted() || task.isCancelled()) && task.getError() instanceof KNSDKException) {
                            int retryMessage;
                            if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                                retryMessage = StringResources.please_connect_try_again;
                            } else {
                                if (((KNSDKException) task.getError()).getErrorCode() != 752) {
                                    return null;
                                }
                                retryMessage = StringResources.please_try_again;
                            }
                            showInfoAlert(getContext().getString(StringResources.not_checked_out) + "\n"
                                    + getContext().getString(retryMessage));
                        }
                        return null;
                    }
                });
            } else {
                showCheckedOutLayout();
                lastCheckedInTimeText.setText("");
                serviceLastCheckedInText.setText("");
                checkOutButton.setEnabled(true);
                // Exact equality is enough because the fallback location is built from these same
                // literals.
                if (location.getLatitude() == 66.5295485 && location.getLongitude() == 25.8390469) {
                    address = null;
                } else if (fetchDeviceTime && !NetworkUtils.isNetworkAvailable(getContext())) {
                    address = "Couldn't resolve address due to weak internet connection";
                }
                submitCheckOut(location, randomLocation, compressedBitmapData);
            }
        } else {
            // A null location leaves the check-in button showing and the timer stopped.
            checkInButton.setVisibility(VISIBLE);
            checkOutButton.setVisibility(GONE);
            refreshProjectSelector();
            stopTimer();
        }
    }

    /**
     * Final check-in step once a location is known. Kiosk mode calls AttendanceCheckApi; normal
     * mode fixes the address text and hands off to performCheckIn.
     */
    void checkInWithLocation(Location location, byte[] compressedBitmapData, final boolean randomLocation) {
        LogStub.log("AttendanceView before final checkin ", "know camera log.txt");
        showProgressDialog(StringResources.checkin_msg);
        // Clearing the flag keeps checkInTimeoutHandler from dismissing the progress dialog
        // mid-request.
        checkInInFlight = false;
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("checkInProject", Context.MODE_PRIVATE);
        // Reads the project saved by saveCheckInProject, falling back to the general type. The key
        // is then removed so it applies to a single check-in only.
        final String project = sharedPreferences.getString("project", getContext().getString(StringResources.general_type));
        sharedPreferences.edit().remove("project").apply();
        if (kioskMode) {
            detachKioskListener();
            selectProjectLayout.setVisibility(VISIBLE);
            lastProjectText.setVisibility(INVISIBLE);
            AttendanceCheckApi.checkInWithLocation(getContext(), location.getLatitude(), location.getLongitude(), address,
                    compressedBitmapData, project, beaconList, nearestBeacon, randomLocation, selectedUser,
                    kioskDepartment, null).onSuccess(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) {
                    onCheckedIn(project, randomLocation, task.getResult());
                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    dismissProgressDialog();
                    // Same 750/752 alert rule as the kiosk check-out path.
                    if ((task.isFaulted() || task.isCancelled()) && task.getError() instanceof KNSDKException) {
                        int retryMessage;
                        if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                            retryMessage = StringResources.please_connect_try_again;
                        } else {
                            if (((KNSDKException) task.getError()).getErrorCode() != 752) {
                                return null;
                            }
                            retryMessage = StringResources.please_try_again;
                        }
                        showInfoAlert(getContext().getString(StringResources.couldnot_checkin) + "\n"
                                + getContext().getString(retryMessage));
                    }
                    return null;
                }
            });
        } else {
            if (location.getLatitude() == 66.5295485 && location.getLongitude() == 25.8390469) {
                address = null;
            } else if (fetchDeviceTime && !NetworkUtils.isNetworkAvailable(getContext())) {
                address = "Couldn't resolve address due to weak internet connection";
            }
            performCheckIn(location, compressedBitmapData, randomLocation, project);
        }
        LogStub.log("AttendanceView after final checkin ", "know camera log.txt");
    }

    /**
     * Sends the normal-mode check-in, choosing among four routes by multiCheckInEnabled and
     * turboEnabled. Nothing is sent while currentUser is null. Turbo routes expect
     * selectedServiceCode and selectedServiceOrder to be set.
     */
    private void performCheckIn(final Location location, byte[] compressedBitmapData, final boolean randomLocation,
                                final String project) {
        if (currentUser != null) {
            Task<String> checkInTask;
            Continuation<String, Object> onCheckIn;
            // Multi check-in without turbo goes through the presenter, whose callbacks report
            // success or failure.
            if (multiCheckInEnabled) {
                if (!turboEnabled) {
                    if (getPresenter() != null) {
                        getPresenter().checkIn(getContext(), location.getLatitude(), location.getLongitude(), address,
                                compressedBitmapData, project, beaconList, nearestBeacon, randomLocation, selfieConfig,
                                fetchDeviceTime, notesInput.getText().toString().trim(),
                                specialFieldInput.getText().toString().trim(), null, null, null, false, extraData,
                                new AttendanceView.AttendanceMultiCallbacks() {
                            @Override
                            public void multiCheckedIn(String eventKey) {
                                onCheckedIn(project, randomLocation, eventKey);
                            }

                            @Override
                            public void multiCheckedOut(String eventKey) {
                            }

                            @Override
                            public void onError() {
                                onCheckInFailed();
                            }
                        });
                    }
                    // The presenter path handles its own outcome, so the shared continuation below
                    // is not attached.
                    return;
                }
                // Turbo sends the service code in the project slot, the order key in the
                // special-field slot and the chosen turbo type after it.
                final String serviceCode = selectedServiceCode.getServiceCode();
                final String orderKey = selectedServiceOrder.getKey();
                final String turbo = selectedTurbo;
                checkInTask = AttendanceAnalytics.checkIn(getContext(), location.getLatitude(), location.getLongitude(),
                        address, compressedBitmapData, serviceCode, beaconList, nearestBeacon, randomLocation,
                        selfieConfig, Boolean.valueOf(fetchDeviceTime), notesInput.getText().toString().trim(),
                        orderKey, turbo, null, null, false, null, extraData);
                onCheckIn = new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        AttendanceAnalytics.logAttendanceEvent(getContext(), task.getResult(), StringResources.gam_checkin, "checkIn");
                        AttendanceAnalytics.logAttendance(task.getResult(), getContext(), location.getLatitude(),
                                location.getLongitude(), address, serviceCode, beaconList, nearestBeacon,
                                randomLocation, Boolean.valueOf(fetchDeviceTime), notesInput.getText().toString().trim(),
                                orderKey, turbo, null, null, null, null, extraData);
                        return null;
                    }
                };
            } else {
                // Single check-in without turbo is the only route that passes shiftItem to the
                // request.
                if (!turboEnabled) {
                    AttendanceAnalytics.checkIn(getContext(), location.getLatitude(), location.getLongitude(), address,
                            compressedBitmapData, project, beaconList, nearestBeacon, randomLocation, selfieConfig,
                            Boolean.valueOf(fetchDeviceTime), notesInput.getText().toString().trim(),
                            specialFieldInput.getText().toString().trim(), null, null, null, false, shiftItem, extraData)
                            .onSuccess(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) {
                            onCheckedIn(project, randomLocation, task.getResult());
                            AttendanceAnalytics.logAttendanceEvent(getContext(), task.getResult(), StringResources.gam_checkin, "checkIn");
                            AttendanceAnalytics.logAttendance(task.getResult(), getContext(), location.getLatitude(),
                                    location.getLongitude(), address, project, beaconList, nearestBeacon,
                                    randomLocation, Boolean.valueOf(fetchDeviceTime),
                                    notesInput.getText().toString().trim(), specialFieldInput.getText().toString(), "",
                                    null, null, null, null, extraData);
                            return null;
                        }
                    }).continueWith(checkInFailure);
                    return;
                }
                String serviceCode = selectedServiceCode.getServiceCode();
                final String orderKey = selectedServiceOrder.getKey();
                final String turbo = selectedTurbo;
                checkInTask = AttendanceAnalytics.checkIn(getContext(), location.getLatitude(), location.getLongitude(),
                        address, compressedBitmapData, serviceCode, beaconList, nearestBeacon, randomLocation,
                        selfieConfig, Boolean.valueOf(fetchDeviceTime), notesInput.getText().toString().trim(),
                        orderKey, turbo, null, null, false, null, extraData);
                onCheckIn = new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        onCheckedIn(project, randomLocation, task.getResult());
                        AttendanceAnalytics.logAttendanceEvent(getContext(), task.getResult(), StringResources.gam_checkin, "checkIn");
                        AttendanceAnalytics.logAttendance(task.getResult(), getContext(), location.getLatitude(),
                                location.getLongitude(), address, project, beaconList, nearestBeacon, randomLocation,
                                Boolean.valueOf(fetchDeviceTime), notesInput.getText().toString().trim(), orderKey,
                                turbo, null, null, null, null, extraData);
                        return null;
                    }
                };
            }
            // onSuccess runs the chosen continuation only on success; continueWith then reports
            // any failure.
            checkInTask.onSuccess(onCheckIn).continueWith(checkInFailure);
        }
    }

    /**
     * The last step of each check-in request: a failed or cancelled request is told
     * (onCheckInFailed).
     */
    private final Continuation<Object, Object> checkInFailure = new Continuation<Object, Object>() {
        @Override
        public Object then(Task<Object> task) {
            if (task.isFaulted() || task.isCancelled()) {
                onCheckInFailed();
            }
            return null;
        }
    };

    /**
     * A check-in request that failed: the progress dialog goes, the button works again and the
     * user is asked to try again.
     */
    private void onCheckInFailed() {
        dismissProgressDialog();
        checkInButton.setEnabled(true);
        showInfoAlert(getContext().getString(StringResources.couldnot_checkin) + "\n"
                + getContext().getString(StringResources.please_try_again));
    }

    /**
     * Keeps only the non-null projects and sets hasGeofencedProjects from what remains. The
     * providers receiver is registered on Android 8.0 and later when the list is non-empty. The
     * assigned-projects listener is attached in every case.
     */
    private void handleGeofences(Task<List<GeofencedProject>> task) {
        if (task.getResult().isEmpty()) {
            hasGeofencedProjects = false;
        } else {
            List<GeofencedProject> projects = new ArrayList<>();
            for (int i = 0; i < task.getResult().size(); i++) {
                if (task.getResult().get(i) != null) {
                    projects.add(task.getResult().get(i));
                }
            }
            hasGeofencedProjects = !projects.isEmpty();
            if (hasGeofencedProjects) {
                refreshProjectSelector();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerProvidersReceiver();
            }
        }
        subscribeAssignedProjects();
    }

    /**
     * Fills the checked-in header from an event and starts the timer. The time uses "MMM dd hh:mm
     * aaa" with lowercase am/pm upper-cased, so 02:07 pm shows as 02:07 PM.
     */
    private void applyLastEvent(AttendanceEvent event) {
        projectName = event.getProject();
        lastProjectText.setText(projectName);
        // Converts createdAt through its string form into epoch milliseconds for Date.
        long createdAt = Long.parseLong(String.valueOf(event.getCreatedAt()));
        String time = DateFormat.format("MMM dd hh:mm aaa", new Date(createdAt)).toString().replace("am", "AM")
                .replace("pm", "PM");
        lastCheckedInTimeText.setText(time);
        serviceLastCheckedInText.setText(time);
        setNotesInNotesInputField(event);
        setSpecialFieldInputField(event);
        // Runs before startTimer so the first tick already uses the new checkInTime.
        setNormalAttendanceCheckInTime(event);
        setTurboAttendanceCheckIn(event);
        startTimer();
    }

    /**
     * Copies the stored preferences into fields. The last four assignments set the mode flags to
     * false regardless of what the preferences hold.
     */
    private void applyPreferences(Preferences preferences) {
        beaconEnabled = preferences.getIsBeaconEnabled();
        beaconClockOutEnabled = preferences.getIsBeaconClockOutEnabled();
        selfieConfig = preferences.getSelfieConfig();
        hideTime = preferences.getIsHideTimeAddress();
        fetchDeviceTime = preferences.getIsFetchDeviceTime();
        specialFieldPlaceholder = preferences.getTimeSpecialFieldPlaceholder();
        devOptCheckRequired = preferences.getIsDevOptCheckReq();
        beaconOptional = preferences.getIsBeaconOptional();
        safeEntryEnabled = preferences.getIsSafeEntry();
        mlConfig = preferences.getMLConfig();
        multiCheckInEnabled = false;
        kioskMode = false;
        specialFieldRequired = false;
        turboEnabled = false;
    }

    /**
     * Only keeps the cache node synced for this user; no listener is added.
     */
    private void subscribeCacheData(User user) {
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(user.getOrganization()).child("attendanceCacheData")
                .child(Helper.getUser(getContext()).getUid()).keepSynced(true);
    }

    /**
     * Check-out twin of onCheckInBtnClicked: it stores the beacons, rebuilds the view and then
     * starts the check-out once initialize completes.
     */
    private void endShift(final ShiftListItem item, ArrayList<com.zensadex.beaconstac.models.Beacon> beacons,
                          com.zensadex.beaconstac.models.Beacon beacon) {
        scannedBeacons = beacons;
        nearestBeacon = beacon;
        initialize().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                shiftItem = item;
                dismissKeyboard();
                retryCheckOut();
                return null;
            }
        });
    }

    /**
     * Confirmation before ending a shift. End Shift runs endShift; Cancel only closes the dialog.
     */
    private void showEndShiftDialog(final ShiftListItem item, final ArrayList<com.zensadex.beaconstac.models.Beacon> beacons,
                                    final com.zensadex.beaconstac.models.Beacon beacon, String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.alert_end_shift, null);
                ((TextView) view.findViewById(ViewIds.tvEndShiftMessage)).setText(message);
                TextView cancelText = (TextView) view.findViewById(ViewIds.tvCancel);
                TextView endShiftText = (TextView) view.findViewById(ViewIds.tvEndShift);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    // A transparent background and no title let the custom layout draw the whole
                    // dialog.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    endShiftText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endShift(item, beacons, beacon);
                            dialog.dismiss();
                        }
                    });
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the order, svc or turbo picker. Svc needs an order chosen first, and turbo needs both
     * order and svc; a missing choice returns silently. The two network pickers start a 10 s
     * timeout and a fresh cancellation source.
     */
    private void showSelector(final String type) {
        if (!type.equalsIgnoreCase("turbo")) {
            if (type.equalsIgnoreCase("svc")
                    && orderNumberText.getText().toString().equals(getContext().getString(StringResources.time_select))) {
                return;
            }
            showFetchingDialog();
            if (projectsTimeoutHandler != null) {
                projectsTimeoutHandler.removeCallbacksAndMessages(null);
                projectsTimeoutHandler = null;
            }
            projectsTimeoutHandler = new ProjectsTimeOutHandler(this);
            projectsTimeoutHandler.sendMessageDelayed(new Message(), 10000L);
            if (cancellationSource != null) {
                // The old source is dropped without being cancelled; only the new token is handed
                // on.
                cancellationSource = null;
            }
            cancellationSource = new CancellationTokenSource();
        }
        if (type.equalsIgnoreCase("turbo")) {
            if (orderNumberText.getText().toString().equals(getContext().getString(StringResources.time_select))) {
                return;
            }
            if (svcText.getText().toString().equals(getContext().getString(StringResources.time_select))) {
                return;
            }
        }
        if (type.equalsIgnoreCase("orderNumber")) {
            MsNavFbHelper.getServiceOrders(getContext(), cancellationSource.getToken())
                    .continueWith(new Continuation<ArrayList<ServiceOrders>, Object>() {
                @Override
                public Object then(Task<ArrayList<ServiceOrders>> task) {
                    // The fetch answered, so the pending timeout is cancelled before it can report
                    // the server as unreachable.
                    projectsTimeoutHandler.removeCallbacksAndMessages(null);
                    dismissFetchingDialog();
                    if (!task.isCancelled() && !task.isFaulted()) {
                        serviceOrdersList = task.getResult();
                        if (serviceOrdersList.isEmpty()) {
                            showToast("No service numbers");
                        } else {
                            // Newest orders come first; see sortServiceOrders.
                            sortServiceOrders(serviceOrdersList);
                            showSelectionDialog(new ArrayList<Object>(serviceOrdersList), type);
                        }
                    }
                    return null;
                }
            });
        } else if (type.equalsIgnoreCase("svc")) {
            // Service codes are stored per order ID, so no ID means nothing can be fetched.
            if (selectedServiceOrder == null || selectedServiceOrder.getID() == null
                    || selectedServiceOrder.getID().isEmpty()) {
                showToast("No SVC codes");
                return;
            }
            MsNavFbHelper.getServiceCodes(getContext(), selectedServiceOrder.getID(), cancellationSource.getToken())
                    .continueWith(new Continuation<ArrayList<ServiceCode>, Object>() {
                @Override
                public Object then(Task<ArrayList<ServiceCode>> task) {
                    projectsTimeoutHandler.removeCallbacksAndMessages(null);
                    dismissFetchingDialog();
                    if (!task.isCancelled() && !task.isFaulted()) {
                        serviceCodesList = task.getResult();
                        if (serviceCodesList.isEmpty()) {
                            showToast("No SVC codes");
                        } else {
                            showSelectionDialog(new ArrayList<Object>(serviceCodesList), type);
                        }
                    }
                    return null;
                }
            });
        } else if (type.equalsIgnoreCase("turbo")) {
            // Turbo types come from the chosen service code itself, so no fetch or timeout is
            // needed.
            if (selectedServiceCode != null && selectedServiceCode.getTurboChargeTypes() != null) {
                ArrayList<Object> turboTypes = new ArrayList<>();
                turboTypes.addAll(selectedServiceCode.getTurboChargeTypes());
                if (turboTypes.isEmpty()) {
                    showToast("No TurboChargers");
                    return;
                }
                showSelectionDialog(turboTypes, type);
                return;
            }
            showToast("No TurboChargers");
        }
    }

    /**
     * Looks up the newest cached event whose queryEvent equals key; cacheListener handles the
     * answer and detaches itself after one snapshot.
     */
    private void checkInWithProjectKey(String key, User user) {
        Query cacheRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(user.getOrganization()).child("attendanceCacheData")
                .child(Helper.getUser(getContext()).getUid());
        cacheRef.keepSynced(true);
        // limitToLast(1) keeps only the most recent matching event.
        cacheQuery = cacheRef.orderByChild("queryEvent").equalTo(key).limitToLast(1);
        cacheQuery.addValueEventListener(cacheListener);
    }

    /**
     * Non-cancelable alert with a title; only OK closes it.
     */
    private void showFailureAlert(String title, String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.failure_alert, null);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvInfoMessage);
                ((TextView) view.findViewById(ViewIds.failure_title)).setText(title);
                messageText.setText(message);
                TextView okText = (TextView) view.findViewById(ViewIds.tvOk);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    okText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kiosk success alert stamped with the current device time and date. A non-empty department
     * shows it with the optional message; a null department hides the row; an empty one shows
     * "Department -  None".
     */
    private void showKioskSuccessAlert(String message, String project, String department, String departmentMessage) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.checkin_checkout_success_alert, null);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvInfoMessage);
                TextView departmentText = (TextView) view.findViewById(ViewIds.tvDepartment);
                TextView checkInMsgText = (TextView) view.findViewById(ViewIds.tvCheckInMsg);
                TextView checkInTimeText = (TextView) view.findViewById(ViewIds.tvCheckInTime);
                TextView checkInDateText = (TextView) view.findViewById(ViewIds.tvCheckInDate);
                TextView projectText = (TextView) view.findViewById(ViewIds.tvCheckInProjectName);
                if (department != null && !department.isEmpty()) {
                    departmentText.setVisibility(VISIBLE);
                    departmentText.setText(department);
                    if (departmentMessage != null && !departmentMessage.isEmpty()) {
                        checkInMsgText.setVisibility(VISIBLE);
                        checkInMsgText.setText(departmentMessage);
                    } else {
                        checkInMsgText.setVisibility(GONE);
                    }
                } else if (department == null || !department.isEmpty()) {
                    departmentText.setVisibility(GONE);
                } else {
                    departmentText.setVisibility(VISIBLE);
                    departmentText.setText("Department -  None");
                    checkInMsgText.setVisibility(GONE);
                }
                messageText.setText(message);
                projectText.setText(project);
                String time = DateFormat.format("hh:mm aaa", new Date(Calendar.getInstance().getTimeInMillis()))
                        .toString().replace("am", "AM").replace("pm", "PM");
                String date = DateFormat.format("MMM dd", new Date(Calendar.getInstance().getTimeInMillis())).toString();
                checkInTimeText.setText(time);
                checkInDateText.setText(date);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Information alert with a close button; when resetUser is true, closing also returns the
     * kiosk to user selection.
     */
    private void showAutoInfoAlert(String title, String message, final boolean resetUser) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.auto_checkin_checkout_alert, null);
                TextView titleText = (TextView) view.findViewById(ViewIds.tvInfoTitle);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvInfoMessage);
                titleText.setText(title);
                messageText.setText(message);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (resetUser) {
                                resetUserSelection();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Success handling after a check-in. Inputs are cleared and the optional safe-entry scan
     * starts; kiosk mode returns to user selection, while normal mode shows the checked-in header.
     * A popup follows, delayed 2 s when safe entry is on.
     */
    private void onCheckedIn(String project, final boolean randomLocation, String eventKey) {
        clearNotes();
        clearSpecialField();
        if (safeEntryEnabled) {
            startSafeEntryScan(eventKey);
        }
        if (kioskMode) {
            showKioskSuccessAlert(getContext().getString(StringResources.checkin_successful), project, kioskDepartment,
                    getContext().getString(StringResources.checkout_from_same_dep));
            selectedUser = null;
            selectedProjectName = null;
            selectUserText.setText(StringResources.select_user);
            selectProjectText.setText(StringResources.select_a_type);
            typeRow.setVisibility(GONE);
            checkInButton.setVisibility(GONE);
            checkOutButton.setVisibility(GONE);
            kioskCheckInHeader.setVisibility(GONE);
            selectProjectText.setText(StringResources.select_a_type);
            userSelected = false;
            resetLayout.setVisibility(VISIBLE);
            timerText.setVisibility(GONE);
            hideBeaconText();
        } else {
            selectProjectLayout.setVisibility(INVISIBLE);
            // Turbo mode swaps the three selectors for read-only texts showing what was just sent.
            if (turboEnabled) {
                orderNumberLayout.setVisibility(INVISIBLE);
                svcLayout.setVisibility(INVISIBLE);
                turboLayout.setVisibility(INVISIBLE);
                checkInOrderNumberText.setVisibility(VISIBLE);
                checkInSvcText.setVisibility(VISIBLE);
                checkInTurboText.setVisibility(VISIBLE);
                checkInOrderNumberText.setText(selectedServiceOrder.getKey());
                checkInSvcText.setText(selectedServiceCode.getServiceCode());
                checkInTurboText.setText(selectedTurbo);
            }
            lastProjectText.setVisibility(VISIBLE);
            lastProjectText.setText(project);
            typeRow.setVisibility(VISIBLE);
            checkInButton.setEnabled(true);
            checkInButton.setVisibility(GONE);
            checkOutButton.setVisibility(VISIBLE);
        }
        // Beacons are cleared after success so the next request starts from a fresh scan.
        clearBeacons();
        if (safeEntryEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fallback location with device time off gets the accuracy dialog; every
                    // other check-in gets the shift success popup.
                    if (randomLocation && !fetchDeviceTime) {
                        showLocationAccuracyDialog(getContext(), "checked in");
                    } else {
                        showShiftSuccessPopup(getContext(), true);
                    }
                }
            }, 2000L);
        } else if (randomLocation && !fetchDeviceTime) {
            showLocationAccuracyDialog(getContext(), "checked in");
        } else {
            showShiftSuccessPopup(getContext(), true);
        }
        dismissProgressDialog();
    }

    /**
     * location alone shows only the location row and camera alone only the camera row; both false
     * shows both. The allow button asks permCallbacks for the matching request.
     */
    private void showPermissionsDialog(String message, final boolean location, final boolean camera) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.permissions_popup, null);
                TextView title = (TextView) view.findViewById(ViewIds.tvTitle);
                LinearLayout locLl = (LinearLayout) view.findViewById(ViewIds.llLocation);
                LinearLayout camLl = (LinearLayout) view.findViewById(ViewIds.llCamera);
                Button allowAccess = (Button) view.findViewById(ViewIds.bAllowAccess);
                title.setText(message);
                if (location) {
                    locLl.setVisibility(VISIBLE);
                    camLl.setVisibility(GONE);
                } else {
                    if (camera) {
                        locLl.setVisibility(GONE);
                    } else {
                        locLl.setVisibility(VISIBLE);
                    }
                    camLl.setVisibility(VISIBLE);
                }
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    allowAccess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (location) {
                                if (permCallbacks != null) {
                                    permCallbacks.requestLocPerm();
                                }
                            } else if (camera) {
                                if (permCallbacks != null) {
                                    permCallbacks.requestCamPerm();
                                }
                            } else if (permCallbacks != null) {
                                permCallbacks.requestLocCamPerm();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorts in place by createdAt, newest first. Example: orders created at 100 and 200 come out
     * as 200, then 100.
     */
    private void sortServiceOrders(ArrayList<ServiceOrders> serviceOrders) {
        Collections.sort(serviceOrders, new Comparator<ServiceOrders>() {
            @Override
            public int compare(ServiceOrders serviceOrders1, ServiceOrders serviceOrders2) {
                if (serviceOrders1.getCreatedAt() < serviceOrders2.getCreatedAt()) {
                    return 1;
                }
                if (serviceOrders1.getCreatedAt() > serviceOrders2.getCreatedAt()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Generic picker for orders, service codes and turbo types. Picking a different order clears
     * svc and turbo; picking a different svc clears turbo, so a later choice never stays tied to
     * an earlier one it no longer matches.
     */
    private void showSelectionDialog(ArrayList<Object> items, final String type) {
        try {
            if (items != null && !getActivity().isFinishing()) {
                SelectionDialog selectionDialog = new SelectionDialog();
                selectionDialog.setSearchEnabled(true);
                selectionDialog.setItems(items);
                selectionDialog.setListener(new SelectionDialog.SelectionListener() {
                    @Override
                    public void onClearSelectionClicked() {
                        resetSelection(type);
                    }

                    @Override
                    public void onItemSelected(Object item) {
                        if (type.equalsIgnoreCase("orderNumber")) {
                            if (selectedServiceOrder != null
                                    && !selectedServiceOrder.getKey().equals(((ServiceOrders) item).getKey())) {
                                resetSelection("svc");
                            }
                            ServiceOrders serviceOrder = (ServiceOrders) item;
                            selectedServiceOrder = serviceOrder;
                            orderNumberText.setText(serviceOrder.getKey());
                        } else if (type.equalsIgnoreCase("svc")) {
                            if (selectedServiceCode != null && !selectedServiceCode.getServiceCode()
                                    .equals(((ServiceCode) item).getServiceCode())) {
                                resetSelection("turbo");
                            }
                            ServiceCode serviceCode = (ServiceCode) item;
                            selectedServiceCode = serviceCode;
                            svcText.setText(serviceCode.getServiceCode());
                            // In add-another mode a new svc triggers the cache lookup keyed by
                            // service code plus order key.
                            if (addAnotherMode && currentUser != null) {
                                checkInWithProjectKey(selectedServiceCode.getServiceCode() + selectedServiceOrder.getKey(),
                                        currentUser);
                            }
                        } else if (type.equalsIgnoreCase("turbo")) {
                            selectedTurbo = (String) item;
                            turboText.setText(item.toString());
                        }
                    }
                });
                selectionDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "ProjectsListDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kiosk user picker. Picking a user needs network; without it the no-internet alert appears
     * and the choice is dropped.
     */
    private void showUsersDialog(List<User> users) {
        try {
            if (users != null && !getActivity().isFinishing()) {
                UserSearchDialog userSearchDialog = new UserSearchDialog();
                userSearchDialog.setSearchEnabled(true);
                userSearchDialog.setUsers(users);
                userSearchDialog.setListener(new UserAdapter.UserListener() {
                    @Override
                    public void onClearSelectionClicked() {
                        resetUserSelection();
                    }

                    @Override
                    public void onUserItemClicked(User user) {
                        if (!NetworkUtils.isNetworkAvailable(getContext())) {
                            showNoInternetAlert();
                            return;
                        }
                        onKioskUserSelected(user);
                    }
                });
                userSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "UsersListDialog");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Add-another shows only in multi check-in mode while a check-in is open.
     */
    private void updateAddAnotherVisibility(boolean isActive) {
        if (multiCheckInEnabled && isActive) {
            showAddAnother();
        } else {
            hideAddAnother();
        }
    }

    /**
     * Success handling after a normal check-out. Selections are reset, beacons cleared and the
     * popup or accuracy dialog shown, following the same 2 s safe-entry rule as onCheckedIn.
     */
    private void onCheckedOut(final boolean randomLocation, String eventKey) {
        clearNotes();
        clearSpecialField();
        if (safeEntryEnabled) {
            startSafeEntryScan(eventKey);
        }
        selectProjectText.setText(StringResources.select_a_type);
        if (turboEnabled) {
            orderNumberText.setText(StringResources.time_select);
            svcText.setText(StringResources.time_select);
            turboText.setText(StringResources.time_select);
        }
        selectedProjectName = null;
        clearBeacons();
        if (safeEntryEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (randomLocation && !fetchDeviceTime) {
                        showLocationAccuracyDialog(getContext(), "checked out");
                    } else {
                        showShiftSuccessPopup(getContext(), false);
                    }
                }
            }, 2000L);
        } else if (randomLocation && !fetchDeviceTime) {
            showLocationAccuracyDialog(getContext(), "checked out");
        } else {
            showShiftSuccessPopup(getContext(), false);
        }
    }

    /**
     * Kiosk check-in with no location. The project comes from the saved preference, which is
     * cleared straight away, and the log call sends 0.0 for both coordinates.
     */
    void checkInKiosk(byte[] compressedBitmapData) {
        showProgressDialog(StringResources.checkin_msg);
        // The button stays disabled until onKioskCheckedIn or handleKioskCheckInError enables it
        // again.
        checkInButton.setEnabled(false);
        checkInInFlight = false;
        final String project = getSelectedProjectName();
        clearSavedProject();
        if (kioskMode) {
            selectProjectLayout.setVisibility(VISIBLE);
            lastProjectText.setVisibility(INVISIBLE);
        }
        detachKioskListener();
        AttendanceCheckApi.checkIn(getContext(), compressedBitmapData, project, beaconList, nearestBeacon, selectedUser,
                kioskDepartment, notesInput.getText().toString().trim(), specialFieldInput.getText().toString().trim(),
                null).onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                AttendanceAnalytics.logAttendance(task.getResult(), getContext(), 0.0, 0.0, null, project, beaconList,
                        nearestBeacon, false, Boolean.valueOf(fetchDeviceTime), notesInput.getText().toString().trim(),
                        specialFieldPlaceholder, "", selectedUser.getKey(), null, null, null, extraData);
                onKioskCheckedIn(project);
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                handleKioskCheckInError(task);
                return null;
            }
        });
    }

    /**
     * Check-in version of showCheckOutLocationFailDialog; the fallback coordinates go through
     * checkInWithLocation with randomLocation true.
     */
    void showCheckInLocationFailDialog(final byte[] compressedBitmapData, Context context) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(StringResources.location_fail_alert_title);
                builder.setMessage(StringResources.location_fail_alert_msg);
                builder.setPositiveButton(StringResources.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        retryCheckIn();
                    }
                });
                builder.setNegativeButton(StringResources.checkin_anyway, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Location location = new Location("CustomLocation");
                        location.setLatitude(66.5295485);
                        location.setLongitude(25.8390469);
                        checkInWithLocation(location, compressedBitmapData, true);
                        showToast(getContext().getString(StringResources.checkedin_with_random_location));
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false and shows a dialog when neither the GPS nor the network provider is enabled.
     * The dialog's wording depends on isCheckIn; a missing LocationManager counts as both off.
     */
    private boolean checkLocationEnabled(Context context, boolean isCheckIn) {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled;
        boolean networkEnabled;
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } else {
            networkEnabled = false;
            gpsEnabled = false;
        }
        if (!gpsEnabled && !networkEnabled) {
            try {
                if (!getActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View view = LayoutInflater.from(getContext()).inflate(LayoutIds.location_info_alert, null);
                    TextView titleText = (TextView) view.findViewById(ViewIds.tvTitle);
                    TextView messageText = (TextView) view.findViewById(ViewIds.tvMessage);
                    titleText.setText(StringResources.location_turned_off);
                    messageText.setText(isCheckIn
                            ? String.format("%s %s", getContext().getString(StringResources.please_turn_on_location),
                            getContext().getString(StringResources.start_shift))
                            : String.format("%s %s", getContext().getString(StringResources.please_turn_on_location),
                            getContext().getString(StringResources.end_shift)));
                    TextView settingsText = (TextView) view.findViewById(ViewIds.tvSettings);
                    // The settings link is hidden here, so Close is the only visible action.
                    settingsText.setVisibility(GONE);
                    TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        settingsText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        closeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
        return true;
    }

    /**
     * Both branches apply the same test: the field shows only when specialFieldRequired is true
     * and a placeholder exists; otherwise it is hidden.
     */
    private void updateSpecialFieldVisibility() {
        String placeholder;
        if (multiCheckInEnabled) {
            if (specialFieldRequired) {
                placeholder = specialFieldPlaceholder;
                if (placeholder != null) {
                    showSpecialField(placeholder);
                    return;
                }
            }
        } else if (specialFieldRequired) {
            placeholder = specialFieldPlaceholder;
            if (placeholder != null) {
                showSpecialField(placeholder);
                return;
            }
        }
        hideSpecialField();
    }

    /**
     * Picks the entry with the largest RSSI. An empty or null list gives null.
     */
    private com.zensadex.beaconstac.models.Beacon getNearestBeacon(ArrayList<com.zensadex.beaconstac.models.Beacon> beacons) {
        if (beacons != null && beacons.size() > 0) {
            return Collections.max(beacons, new Comparator<com.zensadex.beaconstac.models.Beacon>() {
                @Override
                public int compare(com.zensadex.beaconstac.models.Beacon first, com.zensadex.beaconstac.models.Beacon second) {
                    if (first.getRssi() > second.getRssi()) {
                        return 1;
                    }
                    if (first.getRssi() < second.getRssi()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
        return null;
    }

    /**
     * Starts a check-out in kiosk mode or when the user has no geofenced projects. Otherwise it
     * shows the auto check-out message and sends nothing.
     */
    private void retryCheckOut() {
        checkOutInFlight = true;
        if (kioskMode || !hasGeofencedProjects) {
            beginAttendance(false);
        } else {
            showAutoInfoAlert(getContext().getString(StringResources.not_checked_out),
                    getContext().getString(StringResources.auto_checkout_msg), false);
        }
    }

    /**
     * Non-cancelable dialog used for location retrieval and for sending the check-out.
     */
    private void showLoadingDialog(int resId) {
        try {
            if (!getActivity().isFinishing()) {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(getContext());
                }
                loadingDialog.setMessage(getContext().getString(resId));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts a notification that the user was checked out of project because location was switched
     * off. It does nothing without a launcher class, since the notification needs an Activity to
     * open.
     */
    private void showShiftNotification(Context context, String project) {
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            Log.e(TAG, "No launcher activity class provided");
            return;
        }
        NotificationHelper.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(),
                getContext().getString(StringResources.loc_switched_off),
                getContext().getString(StringResources.checked_out_from_prj_label) + " " + project);
    }

    /**
     * Success popup naming shiftItem's location with the current time and date, so shiftItem must
     * be set. Closing it reports to successMessageListener. In multi check-in mode a dismissed
     * check-out popup re-attaches the cache listener.
     */
    private void showShiftSuccessPopup(Context context, final boolean isShiftStart) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.checkin_checkout_success_popup, null);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvInfoMessage);
                TextView timeText = (TextView) view.findViewById(ViewIds.tvCheckInTime);
                TextView dateText = (TextView) view.findViewById(ViewIds.tvCheckInDate);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                String message;
                if (isShiftStart) {
                    message = getContext().getString(StringResources.shift_start_at_success) + " " + shiftItem.getLocation();
                } else {
                    message = getContext().getString(StringResources.shift_end_at_success) + " " + shiftItem.getLocation();
                }
                messageText.setText(message);
                timeText.setText(DateTimeUtils.formatTime(Calendar.getInstance().getTime()));
                dateText.setText(DateTimeUtils.formatDayMonthYear(Calendar.getInstance().getTime()));
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(true);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (successMessageListener != null) {
                                successMessageListener.onCloseClicked();
                            }
                            dialog.dismiss();
                        }
                    });
                    // Show is guarded separately so an exception there still lets the dismiss
                    // listener be set below.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (successMessageListener != null) {
                                successMessageListener.onCloseClicked();
                            }
                            if (multiCheckInEnabled && !isShiftStart && currentUser != null) {
                                setAttendanceCacheEventListenerQuery(currentUser);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a normal-mode check-out for lastEventKey. The timer is stopped and the loading dialog
     * dismissed before the request, so the UI does not wait for it. Nothing is sent while
     * currentUser is null.
     */
    private void submitCheckOut(Location location, final boolean randomLocation, byte[] compressedBitmapData) {
        stopTimer();
        dismissLoadingDialog();
        if (currentUser != null) {
            if (multiCheckInEnabled) {
                if (turboEnabled) {
                    AttendanceAnalytics.checkOut(getContext(), lastEventKey, location.getLatitude(), location.getLongitude(),
                            address, compressedBitmapData, checkInSvcText.getText().toString().trim(), beaconList,
                            nearestBeacon, randomLocation, selfieConfig, Boolean.valueOf(fetchDeviceTime),
                            notesInput.getText().toString().trim(), checkInOrderNumberText.getText().toString(),
                            checkInTurboText.getText().toString().trim(), false, null, extraData)
                            .continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) {
                            // A non-empty event key counts as success; null or empty counts as
                            // failure.
                            if (task.getResult() != null && !task.getResult().isEmpty()) {
                                showCheckedOutLayout();
                                onCheckedOut(randomLocation, task.getResult());
                                AttendanceAnalytics.logAttendanceEvent(getContext(), task.getResult(), StringResources.gam_checkout, "checkOut");
                            } else {
                                onCheckOutFailed();
                            }
                            return null;
                        }
                    });
                    // Logged right after the request is issued, without waiting for its result.
                    if (lastEventKey != null && !lastEventKey.isEmpty()) {
                        AttendanceAnalytics.logCheckEvent(lastEventKey, getContext(), null);
                    }
                } else if (getPresenter() != null) {
                    // Leaving add-another mode here means the next setNormalAttendance attaches
                    // the listener again instead of clearing the form.
                    addAnotherMode = false;
                    getPresenter().checkOut(getContext(), lastEventKey, location.getLatitude(), location.getLongitude(),
                            address, compressedBitmapData, projectName, beaconList, nearestBeacon, randomLocation,
                            selfieConfig, fetchDeviceTime, notesInput.getText().toString().trim(),
                            specialFieldInput.getText().toString().trim(), null, false, extraData,
                            new AttendanceView.AttendanceMultiCallbacks() {
                        @Override
                        public void multiCheckedIn(String eventKey) {
                        }

                        @Override
                        public void multiCheckedOut(String eventKey) {
                            showCheckedOutLayout();
                            onCheckedOut(randomLocation, eventKey);
                        }

                        @Override
                        public void onError() {
                            onCheckOutFailed();
                        }
                    });
                    // Remove before add keeps one registration on attendanceQuery, which must
                    // already be set by an earlier set*ListenerQuery call.
                    removeAttendanceListener();
                    attendanceQuery.addValueEventListener(attendanceListener);
                }
            } else {
                String specialField = specialFieldInput.getText().toString().trim();
                String project = projectName;
                String turbo;
                // Turbo check-outs send the values shown in the read-only texts: svc as project,
                // order as special field, plus the turbo type.
                if (turboEnabled) {
                    turbo = checkInTurboText.getText().toString();
                    specialField = checkInOrderNumberText.getText().toString();
                    project = checkInSvcText.getText().toString();
                } else {
                    turbo = "";
                }
                AttendanceAnalytics.checkOut(getContext(), lastEventKey, location.getLatitude(), location.getLongitude(),
                        address, compressedBitmapData, project, beaconList, nearestBeacon, randomLocation, selfieConfig,
                        Boolean.valueOf(fetchDeviceTime), notesInput.getText().toString().trim(), specialField, turbo,
                        false, shiftItem, extraData).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            showCheckedOutLayout();
                            onCheckedOut(randomLocation, task.getResult());
                            AttendanceAnalytics.logAttendanceEvent(getContext(), task.getResult(), StringResources.gam_checkout, "checkOut");
                        } else {
                            onCheckOutFailed();
                        }
                        return null;
                    }
                });
                if (lastEventKey != null && !lastEventKey.isEmpty()) {
                    AttendanceAnalytics.logCheckEvent(lastEventKey, getContext(), null);
                }
            }
        }
    }

    /**
     * A check-out request that failed: the button works again and the user is asked to try again.
     */
    private void onCheckOutFailed() {
        checkOutButton.setEnabled(true);
        showInfoAlert(getContext().getString(StringResources.couldnot_checkout) + "\n"
                + getContext().getString(StringResources.please_try_again));
    }

    /**
     * Stores the user, sets the turbo time layout, keeps the cache synced in multi mode, then
     * branches to kiosk or normal setup.
     */
    private void onUserLoaded(Task<User> task) {
        currentUser = task.getResult();
        if (turboEnabled) {
            mnavTimeLayout.setVisibility(VISIBLE);
            normalTimeLayout.setVisibility(GONE);
        }
        if (multiCheckInEnabled) {
            subscribeCacheData(currentUser);
        }
        if (kioskMode) {
            hideSpecialFieldAndAddAnother();
            setKioskAttendance(task);
        } else {
            setNormalAttendance(task.getResult());
        }
    }

    /**
     * Layout for a kiosk user who is checked in. projectName must already come from
     * setKioskAttendanceLastEventData, and the timer runs from the event's createdAt.
     */
    private void showKioskCheckedIn(AttendanceEvent attendanceEvent) {
        selectProjectLayout.setVisibility(INVISIBLE);
        lastProjectText.setVisibility(VISIBLE);
        checkOutButton.setVisibility(VISIBLE);
        checkInButton.setVisibility(GONE);
        kioskCheckInHeader.setVisibility(VISIBLE);
        departmentLayout.setVisibility(VISIBLE);
        timerText.setVisibility(VISIBLE);
        notesLayout.setVisibility(VISIBLE);
        setDepartment(attendanceEvent.getDepartment());
        // An empty project name shows "---" instead of a blank.
        if (projectName.isEmpty()) {
            lastProjectText.setText("---");
        } else {
            lastProjectText.setText(projectName);
        }
        lastEventTitleText.setText(StringResources.last_check_in);
        setNotesInNotesInputField(attendanceEvent);
        setSpecialFieldInputField(attendanceEvent);
        checkInTime = attendanceEvent.getCreatedAt();
        startTimer();
    }

    /**
     * Makes the picked user current. The previous user's kiosk listener is detached before the new
     * last-event query starts, so an old snapshot cannot paint the new user.
     */
    private void onKioskUserSelected(User user) {
        userSelected = true;
        clearNotes();
        clearSpecialField();
        selectedUser = user;
        String text = selectedUser.getFirstName() + " " + selectedUser.getLastName();
        selectUserText.setText(text);
        detachKioskListener();
        if (selectedUser != null) {
            setKioskLastAttendanceEvent(user);
        }
        updateSpecialFieldVisibility();
        enableSpecialField();
        showCheckInEntry();
        updateBluetoothLabel();
    }

    /**
     * Resets selections at and below type: orderNumber clears all three, svc clears svc and turbo,
     * turbo clears turbo. Any other type returns before selectedTurbo is cleared.
     */
    private void resetSelection(String type) {
        if (type.equalsIgnoreCase("orderNumber")) {
            orderNumberText.setText(getContext().getString(StringResources.time_select));
            svcText.setText(getContext().getString(StringResources.time_select));
            turboText.setText(getContext().getString(StringResources.time_select));
            selectedServiceOrder = null;
            selectedServiceCode = null;
        } else if (!type.equalsIgnoreCase("svc")) {
            if (!type.equalsIgnoreCase("turbo")) {
                return;
            }
            turboText.setText(getContext().getString(StringResources.time_select));
        } else {
            svcText.setText(getContext().getString(StringResources.time_select));
            turboText.setText(getContext().getString(StringResources.time_select));
            selectedServiceCode = null;
        }
        selectedTurbo = null;
    }

    /**
     * Offered when there is no network and device time is off. Retry restarts the matching flow;
     * Try later closes the dialog.
     */
    private void showRetryAlert(String title, String message, final boolean isCheckIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.checkin_checkout_alert_info, null);
                TextView titleText = (TextView) view.findViewById(ViewIds.tvTitle);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvMessage);
                titleText.setText(title);
                messageText.setText(message);
                TextView retryText = (TextView) view.findViewById(ViewIds.tvRetry);
                TextView tryLaterText = (TextView) view.findViewById(ViewIds.tvTryLater);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    retryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isCheckIn) {
                                retryCheckIn();
                            } else {
                                beginCheckOut();
                            }
                            dialog.dismiss();
                        }
                    });
                    tryLaterText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Project picker. A choice is shown, saved for the next check-in and, in add-another mode,
     * triggers the cache lookup. Clearing restores the default and removes the saved project.
     */
    private void showProjectsDialog(List<String> projects) {
        try {
            if (projects != null && !getActivity().isFinishing()) {
                ProjectSearchDialog projectDialog = new ProjectSearchDialog();
                projectDialog.setSearchEnabled(true);
                projectDialog.setItems(projects);
                projectDialog.setListener(new ProjectSearchDialog.ProjectListener() {
                    @Override
                    public void onClearSelectionClicked() {
                        resetProjectSelection();
                        clearSavedProject();
                    }

                    @Override
                    public void onProjectSelected(Project project) {
                        selectedProjectName = project.getName();
                        selectProjectText.setText(selectedProjectName);
                        projectSelected = true;
                        if (!turboEnabled && addAnotherMode && currentUser != null) {
                            checkInWithProjectKey(selectedProjectName + getSpecialFieldValue(), currentUser);
                        }
                        saveCheckInProject();
                    }
                });
                projectDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "ProjectsListDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * keepProject true leaves the project texts alone and only stops the timer.
     */
    private void resetLastInfo(boolean keepProject) {
        if (!keepProject) {
            lastCheckedInTimeText.setText("");
            serviceLastCheckedInText.setText("");
            selectProjectText.setText(StringResources.select_a_type);
            selectedProjectName = null;
        }
        stopTimer();
    }

    /**
     * Kiosk check-out with no location. The kiosk listener is detached so its snapshot does not
     * redraw mid-request; on success the check event is logged with the selected user's key.
     */
    void checkOutKiosk(byte[] compressedBitmapData) {
        checkOutInFlight = false;
        checkOutButton.setEnabled(false);
        showLoadingDialog(StringResources.checking_out_msg);
        if (kioskMode) {
            detachKioskListener();
            AttendanceCheckApi.checkOut(getContext(), lastEventKey, compressedBitmapData, projectName, beaconList,
                    nearestBeacon, selectedUser, kioskDepartment, notesInput.getText().toString().trim(),
                    specialFieldInput.getText().toString().trim(), null).onSuccess(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) {
                    if (lastEventKey != null && !lastEventKey.isEmpty()) {
                        AttendanceAnalytics.logCheckEvent(lastEventKey, getContext(), selectedUser.getKey());
                    }
                    onKioskCheckedOut();
                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    handleKioskCheckOutError(task);
                    return null;
                }
            });
        }
    }

    /**
     * Keeps the organization's projects node synced locally; the project names themselves are read
     * by Helper.getProjectNames.
     */
    private void subscribeProjects() {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(orgId).child("projects").keepSynced(true);
    }

    private void beginCheckOut() {
        beginAttendance(false);
    }

    /**
     * Rebuilds projectNames sorted, with the general type first. Example: ["Beta", "Alpha"]
     * becomes [general type, "Alpha", "Beta"]; an empty result leaves only the general type.
     */
    private void onProjectNamesLoaded(Task<List<String>> task) {
        List<String> names = task.getResult();
        if (!projectNames.isEmpty()) {
            projectNames.clear();
        }
        if (!names.isEmpty()) {
            projectNames.addAll(names);
            Collections.sort(projectNames);
            projectNames.add(0, getContext().getString(StringResources.general_type));
        } else {
            projectNames.add(getContext().getString(StringResources.general_type));
        }
        showProjectsDialog(projectNames);
    }

    /**
     * Layout for a kiosk user whose last event was a check-out. Clearing timerRunning lets a
     * pending tick write 0:00:00 and stop.
     */
    private void showKioskCheckedOut(AttendanceEvent attendanceEvent) {
        selectProjectLayout.setVisibility(VISIBLE);
        lastProjectText.setVisibility(INVISIBLE);
        checkInButton.setVisibility(VISIBLE);
        checkOutButton.setVisibility(GONE);
        kioskCheckInHeader.setVisibility(VISIBLE);
        departmentLayout.setVisibility(VISIBLE);
        timerText.setVisibility(VISIBLE);
        timerText.setText("0:00:00");
        notesLayout.setVisibility(VISIBLE);
        refreshProjectSelector();
        setDepartment(attendanceEvent.getDepartment());
        setGeneralType();
        lastEventTitleText.setText(StringResources.last_check_out);
        timerRunning = false;
    }

    /**
     * Simple message alert used for request failures; Close only dismisses it.
     */
    private void showInfoAlert(String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.info_alert, null);
                ((TextView) view.findViewById(ViewIds.tvInfoMessage)).setText(message);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Entry for both directions after the button handlers. A kiosk check-in needs a selected user,
     * and a missing project defaults to the general type. Either direction proceeds when there is
     * network or device time is on, and offers a retry otherwise.
     */
    private void beginAttendance(boolean isCheckIn) {
        if (isCheckIn) {
            if (kioskMode && selectedUser == null) {
                showToast(getContext().getString(StringResources.select_user));
                return;
            }
            if (selectedProjectName == null) {
                selectedProjectName = getContext().getString(StringResources.general_type);
            }
            if (NetworkUtils.isNetworkAvailable(getContext()) || fetchDeviceTime) {
                verifyAndProceed(true);
                return;
            }
            showRetryAlert(getContext().getString(StringResources.checkin_unable_title),
                    getContext().getString(StringResources.checkin_unable_msg), true);
        } else {
            if (NetworkUtils.isNetworkAvailable(getContext()) || fetchDeviceTime) {
                verifyAndProceed(false);
                return;
            }
            showRetryAlert(getContext().getString(StringResources.unable_checkout_title),
                    getContext().getString(StringResources.unable_checkout_msg), false);
        }
    }

    /**
     * Continues a check-in once the selfie has arrived. pendingCheckInTime makes the following
     * applied event use device time for the timer. Outside kiosk mode, location must be on and in
     * high-accuracy mode.
     */
    private void checkInWithImage(byte[] compressedBitmapData) {
        LogStub.log("AttendanceView before callCheckIn", "know camera log.txt");
        pendingCheckInTime = true;
        if (!fetchDeviceTime && !NetworkUtils.isNetworkAvailable(getContext())) {
            showRetryAlert(getContext().getString(StringResources.checkin_unable_title),
                    getContext().getString(StringResources.checkin_unable_msg), true);
            return;
        }
        if (!kioskMode) {
            if (!checkLocationEnabled(getContext(), true)) {
                return;
            }
            if (!isHighAccuracyLocationModeEnabled()) {
                showHighAccuracyAlert();
                return;
            }
        }
        // A timestamp of 0 makes checkIn use the current device time.
        checkIn(true, 0L, compressedBitmapData);
        LogStub.log("AttendanceView before callCheckIn", "know camera log.txt");
    }

    private void detachCacheListener() {
        if (cacheQuery != null) {
            cacheQuery.removeEventListener(cacheListener);
        }
    }

    /**
     * Called after each successful request so stale beacons are not sent again.
     */
    private void clearBeacons() {
        if (beaconList != null) {
            beaconList.clear();
        }
        nearestBeacon = null;
    }

    /**
     * Kiosk check-in failure. The dialog closes and the button works again; codes 750 and 752 pick
     * the retry text and any other code shows nothing.
     */
    private void handleKioskCheckInError(Task<Object> task) {
        dismissProgressDialog();
        checkInButton.setEnabled(true);
        if (task.isFaulted() || task.isCancelled()) {
            int retryMessage;
            if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                retryMessage = StringResources.please_connect_try_again;
            } else {
                if (((KNSDKException) task.getError()).getErrorCode() != 752) {
                    return;
                }
                retryMessage = StringResources.please_try_again;
            }
            showErrorAlert(getContext().getString(StringResources.couldnot_checkin) + "\n"
                    + getContext().getString(retryMessage));
        }
    }

    /**
     * Success handling for a kiosk check-in. The alert reminds the user to check out from the same
     * department, then the screen returns to the idle user-selection state.
     */
    private void onKioskCheckedIn(String project) {
        clearNotes();
        showKioskSuccessAlert(getContext().getString(StringResources.checkin_successful), project, kioskDepartment,
                getContext().getString(StringResources.checkout_from_same_dep));
        selectedUser = null;
        selectedProjectName = null;
        checkInButton.setEnabled(true);
        selectUserText.setText(StringResources.select_user);
        selectProjectText.setText(StringResources.select_a_type);
        typeRow.setVisibility(GONE);
        checkInButton.setVisibility(GONE);
        checkOutButton.setVisibility(GONE);
        kioskCheckInHeader.setVisibility(GONE);
        selectProjectText.setText(StringResources.select_a_type);
        userSelected = false;
        resetLayout.setVisibility(VISIBLE);
        timerText.setVisibility(GONE);
        notesLayout.setVisibility(GONE);
        specialFieldLayout.setVisibility(GONE);
        hideBeaconText();
        clearBeacons();
        dismissProgressDialog();
    }

    /**
     * Gate before any request. Outside kiosk mode, developer options block it when
     * devOptCheckRequired is set. Then Bluetooth is checked: a required beacon with Bluetooth off
     * blocks the matching direction, and an optional beacon with Bluetooth off asks before going
     * on.
     */
    private void verifyAndProceed(boolean isCheckIn) {
        if (!kioskMode) {
            try {
                if (isDeveloperOptionOn(getContext())) {
                    showDeveloperModeDialog();
                    return;
                }
            } catch (NullPointerException e) {
                Logger.logError(TAG, e.getMessage());
            }
        }
        if (beaconEnabled && bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isCheckIn) {
            showShiftBluetoothAlert(isCheckIn);
            return;
        }
        if (beaconClockOutEnabled && bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && !isCheckIn) {
            showShiftBluetoothAlert(isCheckIn);
            return;
        }
        // Reached only when the required-beacon checks passed; Continue in this alert goes on
        // without Bluetooth.
        if (beaconOptional && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            showBluetoothInfoAlert(isCheckIn);
            return;
        }
        checkBeaconsAndProceed(isCheckIn);
    }

    /**
     * Check-out counterpart of checkInWithImage, without the network pre-check.
     */
    private void checkOutWithImage(byte[] compressedBitmapData) {
        if (!kioskMode) {
            if (!checkLocationEnabled(getContext(), false)) {
                return;
            }
            if (!isHighAccuracyLocationModeEnabled()) {
                showHighAccuracyAlert();
                return;
            }
        }
        checkOut(true, compressedBitmapData);
    }

    private void enableSpecialField() {
        specialFieldInput.setAlpha(1.0F);
        specialFieldInput.setEnabled(true);
    }

    private void retryLoad() {
        initialize();
    }

    /**
     * Kiosk check-out failure, with the same 750/752 retry rule as the other request handlers.
     */
    private void handleKioskCheckOutError(Task<Object> task) {
        dismissLoadingDialog();
        checkOutButton.setEnabled(true);
        if ((task.isFaulted() || task.isCancelled()) && task.getError() instanceof KNSDKException) {
            int retryMessage;
            if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                retryMessage = StringResources.please_connect_try_again;
            } else {
                if (((KNSDKException) task.getError()).getErrorCode() != 752) {
                    return;
                }
                retryMessage = StringResources.please_try_again;
            }
            showErrorAlert(getContext().getString(StringResources.couldnot_checkout) + "\n"
                    + getContext().getString(retryMessage));
        }
    }

    /**
     * Non-cancelable message alert; Close also returns the kiosk to user selection.
     */
    void showErrorAlert(String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.info_alert, null);
                ((TextView) view.findViewById(ViewIds.tvInfoMessage)).setText(message);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            resetUserSelection();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bluetooth is off while beacons are optional. Continue proceeds through
     * checkBeaconsAndProceed; Close stops the attempt.
     */
    private void showBluetoothInfoAlert(final boolean isCheckIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.bluetooth_info_alert, null);
                ((TextView) view.findViewById(ViewIds.tvInfoMessage))
                        .setText(getContext().getString(StringResources.bluetooth_turned_off));
                TextView continueText = (TextView) view.findViewById(ViewIds.tvContinue);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    continueText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBeaconsAndProceed(isCheckIn);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dimmed and locked while a check-in is open, so the value sent with that check-in stays as
     * shown.
     */
    private void disableSpecialField() {
        specialFieldInput.setAlpha(0.4F);
        specialFieldInput.setEnabled(false);
        clearSpecialFieldButton.setVisibility(INVISIBLE);
    }

    /**
     * Kiosk mode shows the selected user's history, or asks to pick one; normal mode shows the
     * signed-in user's history.
     */
    private void showAttendanceHistory() {
        if (listener != null) {
            if (kioskMode) {
                if (selectedUser != null) {
                    listener.onViewHistoryClicked(selectedUser, hideTime, multiCheckInEnabled, specialFieldPlaceholder);
                } else {
                    showInfoAlert(getContext().getString(StringResources.select_user_to_view_attendance));
                }
            } else {
                User user = UserUtils.getCurrentUser(getContext());
                if (user != null) {
                    listener.onViewHistoryClicked(user, hideTime, multiCheckInEnabled, specialFieldPlaceholder);
                }
            }
        }
    }

    /**
     * Opens the barcode screen with a title, a launchURL flag and the event id, so the scan can be
     * tied to that event.
     */
    private void startSafeEntryScan(String eventId) {
        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        intent.putExtra("pageTitle", "Please scan the Safe Entry QR");
        intent.putExtra("launchURL", true);
        intent.putExtra("eventId", eventId);
        getContext().startActivity(intent);
    }

    /**
     * Last gate before the camera or permission step. Outside kiosk mode it needs location on,
     * high accuracy and location permission. With beacons found it proceeds; with none, a required
     * beacon for the direction shows a failure alert naming shiftItem's location.
     */
    private void checkBeaconsAndProceed(boolean isCheckIn) {
        if (!kioskMode) {
            if (!checkLocationEnabled(getContext(), isCheckIn)) {
                return;
            }
            if (!isHighAccuracyLocationModeEnabled()) {
                showHighAccuracyAlert();
                return;
            }
            if (!hasLocationPermission()) {
                showPermissionsDialog(getContext().getString(isCheckIn ? StringResources.perm_req_clock_in
                        : StringResources.perm_req_clock_out), true, false);
                return;
            }
        }
        // Copies the latest scan into beaconList so the request sends a fixed snapshot.
        getBeaconValue();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && beaconList != null && !beaconList.isEmpty()) {
            if (isCheckIn) {
                checkIn();
                return;
            }
        } else {
            if (isCheckIn && beaconEnabled) {
                showFailureAlert("Unable to start shift",
                        "Please start the shift from " + shiftItem.getLocation()
                        + "\n\n If you are already there, move closer to the designated checkin spot");
                return;
            }
            if (!isCheckIn && beaconClockOutEnabled) {
                showFailureAlert("Unable to end shift",
                        "Please end the shift from " + shiftItem.getLocation()
                        + "\n\n If you are already there, move closer to the designated spot");
                return;
            }
            if (isCheckIn) {
                checkIn();
                return;
            }
        }
        // Reached for a check-out with beacons found and for one without beacons when none are
        // required.
        checkOut();
    }

    /**
     * Normal-mode checked-out layout: selectors shown, read-only texts and headers hidden, and
     * only the check-in button visible.
     */
    private void showNormalCheckedOut() {
        selectProjectLayout.setVisibility(VISIBLE);
        lastProjectText.setVisibility(INVISIBLE);
        orderNumberLayout.setVisibility(VISIBLE);
        svcLayout.setVisibility(VISIBLE);
        turboLayout.setVisibility(VISIBLE);
        checkInOrderNumberText.setVisibility(INVISIBLE);
        checkInSvcText.setVisibility(INVISIBLE);
        checkInTurboText.setVisibility(INVISIBLE);
        checkInButton.setVisibility(VISIBLE);
        checkOutButton.setVisibility(GONE);
        checkInHeader.setVisibility(GONE);
        serviceCheckInHeader.setVisibility(GONE);
        kioskCheckInHeader.setVisibility(GONE);
        departmentLayout.setVisibility(INVISIBLE);
    }

    /**
     * Keeps the open check-in and rebuilds an empty form for another one.
     */
    private void onAddAnotherClicked() {
        addAnotherMode = true;
        refreshNormalAttendance();
    }

    /**
     * In kiosk mode the label waits until a user is picked; it never shows when beacons are
     * disabled.
     */
    void showBeaconLabel(String label) {
        if ((!kioskMode || userSelected) && beaconEnabled) {
            beaconScanningText.setVisibility(VISIBLE);
            beaconScanningText.setText(label);
        }
    }

    /**
     * Bluetooth is required for this direction and is off. Turn on calls BluetoothAdapter.enable,
     * and bluetoothReceiver then reacts to the state change.
     */
    private void showShiftBluetoothAlert(boolean isCheckIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.shift_bt_info_alert, null);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvInfoMessage);
                if (isCheckIn) {
                    messageText.setText(getContext().getString(StringResources.unable_to_start_shift));
                } else {
                    messageText.setText(getContext().getString(StringResources.unable_to_end_shift));
                }
                TextView turnOnText = (TextView) view.findViewById(ViewIds.tvTurnOn);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    turnOnText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (bluetoothAdapter != null) {
                                bluetoothAdapter.enable();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the last-check-in texts and all selections, then stops the timer.
     */
    private void resetFields() {
        lastCheckedInTimeText.setText("");
        serviceLastCheckedInText.setText("");
        selectProjectText.setText(StringResources.select_a_type);
        resetTypeTexts();
        selectedProjectName = null;
        stopTimer();
    }

    /**
     * Every dialog guard goes through this cast; when the Context is not an Activity it throws,
     * and the callers' catch blocks skip the dialog.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Replaces beaconList with the current scan. nearestBeacon is recomputed only when the scan is
     * non-empty, so an empty scan keeps the previous value.
     */
    private void getBeaconValue() {
        if (scannedBeacons != null) {
            if (beaconList.size() > 0) {
                beaconList.clear();
            }
            beaconList.addAll(scannedBeacons);
            Logger.logDebug(TAG, "Beacons count : " + beaconList.size());
            if (scannedBeacons.size() > 0) {
                nearestBeacon = getNearestBeacon(scannedBeacons);
            }
        }
    }

    /**
     * The chosen project, or the general type when none is chosen.
     */
    private String getCheckInProjectName() {
        String generalType = getContext().getString(StringResources.general_type);
        if (selectedProjectName != null) {
            return selectedProjectName;
        }
        return generalType;
    }

    private AttendancePresenterContract getPresenter() {
        return presenter;
    }

    /**
     * Reads the project stored by saveCheckInProject, with the general type as default.
     */
    private String getSelectedProjectName() {
        return PrefUtils.getString(getContext(), "checkInProject", "project",
                getContext().getString(StringResources.general_type));
    }

    /**
     * Trimmed and upper-cased so cache keys match however the user typed the value.
     */
    private String getSpecialFieldValue() {
        if (specialFieldInput != null) {
            return specialFieldInput.getText().toString().trim().toUpperCase();
        }
        return "";
    }

    private void refreshNormalAttendance() {
        setNormalAttendance(currentUser);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks location and camera together and shows one dialog naming whichever is missing. With
     * both granted, the host is asked to take the selfie for the given direction.
     */
    private void checkPermissionsAndRun(boolean isCheckIn) {
        boolean locationGranted = hasLocationPermission();
        boolean cameraGranted = hasCameraPermission();
        int messageRes = isCheckIn ? StringResources.perm_req_clock_in : StringResources.perm_req_clock_out;
        if (!locationGranted && !cameraGranted) {
            showPermissionsDialog(getContext().getString(messageRes), false, false);
        } else if (!locationGranted) {
            showPermissionsDialog(getContext().getString(messageRes), true, false);
        } else if (!cameraGranted) {
            showPermissionsDialog(getContext().getString(messageRes), false, true);
        } else if (isCheckIn) {
            if (listener != null) {
                listener.onCheckInClicked(getContext(), true);
            }
        } else {
            if (listener != null) {
                listener.onCheckOutClicked(getContext(), true);
            }
        }
    }

    /**
     * Ignores clicks within 1500 ms of the last accepted one; the timestamp updates only when a
     * click is accepted.
     */
    private void onUsersClicked() {
        if (System.currentTimeMillis() - lastUsersClick < 1500L) {
            return;
        }
        if (usersList.isEmpty()) {
            loadUsers();
        } else {
            showUsersDialog(usersList);
        }
        lastUsersClick = System.currentTimeMillis();
    }

    private void showDeveloperModeDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringResources.developer_mode_on);
                builder.setMessage(StringResources.developer_mode_msg);
                builder.setNegativeButton(getContext().getString(StringResources.go_to_settings_btn_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        getContext().startActivity(intent);
                    }
                });
                builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the dialog as wanted once users load, then shows the current list or a no-users toast.
     * Without network before the first load, a toast asks to reconnect.
     */
    private void loadUsers() {
        pendingUsersDisplay = true;
        if (!usersLoaded && !NetworkUtils.isNetworkAvailable(getContext())) {
            showToast(getContext().getString(StringResources.please_connect_try_again));
        }
        if (!usersList.isEmpty()) {
            showUsersDialog(usersList);
        } else {
            showToast(getContext().getString(StringResources.no_users_found));
        }
    }

    /**
     * Asks for high-accuracy location mode; the settings link opens the location source settings.
     */
    private void showHighAccuracyAlert() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.location_info_alert, null);
                TextView titleText = (TextView) view.findViewById(ViewIds.tvTitle);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvMessage);
                titleText.setVisibility(GONE);
                messageText.setText(StringResources.location_mode_to_high_accuracy);
                TextView settingsText = (TextView) view.findViewById(ViewIds.tvSettings);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    settingsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            getContext().startActivity(intent);
                        }
                    });
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * No-network alert for kiosk user selection. The retry control is hidden and Close resets the
     * selection.
     */
    private void showNoInternetAlert() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.checkin_checkout_alert_info, null);
                TextView titleText = (TextView) view.findViewById(ViewIds.tvTitle);
                TextView messageText = (TextView) view.findViewById(ViewIds.tvMessage);
                titleText.setText(StringResources.no_internet_connection);
                messageText.setText(StringResources.connect_to_internet_to_get_attendance_data);
                ((TextView) view.findViewById(ViewIds.tvRetry)).setVisibility(GONE);
                TextView closeText = (TextView) view.findViewById(ViewIds.tvTryLater);
                closeText.setText(StringResources.close);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            resetUserSelection();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the saved project so the next check-in falls back to the general type.
     */
    private void clearSavedProject() {
        getContext().getSharedPreferences("checkInProject", Context.MODE_PRIVATE).edit().remove("project").apply();
    }

    private void showKioskLastEventLayouts() {
        buttonLayout.setVisibility(VISIBLE);
        kioskCheckInHeader.setVisibility(VISIBLE);
    }

    final void clearExtraData() {
        if (extraData != null) {
            extraData.clear();
        }
    }

    /**
     * Kiosk layout for a user with no events: check-in only, placeholders in the header fields and
     * the general type preselected.
     */
    private void showKioskNoEvent() {
        buttonLayout.setVisibility(VISIBLE);
        checkInButton.setVisibility(VISIBLE);
        checkOutButton.setVisibility(GONE);
        selectProjectLayout.setVisibility(VISIBLE);
        lastProjectText.setVisibility(INVISIBLE);
        kioskCheckInHeader.setVisibility(GONE);
        departmentLayout.setVisibility(INVISIBLE);
        timerText.setVisibility(VISIBLE);
        timerText.setText("0:00:00");
        notesLayout.setVisibility(GONE);
        specialFieldLayout.setVisibility(GONE);
        lastEventTitleText.setText(StringResources.last_check_out);
        kioskLastEventTimeText.setText("---");
        departmentNameText.setText("---");
        setGeneralType();
    }

    /**
     * Success handling for a kiosk check-out: alert, cleared inputs, stopped timer and a return to
     * the idle user-selection state.
     */
    private void onKioskCheckedOut() {
        dismissLoadingDialog();
        showKioskSuccessAlert(getContext().getString(StringResources.checkout_successful), projectName, kioskDepartment, "");
        clearNotes();
        clearSpecialField();
        checkInHeader.setVisibility(GONE);
        lastCheckedInTimeText.setText("");
        selectProjectLayout.setVisibility(VISIBLE);
        lastProjectText.setVisibility(INVISIBLE);
        checkOutButton.setEnabled(true);
        refreshProjectSelector();
        stopTimer();
        selectedUser = null;
        typeRow.setVisibility(GONE);
        kioskCheckInHeader.setVisibility(GONE);
        selectUserText.setText(StringResources.select_user);
        checkInButton.setVisibility(GONE);
        checkOutButton.setVisibility(GONE);
        resetLayout.setVisibility(VISIBLE);
        timerText.setVisibility(GONE);
        notesLayout.setVisibility(GONE);
        specialFieldLayout.setVisibility(GONE);
        hideBeaconText();
        selectProjectText.setText(StringResources.select_a_type);
        selectedProjectName = null;
        userSelected = false;
        clearBeacons();
    }

    /**
     * Kiosk default, used when no project has been picked.
     */
    private void setGeneralType() {
        selectedProjectName = getContext().getString(StringResources.general_type);
        selectProjectText.setText(getContext().getString(StringResources.general_type));
    }

    /**
     * Checked-out layout after a normal check-out; the turbo selectors come back only in turbo
     * mode.
     */
    private void showCheckedOutLayout() {
        typeRow.setVisibility(VISIBLE);
        checkInHeader.setVisibility(INVISIBLE);
        serviceCheckInHeader.setVisibility(INVISIBLE);
        kioskCheckInHeader.setVisibility(GONE);
        departmentLayout.setVisibility(INVISIBLE);
        checkInButton.setVisibility(VISIBLE);
        checkOutButton.setVisibility(GONE);
        selectProjectLayout.setVisibility(VISIBLE);
        lastProjectText.setVisibility(INVISIBLE);
        if (turboEnabled) {
            orderNumberLayout.setVisibility(VISIBLE);
            svcLayout.setVisibility(VISIBLE);
            turboLayout.setVisibility(VISIBLE);
            checkInOrderNumberText.setVisibility(INVISIBLE);
            checkInSvcText.setVisibility(INVISIBLE);
            checkInTurboText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Layout right after a kiosk user is picked. Clearing timerRunning lets a pending tick zero
     * the timer and stop.
     */
    private void showCheckInEntry() {
        typeRow.setVisibility(VISIBLE);
        resetLayout.setVisibility(GONE);
        buttonLayout.setVisibility(VISIBLE);
        checkInButton.setVisibility(VISIBLE);
        checkOutButton.setVisibility(GONE);
        selectProjectLayout.setVisibility(VISIBLE);
        selectProjectText.setText(StringResources.select_a_type);
        lastProjectText.setVisibility(INVISIBLE);
        timerRunning = false;
        timerText.setVisibility(VISIBLE);
        timerText.setText("0:00:00");
    }

    /**
     * Both fine and coarse location must be granted.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the kiosk to the user picker and detaches the previous user's listener.
     */
    private void resetUserSelection() {
        userSelected = false;
        hideBeaconText();
        showUserSelectionLayout();
        selectUserText.setText(StringResources.select_user);
        selectedUser = null;
        detachKioskListener();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ignores clicks within 2000 ms of the last accepted one, so a slow fetch is not started
     * twice.
     */
    private void onProjectsClicked() {
        if (System.currentTimeMillis() - lastProjectClick < 2000L) {
            return;
        }
        fetchProjects();
        lastProjectClick = System.currentTimeMillis();
    }

    void saveCheckInProject() {
        PrefUtils.putString(getContext(), "checkInProject", "project", selectedProjectName);
    }

    /**
     * Starts the 10 s timeout and a fresh cancellation token, then fetches project names; success
     * opens the project dialog.
     */
    private void fetchProjects() {
        showFetchingDialog();
        if (projectsTimeoutHandler != null) {
            projectsTimeoutHandler.removeCallbacksAndMessages(null);
            projectsTimeoutHandler = null;
        }
        projectsTimeoutHandler = new ProjectsTimeOutHandler(this);
        projectsTimeoutHandler.sendMessageDelayed(new Message(), 10000L);
        if (cancellationSource != null) {
            cancellationSource = null;
        }
        cancellationSource = new CancellationTokenSource();
        Helper.getProjectNames(getContext(), cancellationSource.getToken()).continueWith(new Continuation<List<String>, Object>() {
            @Override
            public Object then(Task<List<String>> task) {
                // The answer arrived, so the timeout is cancelled before it can show a second
                // failure.
                projectsTimeoutHandler.removeCallbacksAndMessages(null);
                dismissFetchingDialog();
                if (!task.isCancelled() && !task.isFaulted()) {
                    onProjectNamesLoaded(task);
                }
                return null;
            }
        });
    }

    /**
     * Registered only once per view; cleanUp unregisters it.
     */
    private void registerProvidersReceiver() {
        if (providersReceiver == null) {
            providersReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                        onProvidersChanged();
                    }
                }
            };
            getContext().registerReceiver(providersReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        }
    }

    /**
     * Resets only the three turbo selector texts, not the selected objects.
     */
    private void resetTypeTexts() {
        orderNumberText.setText(getContext().getString(StringResources.time_select));
        svcText.setText(getContext().getString(StringResources.time_select));
        turboText.setText(getContext().getString(StringResources.time_select));
    }

    /**
     * With location off, the latest event is fetched. If it is an open automatic attendance it is
     * marked as an automatic check-out and a notification is posted. With location back on, an
     * alarm is scheduled 10 s ahead with an intent action.
     */
    private void onProvidersChanged() {
        if (!LocationSettingsHelper.isLocationEnabled(getContext())) {
            AttendanceEventFetcher.fetchLastEvent(getContext()).continueWith(new Continuation<AttendanceEvent, Object>() {
                @Override
                public Object then(Task<AttendanceEvent> task) {
                    if (task.getResult() != null && !task.getResult().getEvent().equals("checkOut") && task.getResult().isAutoAttendance()) {
                        AttendanceEventFetcher.markAutoCheckOut(getContext(), task.getResult().getKey(), task.getResult().getProject());
                        showShiftNotification(getContext(), task.getResult().getProject());
                    }
                    return null;
                }
            });
        } else {
            Date future = new Date(System.currentTimeMillis() + 10000L);
            AlarmScheduler.scheduleAlarm(getContext(), 1, future,
                    "com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED", 0);
        }
    }

    /**
     * Clearing a project falls back to the general type in kiosk mode and to no selection in
     * normal mode.
     */
    private void resetProjectSelection() {
        if (kioskMode) {
            selectedProjectName = getContext().getString(StringResources.general_type);
            selectProjectText.setText(getContext().getString(StringResources.general_type));
        } else {
            selectProjectText.setText(StringResources.select_a_type);
            selectedProjectName = null;
        }
    }

    /**
     * Multi check-in reads attendanceCacheData, while single mode reads attendanceEvents. Both
     * paths use Helper.getUser(...).getUid(), reassign attendanceQuery, and feed attendanceListener.
     * removeAttendanceListener and submitCheckOut rely on that field.
     */
    private void setAttendanceCacheEventListenerQuery(User user) {
        attendanceQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations")
                .child(user.getOrganization())
                .child("attendanceCacheData")
                .child(Helper.getUser(getContext()).getUid())
                .orderByChild("createdAt")
                .limitToLast(1);
        attendanceQuery.keepSynced(true);
        attendanceQuery.removeEventListener(attendanceListener);
        attendanceQuery.addValueEventListener(attendanceListener);
    }

    /**
     * Single check-in counterpart of setAttendanceCacheEventListenerQuery, reading the newest
     * entry under attendanceEvents.
     */
    private void setAttendanceEventListenerQuery(User user) {
        attendanceQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations")
                .child(user.getOrganization())
                .child("attendanceEvents")
                .child(Helper.getUser(getContext()).getUid())
                .orderByChild("createdAt")
                .limitToLast(1);
        attendanceQuery.keepSynced(true);
        // Removing first keeps one registration when the same query is set again.
        attendanceQuery.removeEventListener(attendanceListener);
        attendanceQuery.addValueEventListener(attendanceListener);
    }

    /**
     * An empty department shows "---".
     */
    private void setDepartment(String department) {
        if (department.isEmpty()) {
            departmentNameText.setText("---");
        } else {
            departmentNameText.setText(department);
        }
    }

    /**
     * Kiosk setup. It stores the account's department and loads all users under a 10 s server
     * timeout. The list is then filtered to active users, sorted, shown if a display was pending,
     * and kept live by usersListener.
     */
    private void setKioskAttendance(Task<User> task) {
        kioskDepartment = task.getResult().getDepartment();
        serverHandler.postDelayed(serverTimeoutRunnable, 10000L);
        Helper.getUsers(getContext()).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> usersTask) {
                cancelServerTimeout();
                if (!usersTask.isCancelled() && !usersTask.isFaulted()) {
                    showUserSelectionLayout();
                    usersLoaded = true;
                    // The loaded list replaces any entries usersListener may have added before it.
                    usersList = usersTask.getResult();
                    usersList = UserUtils.filterActiveUsers(usersList);
                    UserUtils.sortUsersByName(usersList);
                    if (pendingUsersDisplay) {
                        progressLayout.setVisibility(GONE);
                        showUsersDialog(usersList);
                        pendingUsersDisplay = false;
                    }
                    attachUsersListener();
                    hideProgressAndError();
                    return null;
                }
                showErrorState();
                return null;
            }
        });
    }

    /**
     * Fills the kiosk header from the latest event and stores projectName and lastDepartment for
     * the check-out that may follow.
     */
    private void setKioskAttendanceLastEventData(AttendanceEvent event) {
        long createdAt = Long.parseLong(String.valueOf(event.getCreatedAt()));
        String time = DateFormat.format("MMM dd hh:mm aaa", new Date(createdAt)).toString().replace("am", "AM")
                .replace("pm", "PM");
        kioskLastEventTimeText.setText(time);
        if (event.getDepartment().isEmpty()) {
            departmentNameText.setText("---");
        } else {
            departmentNameText.setText(event.getDepartment());
        }
        projectName = event.getProject();
        lastDepartment = event.getDepartment();
    }

    /**
     * Listens to the selected user's newest attendance event. The old timer tick is removed first,
     * the spinner shows, and a 10 s timeout is armed before the listener is added.
     */
    private void setKioskLastAttendanceEvent(User user) {
        timerHandler.removeCallbacks(timerRunnable);
        kioskQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations")
                .child(user.getOrganization())
                .child("attendanceEvents")
                .child(selectedUser.getKey())
                .orderByChild("createdAt")
                .limitToLast(1);
        kioskQuery.keepSynced(true);
        showLastCheckInProgress();
        kioskHandler.postDelayed(kioskTimeoutRunnable, 10000L);
        kioskQuery.addValueEventListener(kioskListener);
    }

    /**
     * Normal-mode setup. In add-another mode the form is cleared for a new entry; otherwise the
     * event listener decides the layout.
     */
    private void setNormalAttendance(User user) {
        hideProgressAndError();
        setNormalAttendanceInitialViewStates(user);
        updateSpecialFieldVisibility();
        enableSpecialField();
        if (addAnotherMode) {
            hideAddAnother();
            showNormalCheckedOut();
            resetFields();
            clearNotes();
            clearSpecialField();
            resetTypeTexts();
            resetSelection("orderNumber");
        } else {
            setNormalAttendanceEventListener(user);
        }
    }

    /**
     * Device time is used once after a local check-in; otherwise the event's createdAt starts the
     * timer.
     */
    private void setNormalAttendanceCheckInTime(AttendanceEvent event) {
        if (pendingCheckInTime) {
            checkInTime = Calendar.getInstance().getTimeInMillis();
            pendingCheckInTime = false;
        } else {
            checkInTime = event.getCreatedAt();
        }
    }

    /**
     * Multi check-in reads the cache node; single mode reads the events node.
     */
    private void setNormalAttendanceEventListener(User user) {
        if (multiCheckInEnabled) {
            setAttendanceCacheEventListenerQuery(user);
        } else {
            setAttendanceEventListenerQuery(user);
        }
    }

    /**
     * Normal-mode base layout; the attendance listener then shows either the check-in or the
     * check-out controls.
     */
    private void setNormalAttendanceInitialViewStates(User user) {
        userRow.setVisibility(GONE);
        checkInHeader.setVisibility(INVISIBLE);
        serviceCheckInHeader.setVisibility(INVISIBLE);
        kioskCheckInHeader.setVisibility(GONE);
        buttonLayout.setVisibility(VISIBLE);
        timerText.setVisibility(VISIBLE);
        viewHistoryLayout.setVisibility(VISIBLE);
    }

    /**
     * Normal-mode checked-in layout, filling the read-only order, svc and turbo texts from the
     * event. The notes test only chooses whether the department row is INVISIBLE or GONE.
     */
    private void setNormalAttendanceViewStatesAfterCheckedIn(AttendanceEvent attendanceEvent) {
        selectProjectLayout.setVisibility(INVISIBLE);
        lastProjectText.setVisibility(VISIBLE);
        checkInOrderNumberText.setVisibility(VISIBLE);
        checkInSvcText.setVisibility(VISIBLE);
        checkInTurboText.setVisibility(VISIBLE);
        checkInButton.setVisibility(GONE);
        checkOutButton.setVisibility(VISIBLE);
        checkInHeader.setVisibility(VISIBLE);
        serviceCheckInHeader.setVisibility(VISIBLE);
        orderNumberLayout.setVisibility(INVISIBLE);
        svcLayout.setVisibility(INVISIBLE);
        turboLayout.setVisibility(INVISIBLE);
        checkInOrderNumberText.setText(attendanceEvent.getSpecialField());
        checkInSvcText.setText(attendanceEvent.getProject());
        checkInTurboText.setText(attendanceEvent.getTurboCharger());
        if (attendanceEvent.getNotes().isEmpty()) {
            kioskCheckInHeader.setVisibility(GONE);
            departmentLayout.setVisibility(INVISIBLE);
        } else {
            kioskCheckInHeader.setVisibility(GONE);
            departmentLayout.setVisibility(GONE);
        }
    }

    private void setNotesInNotesInputField(AttendanceEvent event) {
        if (event.getNotes() != null && !event.getNotes().isEmpty()) {
            notesInput.setText(event.getNotes());
        } else {
            notesInput.setText("");
        }
    }

    private void setSpecialFieldInputField(AttendanceEvent event) {
        if (event.getSpecialField() != null && !event.getSpecialField().isEmpty()) {
            specialFieldInput.setText(event.getSpecialField());
        } else {
            specialFieldInput.setText("");
        }
    }

    private void setTurboAttendanceCheckIn(AttendanceEvent event) {
        if (turboEnabled) {
            checkInTurboText.setText(event.getTurboCharger());
        }
    }

    /**
     * Shown after a denial. The rows and message depend on which of fine location and camera are
     * still missing, and the button opens app settings through permCallbacks.
     */
    private void showPermissionSettingsAlertDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.permissions_popup, null);
                TextView titleText = (TextView) view.findViewById(ViewIds.tvTitle);
                TextView settingsMsgText = (TextView) view.findViewById(ViewIds.tvSettingsMsg);
                LinearLayout locationLayout = (LinearLayout) view.findViewById(ViewIds.llLocation);
                LinearLayout cameraLayout = (LinearLayout) view.findViewById(ViewIds.llCamera);
                Button allowAccess = (Button) view.findViewById(ViewIds.bAllowAccess);
                allowAccess.setText(getContext().getString(StringResources.settings));
                titleText.setText(StringResources.perms_required);
                settingsMsgText.setVisibility(VISIBLE);
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    locationLayout.setVisibility(VISIBLE);
                    cameraLayout.setVisibility(VISIBLE);
                    settingsMsgText.setText(StringResources.perm_turn_cam_loc_on);
                } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    locationLayout.setVisibility(VISIBLE);
                    cameraLayout.setVisibility(GONE);
                    settingsMsgText.setText(StringResources.perm_turn_loc_on);
                } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    locationLayout.setVisibility(GONE);
                    cameraLayout.setVisibility(VISIBLE);
                    settingsMsgText.setText(StringResources.perm_turn_cam_on);
                }
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    allowAccess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (permCallbacks != null) {
                                permCallbacks.openPermSettings();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Safe to call before any query is set; a null query is skipped.
     */
    private void removeAttendanceListener() {
        if (attendanceQuery != null) {
            attendanceQuery.removeEventListener(attendanceListener);
        }
    }

    private void cancelServerTimeout() {
        if (serverHandler != null) {
            serverHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelKioskTimeout() {
        if (kioskHandler != null) {
            kioskHandler.removeCallbacksAndMessages(null);
        }
    }

    private void detachUsersListener() {
        if (usersQuery != null) {
            usersQuery.removeEventListener(usersListener);
        }
    }

    private void detachKioskListener() {
        if (kioskQuery != null) {
            kioskQuery.removeEventListener(kioskListener);
        }
    }

    private void detachAssignedProjectsListener() {
        if (assignedProjectsRef != null) {
            assignedProjectsRef.removeEventListener(assignedProjectsListener);
        }
    }

    private void startBeaconStacService() {
    }

    /**
     * Registers the Bluetooth receiver and the EventBus subscription. Pair it with detach, because
     * EventBus refuses a second register of the same subscriber.
     */
    public void attach() {
        getContext().registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        EventBus.getDefault().register(this);
        Log.d("ShiftAttendanceView", "event Registered " + this);
    }

    /**
     * When an ML config is set, the selfie must pass ConfigDownloader's check before the check-in
     * continues; an error is shown as a toast and stops the flow.
     */
    public void callCheckIn(final byte[] compressedBitmapData) {
        if (mlConfig != null && !mlConfig.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(compressedBitmapData, 0, compressedBitmapData.length);
            new ConfigDownloader().recognizeImage(getContext(), bitmap, mlConfig, new ConfigDownloader.ConfigListener() {
                @Override
                public void onImageProcessingComplete(Bitmap validatedBmp, String error) {
                    if (error == null) {
                        checkInWithImage(compressedBitmapData);
                    } else {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onConfigComplete() {
                }
            });
            return;
        }
        checkInWithImage(compressedBitmapData);
    }

    /**
     * Check-out counterpart of callCheckIn, with the same ML gate.
     */
    public void callCheckOut(final byte[] compressedBitmapData) {
        if (mlConfig != null && !mlConfig.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(compressedBitmapData, 0, compressedBitmapData.length);
            new ConfigDownloader().recognizeImage(getContext(), bitmap, mlConfig, new ConfigDownloader.ConfigListener() {
                @Override
                public void onImageProcessingComplete(Bitmap validatedBmp, String error) {
                    if (error == null) {
                        checkOutWithImage(compressedBitmapData);
                    } else {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onConfigComplete() {
                }
            });
            return;
        }
        checkOutWithImage(compressedBitmapData);
    }

    @Override
    public void campedONBeacon(com.zensadex.beaconstac.models.Beacon beacon) {
        campedBeacon = beacon;
        showBeaconLabel(getContext().getString(StringResources.micro_loc_label) + " " + beacon.getName());
        Logger.logDebug(TAG, "Camped beacon name : " + beacon.getName());
    }

    @Override
    public void campedOffBeacon(com.zensadex.beaconstac.models.Beacon beacon) {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            showBeaconLabel(getContext().getString(StringResources.micro_loc_scanning_text));
        }
        Logger.logDebug(TAG, "Exited beacon name : " + beacon.getName());
    }

    /**
     * Chooses how the check-in gets its selfie. Kiosk mode needs camera permission for "both" and
     * "default" and sends other configs straight on with an empty image. Normal mode with an ML
     * config, "both" or "default" checks location and camera; otherwise it needs only location and
     * sends an empty image.
     */
    public void checkIn() {
        if (kioskMode) {
            if (selfieConfig.equalsIgnoreCase("both")) {
                if (!hasCameraPermission()) {
                    showPermissionsDialog(getContext().getString(StringResources.perm_req_clock_in), false, true);
                    return;
                }
            } else {
                if (!selfieConfig.equalsIgnoreCase("default")) {
                    callCheckIn(new byte[0]);
                    return;
                }
                if (!hasCameraPermission()) {
                    showPermissionsDialog(getContext().getString(StringResources.perm_req_clock_in), false, true);
                    return;
                }
            }
            listener.onCheckInClicked(getContext(), true);
        } else if ((mlConfig != null && !mlConfig.isEmpty()) || selfieConfig.equalsIgnoreCase("both")
                || selfieConfig.equalsIgnoreCase("default")) {
            checkPermissionsAndRun(true);
        } else if (!hasLocationPermission()) {
            showPermissionsDialog(getContext().getString(StringResources.perm_req_clock_in), true, false);
        } else {
            callCheckIn(new byte[0]);
        }
    }

    /**
     * Starts the location request for a normal check-in, or sends the kiosk check-in directly.
     * With setTime false it only records checkInTime.
     */
    public void checkIn(boolean setTime, long timeStamp, final byte[] compressedBitmapData) {
        LogStub.log("AttendanceView before checkin", "know camera log.txt");
        checkInTime = timeStamp == 0L ? Calendar.getInstance().getTimeInMillis() : timeStamp;
        if (setTime) {
            checkInButton.setEnabled(false);
            if (!kioskMode) {
                showProgressDialog(StringResources.retrieving_location_msg);
                // The listener is replaced on the shared LocationClient instance, so only the
                // latest request's callback receives the location.
                LocationClient.getInstance().setListener(new LocationClient.LocationListener() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        if (location != null) {
                            checkInWithLocation(location, compressedBitmapData, false);
                        } else {
                            showCheckInLocationFailDialog(compressedBitmapData, getContext());
                        }
                    }
                });
                LocationClient.getInstance().start(getContext());
                LocationClient.getInstance().requestLocation();
                if (checkInTimeoutHandler != null) {
                    checkInTimeoutHandler.removeCallbacksAndMessages(null);
                    checkInTimeoutHandler = null;
                }
                checkInTimeoutHandler = new CheckInTimeOutHandler(this);
                // 15 s after the request, checkInTimeoutHandler restores the button and stops the
                // location client if checkInInFlight is still true.
                checkInTimeoutHandler.sendMessageDelayed(new Message(), 15000L);
            } else {
                checkInKiosk(compressedBitmapData);
            }
        }
        LogStub.log("AttendanceView after checkin", "know camera log.txt");
    }

    /**
     * Chooses the check-out route. Kiosk "both" needs camera permission and a matching department;
     * other kiosk configs check out at once with an empty image. Normal mode takes a selfie only
     * for "both"; otherwise it needs location permission and checks out with an empty image.
     */
    public void checkOut() {
        if (kioskMode) {
            if (selfieConfig.equalsIgnoreCase("both")) {
                if (!hasCameraPermission()) {
                    showPermissionsDialog(getContext().getString(StringResources.perm_req_clock_out), false, true);
                } else {
                    // Departments are compared only when both are non-empty, ignoring case.
                    // Example: "North" against "south" shows the please-check-out-from alert and
                    // resets the user.
                    if (!kioskDepartment.isEmpty() && !lastDepartment.isEmpty()) {
                        if (!kioskDepartment.equalsIgnoreCase(lastDepartment)) {
                            showAutoInfoAlert(getContext().getString(StringResources.not_checked_out),
                                    getContext().getString(StringResources.please_checkout_from) + " " + lastDepartment,
                                    true);
                            return;
                        }
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onCheckOutClicked(getContext(), true);
                }
            } else if (selfieConfig.equalsIgnoreCase("default")) {
                checkOutKiosk(new byte[0]);
            } else {
                checkOutKiosk(new byte[0]);
            }
        } else if (selfieConfig.equalsIgnoreCase("both")) {
            checkPermissionsAndRun(false);
        } else if (!hasLocationPermission()) {
            showPermissionsDialog(getContext().getString(StringResources.perm_req_clock_out), true, false);
        } else {
            checkOut(true, new byte[0]);
        }
    }

    /**
     * Starts the location request for a normal check-out, or sends the kiosk one directly. With
     * showProgress false, normal mode does nothing.
     */
    public void checkOut(boolean showProgress, final byte[] bitmapData) {
        if (!kioskMode) {
            if (showProgress) {
                checkOutButton.setEnabled(false);
                showLoadingDialog(StringResources.retrieving_location_msg);
                LocationClient.getInstance().setListener(new LocationClient.LocationListener() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        if (location != null) {
                            performCheckOut(location, false, bitmapData);
                        } else {
                            showCheckOutLocationFailDialog(getContext(), bitmapData);
                        }
                    }
                });
                LocationClient.getInstance().start(getContext());
                LocationClient.getInstance().requestLocation();
                if (checkOutTimeoutHandler != null) {
                    checkOutTimeoutHandler.removeCallbacksAndMessages(null);
                    checkOutTimeoutHandler = null;
                }
                checkOutTimeoutHandler = new CheckOutTimeOutHandler(this);
                // 15 s timeout, mirroring the check-in one, driven by checkOutInFlight.
                checkOutTimeoutHandler.sendMessageDelayed(new Message(), 15000L);
            }
        } else {
            checkOutKiosk(bitmapData);
        }
    }

    @Override
    public void checkedInMulti() {
    }

    @Override
    public void checkedOutMulti() {
    }

    /**
     * Removes every database listener, the providers receiver and any pending geocode task; call
     * it when the view is done, together with detach.
     */
    public void cleanUp() {
        pendingCheckInTime = false;
        removeAttendanceListener();
        detachUsersListener();
        detachKioskListener();
        detachCacheListener();
        detachAssignedProjectsListener();
        if (providersReceiver != null) {
            getContext().unregisterReceiver(providersReceiver);
        }
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    public void clearNotes() {
        if (notesInput != null) {
            notesInput.setText("");
        }
    }

    public void clearSpecialField() {
        if (specialFieldInput != null) {
            specialFieldInput.setText("");
        }
    }

    /**
     * Undoes attach and drops the presenter. Unregistering a receiver that was never registered
     * throws, which the catch absorbs.
     */
    public void detach() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        pendingCheckInTime = false;
        try {
            getContext().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Log.d("ShiftAttendanceView", "event UNRegistered" + this);
        }
        removeAttendanceListener();
        detachAssignedProjectsListener();
        cancelServerTimeout();
    }

    @Override
    public void failedToScan() {
    }

    @Override
    public void hideAddAnother() {
        if (addAnotherButton != null) {
            addAnotherButton.setVisibility(GONE);
        }
    }

    @Override
    public void hideSpecialField() {
        if (specialFieldLayout != null) {
            specialFieldLayout.setVisibility(GONE);
        }
    }

    /**
     * Only consulted when devOptCheckRequired is set. A setting that is present and not "0" counts
     * as enabled.
     */
    public boolean isDeveloperOptionOn(Context context) {
        return devOptCheckRequired
                && Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) != null
                && !Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED).equals("0");
    }

    @SuppressWarnings("deprecation")
    public boolean isHighAccuracyLocationModeEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                locationMode = -1;
            }
            return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        }
        String locationProviders = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !(locationProviders == null || TextUtils.isEmpty(locationProviders));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            AttendanceEvent atEvent = (AttendanceEvent) data.getSerializableExtra("attendanceEvent");
            if (atEvent != null && currentUser != null) {
                lastEventKey = atEvent.getKey();
                setNormalAttendanceViewStatesAfterCheckedIn(atEvent);
                applyLastEvent(atEvent);
                updateAddAnotherVisibility(true);
                disableSpecialField();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Rebuilds the view with initialize, then stores the shift and starts the check-in. A failed
     * initialize never completes its task, so no check-in starts.
     */
    public void onCheckInBtnClicked(final ShiftListItem item, ArrayList<com.zensadex.beaconstac.models.Beacon> beacons,
                                    com.zensadex.beaconstac.models.Beacon beacon) {
        nearestBeacon = beacon;
        scannedBeacons = beacons;
        initialize().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                shiftItem = item;
                dismissKeyboard();
                retryCheckIn();
                return null;
            }
        });
    }

    /**
     * Asks for confirmation, showing the shift's clock-in time, before endShift runs.
     */
    public void onCheckOutBtnClicked(ShiftListItem item, ArrayList<com.zensadex.beaconstac.models.Beacon> beacons,
                                     com.zensadex.beaconstac.models.Beacon beacon) {
        showEndShiftDialog(item, beacons, beacon,
                getContext().getString(StringResources.you_started_shift_at) + DateTimeUtils.formatTime12h(item.getClockin()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.llSelectUser || v.getId() == ViewIds.select_user_icon_iv
                || v.getId() == ViewIds.select_user_icon_tv) {
            onUsersClicked();
        } else if (v.getId() == ViewIds.llSelectProject) {
            onProjectsClicked();
        } else if (v.getId() == ViewIds.btnCheckIn) {
            if (System.currentTimeMillis() - lastCheckInClick > 1000L) {
                lastCheckInClick = System.currentTimeMillis();
                onCheckInBtnClicked(shiftItem, scannedBeacons, nearestBeacon);
            }
        } else if (v.getId() == ViewIds.btnCheckOut) {
            if (System.currentTimeMillis() - lastCheckOutClick > 1000L) {
                lastCheckOutClick = System.currentTimeMillis();
                onCheckOutBtnClicked(shiftItem, scannedBeacons, nearestBeacon);
            }
        } else if (v.getId() == ViewIds.bRetry) {
            retryLoad();
        } else if (v.getId() == ViewIds.llViewHistoryWrap) {
            showAttendanceHistory();
        } else if (v.getId() == ViewIds.ivClear) {
            notesInput.setText("");
        } else if (v.getId() == ViewIds.ivClearSpecialField) {
            specialFieldInput.setText("");
        } else if (v.getId() == ViewIds.tvAddAnother) {
            onAddAnotherClicked();
        } else if (v.getId() == ViewIds.llSelectOrderNumber) {
            showSelector("orderNumber");
        } else if (v.getId() == ViewIds.llSelectSvc) {
            showSelector("svc");
        } else if (v.getId() == ViewIds.llSelectTurbo) {
            showSelector("turbo");
        }
    }

    /**
     * Any single denied permission opens the settings dialog once.
     */
    public void onDeniedPermissions(String[] perms, int[] grants) {
        for (int result : grants) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showPermissionSettingsAlertDialog();
                break;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * EventBus delivers on the main thread, so the check-out can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndShiftImageEvent(EndShiftImageEvent event) {
        callCheckOut(event.getImage());
    }

    /**
     * The host posts the selfie as this event after onCheckInClicked; it resumes the check-in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartShiftImageEvent(StartShiftImageEvent event) {
        LogStub.log("AttendanceView before on checkIn Image event", "know camera log.txt");
        callCheckIn(event.getImage());
        LogStub.log("AttendanceView after on checkIn Image event", "know camera log.txt");
    }

    @Override
    public void requestPermission() {
    }

    /**
     * Called with each beacon scan result. For every entry whose isActive() is true, the label
     * shows its name.
     */
    @Override
    public void scannedBeaconList(ArrayList<com.zensadex.beaconstac.models.Beacon> beacons) {
        // The latest list replaces scannedBeacons, and getBeaconValue copies it into beaconList
        // when a request starts.
        scannedBeacons = beacons;
        Logger.logDebug(TAG, "Ranged Beacons : " + beacons.size());
        for (com.zensadex.beaconstac.models.Beacon beacon : beacons) {
            if (beacon.isActive()) {
                showBeaconLabel(getContext().getString(StringResources.micro_loc_label) + " " + beacon.getName());
                Logger.logDebug(TAG, "\u2620\ufe0f : " + beacons.indexOf(beacon) + " Name-" + beacon.getName() + " isFar-"
                        + beacon.isOutOfRange() + " isCamped-" + beacon.isActive());
            }
        }
    }

    /**
     * Receives permission and settings requests from the permission dialogs.
     */
    public void setPermCallbacks(AttendanceViewPermCallbacks permissionsCallbacks) {
        this.permCallbacks = permissionsCallbacks;
    }

    /**
     * Told after each normal-mode listener snapshot whether check-in or check-out applies next.
     */
    public void setShiftAttendanceCallbacks(ShiftAttendanceCallbacks callbacks) {
        shiftCallbacks = callbacks;
    }

    public void setShiftSuccessMessageListener(ShiftSuccessMessageListener listener) {
        this.successMessageListener = listener;
    }

    @Override
    public void showAddAnother() {
        if (addAnotherButton != null) {
            addAnotherButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showCheckInButton() {
    }

    @Override
    public void showCheckOutButton() {
    }

    @Override
    public void showSpecialField(String placeholder) {
        specialFieldPlaceholder = placeholder;
        if (specialFieldLayout != null && placeholder != null) {
            specialFieldLayout.setVisibility(VISIBLE);
            if (specialFieldInput != null) {
                specialFieldInput.setHint(placeholder);
            }
        }
    }

    /**
     * While beacons are enabled and Bluetooth is on, both action buttons are dimmed and disabled
     * for 1000 ms after Bluetooth turns on.
     */
    public void waitAndDoCheckInCheckOut() {
        if (bluetoothAdapter != null && beaconEnabled && bluetoothAdapter.isEnabled()) {
            if (checkInButton != null && checkOutButton != null) {
                checkInButton.setAlpha(0.4f);
                checkOutButton.setAlpha(0.4f);
                checkInButton.setEnabled(false);
                checkOutButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkInButton.setAlpha(1.0f);
                        checkOutButton.setAlpha(1.0f);
                        checkInButton.setEnabled(true);
                        checkOutButton.setEnabled(true);
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Called when a shift success popup is closed.
     */
    public interface ShiftSuccessMessageListener {
        void onCloseClicked();
    }

    /**
     * Lets the host switch its own action between check-in and check-out.
     */
    public interface ShiftAttendanceCallbacks {
        void setCheckIn();

        void setCheckOut();
    }

    /**
     * Permission requests this view delegates to the host.
     */
    public interface AttendanceViewPermCallbacks {
        void openPermSettings();

        void requestCamPerm();

        void requestLocCamPerm();

        void requestLocPerm();
    }

    /**
     * Contract the host Activity must implement. getApiKey is called on each initialize; the
     * clicked callbacks ask the host to take a selfie and post it back as an image event.
     */
    public interface AttendanceViewListener {
        String getApiKey();

        void onCheckInClicked(Context context, boolean checkedIn);

        void onCheckOutClicked(Context context, boolean checkedIn);

        void onViewHistoryClicked(User user, boolean hideTime, boolean multiCheckIn, String specialField);
    }

    /**
     * Holds the view weakly so a pending timeout does not keep a destroyed view alive.
     */
    private static class CheckOutTimeOutHandler extends Handler {
        private WeakReference<ShiftAttendanceView> mAttendanceView;

        CheckOutTimeOutHandler(ShiftAttendanceView attendanceView) {
            mAttendanceView = new WeakReference<>(attendanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView attendanceView = mAttendanceView.get();
            if (attendanceView == null) {
                return;
            }
            // Acts only if no location result has cleared the flag, so a check-out in progress
            // keeps its dialog.
            if (attendanceView.checkOutInFlight) {
                attendanceView.dismissLoadingDialog();
                attendanceView.checkOutButton.setEnabled(true);
                LocationClient.getInstance().stop();
            }
        }
    }

    private static class CheckInTimeOutHandler extends Handler {
        private WeakReference<ShiftAttendanceView> mAttendanceView;

        CheckInTimeOutHandler(ShiftAttendanceView attendanceView) {
            mAttendanceView = new WeakReference<>(attendanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView attendanceView = mAttendanceView.get();
            if (attendanceView == null) {
                return;
            }
            // Same rule for check-in, driven by checkInInFlight.
            if (attendanceView.checkInInFlight) {
                attendanceView.dismissProgressDialog();
                attendanceView.checkInButton.setEnabled(true);
                LocationClient.getInstance().stop();
            }
        }
    }

    /**
     * Timeout for project and service fetches: it dismisses the dialog, shows a toast and cancels
     * the token, so a late answer ends as cancelled.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference<ShiftAttendanceView> mAttendanceView;

        ProjectsTimeOutHandler(ShiftAttendanceView attendanceView) {
            mAttendanceView = new WeakReference<>(attendanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView attendanceView = mAttendanceView.get();
            if (attendanceView == null) {
                return;
            }
            attendanceView.dismissFetchingDialog();
            attendanceView.showToast(attendanceView.getContext().getString(StringResources.couldnot_reach_server_msg));
            if (attendanceView.cancellationSource != null) {
                attendanceView.cancellationSource.cancel();
            }
        }
    }

    /**
     * Single reads of the organization's service orders and service codes, each returned as a
     * Bolts task.
     */
    public static class MsNavFbHelper {
        public static Task<ArrayList<ServiceCode>> getServiceCodes(Context context, String serviceOrder,
                                                                   final CancellationToken token) {
            final TaskCompletionSource<ArrayList<ServiceCode>> tcs = new TaskCompletionSource<>();
            String orgId = UserUtils.getPrimaryOrgId(context);
            final ArrayList<ServiceCode> serviceCodesList = new ArrayList<>();
            // Codes are stored under the order ID, so each order has its own list.
            final DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference().child("clientOrganizations")
                    .child(orgId)
                    .child("config")
                    .child("serviceOrders")
                    .child("serviceCodes")
                    .child(serviceOrder);
            reference.keepSynced(true);
            reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removed on the first snapshot, so the listener acts as a one-time read.
                    reference.removeEventListener(this);
                    // The token is checked only once data arrives. A cancelled token takes the
                    // tcs.setCancelled() path, the same one onCancelled uses, instead of delivering
                    // the list.
                    if (token != null && token.isCancellationRequested()) {
                        tcs.setCancelled();
                        return;
                    }
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot serviceCodeSnapshot : dataSnapshot.getChildren()) {
                            try {
                                serviceCodesList.add(serviceCodeSnapshot.getValue(ServiceCode.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A missing node gives an empty list, which showSelector reports as no codes.
                    tcs.setResult(serviceCodesList);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    tcs.setCancelled();
                }
            });
            return tcs.getTask();
        }

        /**
         * Reads the active service orders once. The key is copied from each snapshot, and
         * showSelector sorts the list newest first.
         */
        public static Task<ArrayList<ServiceOrders>> getServiceOrders(Context context, final CancellationToken token) {
            final TaskCompletionSource<ArrayList<ServiceOrders>> tcs = new TaskCompletionSource<>();
            final ArrayList<ServiceOrders> serviceOrdersList = new ArrayList<>();
            String orgId = UserUtils.getPrimaryOrgId(context);
            final Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference().child("clientOrganizations")
                    .child(orgId)
                    .child("config")
                    .child("serviceOrders")
                    .child("activeOrders");
            query.orderByChild("createdAt");
            query.keepSynced(true);
            query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    query.removeEventListener(this);
                    if (token != null && token.isCancellationRequested()) {
                        tcs.setCancelled();
                        return;
                    }
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot serviceSnapshot : dataSnapshot.getChildren()) {
                            try {
                                ServiceOrders serviceOrders = serviceSnapshot.getValue(ServiceOrders.class);
                                if (serviceOrders != null) {
                                    // The snapshot key becomes the order key shown in the picker
                                    // and sent with turbo requests.
                                    serviceOrders.setKey(serviceSnapshot.getKey());
                                    serviceOrdersList.add(serviceOrders);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An empty or missing node gives an empty list, which showSelector reports
                    // with a toast.
                    tcs.setResult(serviceOrdersList);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    tcs.setCancelled();
                }
            });
            return tcs.getTask();
        }
    }

    private interface MSNAVCONSTANTS {
    }
}
