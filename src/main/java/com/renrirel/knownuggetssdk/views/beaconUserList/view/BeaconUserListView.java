/*
 * Hosts the nearby-beacon list screen: it inflates its layout, wires a RecyclerView to a
 * BeaconUserAdapter and creates a BeaconUserListPresenter that starts scanning during
 * construction. The presenter reports back through the view contract methods. These switch between
 * progress, error text and the list, show Bluetooth or location dialogs, request location
 * permissions, or schedule an alarm broadcast to BeaconAlarmReceiver. Teardown on detach or
 * onDestroy stops scanning, releases the presenter and cancels that alarm, so startAlarm and
 * stopAlarm must build matching PendingIntents for the cancel to work.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.init.SdkInitializer;
import com.renrirel.knownuggetssdk.broadcastReceivers.BroadcastReceiverHelper;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NotificationHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.BeaconAlarmReceiver;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListPresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListViewContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconUserListFbHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.presenter.BeaconUserListPresenter;

import java.util.ArrayList;
import java.util.HashSet;

public class BeaconUserListView extends LinearLayout implements BeaconUserListViewContract {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView errorMessage;
    private BeaconUserAdapter adapter;
    private BeaconUserListPresenterContract presenter;
    /**
     * Both are checked together by hasPermissions, and one missing grant leads to a request for
     * the whole pair.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    private BroadcastReceiverHelper broadcastReceiverHelper = new BroadcastReceiverHelper();

    public BeaconUserListView(Context context) {
        super(context);
        init(context, null);
    }

    public BeaconUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BeaconUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.beaconUserRecyclerView);
        progressBar = findViewById(ViewIds.beaconUserProgress);
        errorMessage = findViewById(ViewIds.errorMessageTextView);
        setupRecyclerView();
        // Runs after setupRecyclerView so the adapter is already attached before scanning starts
        // and results can arrive.
        startPresenter();
    }

    private void alertBluetoothOff(Context context) {
        DialogUtils.showIconDialog(context, DrawableResources.bluetooth_disabled, StringResources.bluetooth_turned_off, StringResources.bluetooth_turn_on_msg);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_beacon_user_list, this, true);
        initViews();
        // initViews must run first because it creates the presenter used here; called earlier,
        // this line would hit a null presenter.
        presenter.getNearbyTimers();
    }

    private void requestPermissionsIfNeeded(String[] permissions, Activity context) {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(getContext(), permissions)) {
                // Request code 1 identifies this request in the hosting Activity's
                // permission-result callback.
                ActivityCompat.requestPermissions(context, permissions, 1);
            }
        }
    }

    private void startPresenter() {
        presenter = new BeaconUserListPresenter(this);
        presenter.startScanning(getContext());
    }

    private void alertLocationOff(Context context) {
        DialogUtils.showIconDialog(context, DrawableResources.location_off, StringResources.location_turned_off, StringResources.location_turned_off_msg);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(), LinearLayout.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new BeaconUserAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void alertBluetoothAndLocationOff(Context context) {
        DialogUtils.showDoubleIconDialog(context, DrawableResources.bluetooth_disabled, DrawableResources.location_off, StringResources.bluetooth_location_turned_off, StringResources.bluetooth_location_turned_off_msg);
    }

    private void hideError() {
        errorMessage.setVisibility(GONE);
    }

    /**
     * Returns true below API 23, or when context or permissions is null, because the check is then
     * skipped. Otherwise it stops at the first permission not granted. Example: coarse granted and
     * fine denied returns false on the second entry.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void hideProgress() {
        // Also makes the error text visible; populateList calls hideError straight after, so on
        // that path the text ends up hidden.
        errorMessage.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * A fuller teardown than onDetachedFromWindow: besides releasing the presenter, it posts an
     * empty beacon list with false and sends the NearbyActivityDestroyed event. The empty-list
     * post sits inside the null check, so if detach already cleared the presenter it is skipped.
     */
    public void onDestroy() {
        if (presenter != null) {
            presenter.stopScanning(getContext());
            presenter.removeListeners(getContext());
            presenter.destroy();
            // Clearing the field makes any later teardown call skip this block.
            presenter = null;
            BeaconUserListFbHelper.postBeaconUserRequest(new ArrayList<>(), getContext(), false);
        }
        try {
            // Failures from starting the SDK or handling the event are printed and swallowed, so
            // stopAlarm below still runs.
            SdkInitializer.startSdk(getContext()).handleEvent("NearbyActivityDestroyed",getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopAlarm(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same release order as onDestroy; the null check lets detach and onDestroy run in either
        // order without releasing the presenter twice.
        if (presenter != null) {
            presenter.stopScanning(getContext());
            presenter.removeListeners(getContext());
            presenter.destroy();
            presenter = null;
        }

        stopAlarm(getContext());
    }

    @Override
    public void populateList(HashSet<BeaconLive> scannedBeacons) {
        hideProgress();
        hideError();
        recyclerView.setVisibility(VISIBLE);
        Logger.logDebug("ScannedBeacons", scannedBeacons + "");
        // The adapter is normally created in setupRecyclerView. The else branch builds and
        // attaches a fresh one if it is missing, and needs no notify because setAdapter binds from
        // scratch.
        if (adapter != null) {
            adapter.setBeaconLiveHashSet(scannedBeacons);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BeaconUserAdapter();
            adapter.setBeaconLiveHashSet(scannedBeacons);
            recyclerView.setAdapter(adapter);
        }


    }

    @Override
    public void requestPermission() {
        // Requires the view to sit in an Activity context; any other Context makes this cast throw
        // ClassCastException.
        Activity context = (Activity) getContext();
        this.requestPermissionsIfNeeded(permissions, context);
    }

    @Override
    public void showNoBeaconsFoundMessage() {
        Logger.logDebug("BeaconUserListView", "showNoBeaconsFoundMessage()");
        progressBar.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        errorMessage.setVisibility(VISIBLE);
        errorMessage.setText(StringResources.beacon_no_user);
    }

    @Override
    public void showNoBluetoothAlert() {
        alertBluetoothOff(getContext());
    }

    @Override
    public void showNoBluetoothAndLocationAlert() {
        alertBluetoothAndLocationOff(getContext());
    }

    @Override
    public void showNoLocationAlert() {
        alertLocationOff(getContext());
    }

    @Override
    public void showProgress() {
        errorMessage.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void startAlarmWithConfigTimer(long alarmTimer, long scanningTimer) {
        startAlarm(getContext(), alarmTimer, scanningTimer);
    }

    /**
     * Schedules a one-shot broadcast alarmTimer milliseconds after the current wall-clock time,
     * carrying both timers as extras for BeaconAlarmReceiver. Example: alarmTimer 30000 fires
     * about thirty seconds later, and RTC_WAKEUP wakes the device for it.
     */
    public static void startAlarm(Context context, long alarmTimer, long scanningTimer){
        Intent intent = new Intent(context, BeaconAlarmReceiver.class);
        intent.putExtra("alarmTimer", alarmTimer);
        intent.putExtra("scanningTimer", scanningTimer);
        // The fixed request code and the receiver class identify this one alarm.
        // FLAG_UPDATE_CURRENT lets a repeat call reuse the same PendingIntent with fresh extras,
        // and AlarmManager then replaces the earlier alarm.
        int requestCode = 1234;
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, requestCode,
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // Use the most exact alarm the platform version offers
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + alarmTimer, pendingIntentAlarm);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + alarmTimer, pendingIntentAlarm);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + alarmTimer, pendingIntentAlarm);
            }

        } else{
            // Without an AlarmManager no alarm is scheduled, and a notification tells the user
            // instead.
            NotificationHelper.getInstance().showSimpleNotification(context,"Know","Alarm service not available");
        }
    }

    public static void stopAlarm(Context context){
        // PendingIntent matching ignores extras but not the mutability flag, so the same request
        // code, receiver and FLAG_IMMUTABLE as startAlarm's are needed to cancel its alarm.
        int requestCode = 1234;

        Intent intent = new Intent(context, BeaconAlarmReceiver.class);
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, requestCode,
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am != null){
            am.cancel(pendingIntentAlarm);
        }
        else{
            NotificationHelper.getInstance().showSimpleNotification(context,"Know","Alarm service not available");
        }
    }

}
