/*
 * Drives beacon scanning for a list screen and forwards the results both to the view and to
 * Firebase. startScanning registers Bluetooth and location receivers once, checks that both
 * settings are on, then attaches itself to BeaconApiHelper and starts the scan. The receivers call
 * startScanning again when either setting comes back on. Ranged lists arrive in scannedBeaconList,
 * which debounces them over five seconds, skips a list equal to the last one handled, and
 * otherwise updates the view and posts the list through BeaconUserListFbHelper. destroy drops the
 * view reference, after which every view-guarded callback does nothing.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.renrirel.knownuggetssdk.modelClasses.NearBy;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.LogStub;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconNearbyModelContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListPresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListViewContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconNearbyModel;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconUserListFbHelper;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.models.Beacon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

public class BeaconUserListPresenter implements BeaconUserListPresenterContract, BeaconApiHelper.BeaconApiListener, Serializable {

    /**
     * Last list handled by the scan runnable or set by ZeroBeaconListPostRunnable; each new scan
     * is compared against it to skip repeats.
     */
    ArrayList<Beacon> previousBeacons = new ArrayList<>();
    private BeaconUserListViewContract viewContract;
    private BeaconApiHelper apiHelper;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BeaconNearbyModelContract nearbyModel;
    /**
     * Handler() binds to the constructing thread's Looper, so the presenter must be built on a
     * thread that has one, and the posted callbacks run on that thread.
     */
    private Handler twoSecHandler = new Handler();
    private Handler oneMinHandler = new Handler();
    private Handler scanHandler = new Handler();
    /**
     * Latest ranged list; each callback overwrites it, and the delayed runnable reads it when it
     * fires.
     */
    private ArrayList<Beacon> scannedBeacons = new ArrayList<>();
    /**
     * True while a delayed scan runnable is queued, so at most one is pending at a time.
     */
    private boolean scanPending = false;
    /**
     * Prevents a second registration when startScanning runs repeatedly, including the calls made
     * from the receivers.
     */
    private boolean receiversRegistered = false;

    //region Constructor
    public BeaconUserListPresenter(BeaconUserListViewContract contract) {
        this.viewContract = contract;
        this.apiHelper = BeaconApiHelper.getInstance();
        this.nearbyModel = new BeaconNearbyModel();
        this.nearbyModel.attachPresenter(this);
    }
    //endregion

    //region Private Methods
    private BeaconUserListViewContract getView() {
        return viewContract;
    }

    /**
     * Copies name, RSSI, battery and tag into BeaconLive items; in a HashSet, items that are equal
     * under BeaconLive's equals and hashCode collapse into one.
     */
    private HashSet<BeaconLive> toBeaconLiveSet(ArrayList<Beacon> beaconArrayList) {
        HashSet<BeaconLive> beaconLiveList = new HashSet<>();
        for (Beacon beacon : beaconArrayList) {
            BeaconLive live = new BeaconLive();
            live.setBeacon_name(beacon.getName());
            live.setRssi(beacon.getRssi());
            live.setBattery_percent(beacon.getBattery());
            live.setBeacon_department(beacon.getTag());
            beaconLiveList.add(live);
        }
        return beaconLiveList;
    }

    void logNearby(String message) {
        LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : Nearby : " + message, "KnowNearby.txt");
    }

    /**
     * True if either the GPS or the network provider is enabled; a missing LocationManager counts
     * as disabled.
     */
    private boolean isLocationEnabled(Context context) {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return gpsEnabled || networkEnabled;
    }

    /**
     * Order-insensitive comparison: both lists are sorted by UUID, ignoring case, and then
     * compared element by element with Beacon.equals. Two nulls are equal; a single null or
     * different sizes are not. For example, [B, A] and [A, B] sort to the same order and compare
     * equal.
     */
    private boolean isSameBeaconList(ArrayList<Beacon> a, ArrayList<Beacon> b) {
        if (a == null && b == null) {
            return true;
        } else if ((a == null && b != null) || (a != null && b == null) || (a.size() != b.size())) {
            return false;
        }
        //create copies to sort, so that elements in given array lists remain unaffected
        ArrayList<Beacon> copyA = new ArrayList<>(a);
        ArrayList<Beacon> copyB = new ArrayList<>(b);

        //sort the copies in order to compare.
        Collections.sort(copyA, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon o1, Beacon o2) {
                // Requires getUuid() to be non-null for every beacon, or the sort throws.
                return o1.getUuid().compareToIgnoreCase(o2.getUuid());
            }
        });
        Collections.sort(copyB, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon o1, Beacon o2) {
                return o1.getUuid().compareToIgnoreCase(o2.getUuid());
            }
        });
        return copyA.equals(copyB);
    }

    private BeaconNearbyModelContract getNearbyModel() {
        return nearbyModel;
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending callback and message on the handler,
     * whatever its token.
     */
    final void stopTwoSecHandler() {
        if (twoSecHandler != null) {
            logNearby("Two sec Handler removed");
            twoSecHandler.removeCallbacksAndMessages(null);
        }
    }

    final void stopOneMinHandler() {
        if (oneMinHandler != null) {
            logNearby("One Min Handler removed");
            oneMinHandler.removeCallbacksAndMessages(null);
        }
    }
    //endregion

    //region Presenter Contract Methods
    @Override
    public void destroy() {
        // With the view set to null, later callbacks and receivers that check getView() do
        // nothing.
        this.viewContract = null;
        if (apiHelper != null) {
            apiHelper.detachBeaconApiListener();
        }
        if (getNearbyModel() != null) {
            getNearbyModel().detachPresenter();
        }
    }

    @Override
    public void failedToScan() {
        if (getView() != null) {
            getView().hideProgress();
        }
    }

    @Override
    public void getNearbyTimers() {
        if (getNearbyModel() != null && getView() != null) {
            getNearbyModel().getNearbyTimer(getView().getViewContext());
        }
    }

    @Override
    public void onNearbyTimerFailed() {
        if (getView() != null) {
            // Fallback used when the timer config cannot be loaded: a 60 000 ms alarm and a 55 000
            // ms scan window.
            getView().startAlarmWithConfigTimer(60 * 1000L, (60 - 5) * 1000L);
        }
    }

    @Override
    public void onNearbyTimerSuccess(NearBy nearBy) {
        if (getView() != null) {
            // The config values are in seconds; for example, 300 and 30 become 300 000 and 30 000
            // ms.
            long a = nearBy.getAlarmTimerSec();
            long s = nearBy.getScanningTimerSec();
            long alarm = 1000 * a;
            long scanTime = 1000 * s;
            getView().startAlarmWithConfigTimer(alarm, scanTime);
        }
    }

    @Override
    public void removeListeners(Context context) {
        // Call this only after startScanning has registered both receivers with this context;
        // resetting the flag lets the next startScanning register them again.
        context.unregisterReceiver(bluetoothStateReceiver);
        context.unregisterReceiver(locationStateReceiver);
        receiversRegistered = false;
    }

    @Override
    public void requestPermission() {
        if (getView() != null) {
            getView().requestPermission();
        }
    }

    @Override
    public void scannedBeaconList(final ArrayList<Beacon> rangedBeacons) {
        logNearby("Ranged Beacons Size:" + rangedBeacons.size());
        // Results that arrive after destroy are dropped.
        if (getView() != null) {
            scannedBeacons = rangedBeacons;
            // Debounce: the first list after an idle period schedules one run five seconds later,
            // and lists arriving in the meantime only replace scannedBeacons. Example: lists at 0
            // s, 2 s and 4 s give a single run at 5 s that uses the 4 s list.
            if (!scanPending) {
                scanPending = true;
                Runnable runnableBeacon = new Runnable() {
                    public void run() {
                        logNearby("Scanned Beacon Main Handler Triggered");
                        // Clearing the flag first lets the next ranged list schedule a new run.
                        scanPending = false;
                        Log.d("RunnableBeacon", "" + this);
                        // An unchanged set of beacons is neither shown nor posted.
                        if (isSameBeaconList(previousBeacons, scannedBeacons)) {
                            return;
                        }
                        for (Beacon b : previousBeacons) {
                            Log.e("Ranged", "**F**" + b.getUuid());
                        }
                        for (Beacon r : scannedBeacons) {
                            Log.e("Ranged", "**R**" + r.getUuid());
                        }

                        // An empty result still updates previousBeacons and is posted, so an event
                        // with no beacons is written.
                        if (scannedBeacons.size() == 0) {
                            // Here previousBeacons changes even if the view is gone; in the
                            // non-empty branch it changes only after the list has been shown.
                            previousBeacons = scannedBeacons;
                            if (getView() == null) {
                                return;
                            }
                            getView().showNoBeaconsFoundMessage();
                        } else {
                            if (getView() == null) {
                                return;
                            }
                            getView().populateList(toBeaconLiveSet(scannedBeacons));
                            previousBeacons = scannedBeacons;
                        }

                        // Post the beacon list to the server
                        BeaconUserListFbHelper.postBeaconUserRequest(scannedBeacons, getView().getViewContext(), false);
                    }
                };
                scanHandler.postDelayed(runnableBeacon, 5000L);
            }
        }
    }

    @Override
    public void startScanning(final Context context) {
        if (!receiversRegistered) {
            context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            context.registerReceiver(locationStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            receiversRegistered = true;
        }

        // The checks run in order: both settings off gives the combined alert, then Bluetooth
        // alone, then location alone. Any failure returns before scanning starts.
        if (!bluetoothAdapter.isEnabled() && !isLocationEnabled(context)) {
            if (getView() != null) {
                getView().showNoBluetoothAndLocationAlert();
            }
            return;
        }

        else if (!bluetoothAdapter.isEnabled()) {
            if (getView() != null) {
                getView().showNoBluetoothAlert();
            }
            return;
        }

        if (!isLocationEnabled(context)) {
            if (getView() != null) {
                getView().showNoLocationAlert();
            }
            return;
        }

        if (getView() != null) {
            getView().showProgress();
        }

        // The listener is attached before initBeaconStac, so callbacks raised during
        // initialisation already reach this presenter.
        apiHelper.attachBeaconApiListener(this);
        try {
            apiHelper.initBeaconStac(context, false, false, true, 10L);
        } catch (MSException mse) {
            if (getView() != null) {
                getView().hideProgress();
            }
            mse.printStackTrace();
        }
    }

    @Override
    public void stopScanning(Context context) {
        if (apiHelper != null) {
            apiHelper.stopBeaconScanning(context);
        }
    }

    //endregion

    @Override
    public void campedONBeacon(Beacon beacon) {

    }

    @Override
    public void campedOffBeacon(Beacon beacon) {

    }

    //region Receiver Objects
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE defaults to -1 when absent, which matches no state and is ignored.
                // Only STATE_ON is acted on, so turning Bluetooth off triggers nothing here.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                if (state == BluetoothAdapter.STATE_ON) {
                    if (!isLocationEnabled(context)) {
                        if (getView() != null) {
                            getView().showNoLocationAlert();
                        }
                    } else {
                        if (getView() != null) {
                            // Rescans with the view's context; startScanning re-checks both
                            // settings and does not register the receivers again.
                            startScanning(getView().getViewContext());
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver locationStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // On any provider change, disabled location shows the alert and enabled location
            // restarts scanning, where startScanning still checks Bluetooth.
            if (action.matches("android.location.PROVIDERS_CHANGED")) {
                if (!isLocationEnabled(context)) {
                    if (getView() != null) {
                        getView().showNoLocationAlert();
                    }
                } else {
                    if (getView() != null) {
                        startScanning(getView().getViewContext());
                    }
                }
            }
        }
    };
    //endregion
}
