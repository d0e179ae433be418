/*
 * Puts the beacon scanning library behind one process-wide singleton that holds the library
 * handle, a single listener and the scan state that all callers share. initBeaconStac builds an
 * event listener that sends each scan result to EventBus and to the listener. With auto-posting
 * on, it also posts a result through BeaconUserListFbHelper when the result differs from the last
 * posted list. startBeaconStacScanning starts BLE scanning and arms a timeout that reports an
 * empty list unless a scan result arrives first and cancels it. The stop methods shut down BLE
 * scanning under different conditions.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.beaconLiveTracking.BeaconLiveTrackingReceiver;
import com.renrirel.knownuggetssdk.bus.events.RangedBeaconsEvent;
import com.renrirel.knownuggetssdk.init.SdkInitializer;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.LogStub;
import com.renrirel.knownuggetssdk.views.beaconUserList.view.BeaconUserListView;
import com.zensadex.beaconstac.BeaconStacApp;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.interfaces.BeaconEventListener;
import com.zensadex.beaconstac.interfaces.ErrorCallback;
import com.zensadex.beaconstac.interfaces.ResultCallback;
import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.models.RuleTrigger;
import com.zensadex.beaconstac.util.AppFlags;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class BeaconApiHelper {

    /**
     * Created eagerly, so every caller shares the fields below and a listener set by one caller
     * replaces the one set before.
     */
    private static final BeaconApiHelper instance = new BeaconApiHelper();
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class; scan
     * timeouts run there.
     */
    private Handler handler = new Handler();
    private String tag = "BeaconApiHelper.java";

    /**
     * Null until an initBeaconStac call sets it and again after detachBeaconStac; while it is
     * null, startBeaconStacScanning starts nothing.
     */
    private BeaconStacApp beaconStac;
    /**
     * The beacon last camped on while auto-posting; it is compared with each new camp event.
     */
    private Beacon campedBeacon;
    private BeaconApiListener listener;
    private BeaconEventListener beaconEventListener;
    private BeaconLiveTrackingReceiver trackingReceiver;
    /**
     * The list last posted with auto-posting on, or the empty list stored by a timeout; each new
     * scan is compared with it.
     */
    private ArrayList<Beacon> lastBeaconList;
    /**
     * Only turned on, by a scanning initBeaconStac that receives autoPostEnabled true; nothing
     * here turns it off again.
     */
    private boolean autoPost = false;
    /**
     * A value of -1 means no organization; the first initBeaconStac stores it, and the second
     * reads it when it has to create the handle.
     */
    private Long orgId = -1L;
    /**
     * Created only by the scanning initBeaconStac once both location permissions are granted;
     * every stop method does nothing while it is null.
     */
    private ErrorCallback msListener;
    /**
     * Set when startBeaconStacScanning finds a handle and never cleared; the init success callback
     * reads it.
     */
    private boolean scanning = false;

    public static BeaconApiHelper getInstance(){
        return instance;
    }

    /**
     * Static, and does not depend on the singleton's handle: it gets the library instance from the
     * context and unsubscribes the tracking receiver, printing and ignoring any exception.
     */
    public static void stopBeaconWhenSignedOut(Context context){
        try {

            BeaconStacApp.getInstance(context).stopNearbyMessages(context, BeaconLiveTrackingReceiver.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces any listener already set, because only one is kept; attachBeaconApiListener below
     * does the same.
     */
    public void addBeaconApiListener(BeaconApiListener beaconApiListener){
        this.listener = beaconApiListener;
    }

    public void attachBeaconApiListener(BeaconApiListener beaconApiListener){
        this.listener = beaconApiListener;
    }


    /**
     * Every callback checks for null, so after this call scans still go to EventBus and to
     * auto-posting but no listener is called.
     */
    public void detachBeaconApiListener(){
        listener = null;
    }


    /**
     * Clears only the reference and does not stop scanning or the nearby-messages subscription;
     * the stop methods and unSubReceiver need the handle, so call them before this.
     */
    public void detachBeaconStac(){
        beaconStac = null;
    }

    /**
     * Creates the handle without starting a scan, scoped to the organization unless orgId is -1.
     * On success it stops BLE scanning if no scan has been started yet. On failure it reports an
     * event, appends a line to the nearby log file and calls failedToScan.
     */
    public void initBeaconStac(final Context context,long orgId){
        Log.d(tag, "init without start scan");
        this.orgId = orgId;
        try {
            Log.d(tag, "Org id" + orgId);


            ResultCallback resultCallback = new ResultCallback() {

                @Override
                public void onSuccess() {
                    if(!scanning){
                        stopBeaconScanning(context);
                    }
                }

                @Override
                public void onFailure(MSException e) {

                    try {
                        SdkInitializer.startSdk(context).handleEvent("Error:InitSDK", context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + tag + " : " + e.getErrorMessage(), "KnowNearby.txt");
                    if(listener!=null){
                        listener.failedToScan();
                    }

                }
            };



            if (orgId == -1) {
                // If initialize throws, the assignment is skipped, so beaconStac keeps its
                // previous value and the exception is only printed.
                beaconStac = BeaconStacApp.initialize(context, "", resultCallback);
            } else {
                beaconStac = BeaconStacApp.initialize(context, "", orgId, resultCallback);

            }
        } catch (MSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up and starts scanning. Without both location permissions it asks the listener for
     * permission and returns. Otherwise it builds the event listener and reuses or creates the
     * handle. It then starts scanning with a timeout in seconds, attaches the event listener, and
     * subscribes the tracking receiver to nearby messages only when locationResolutionSet is true.
     */
    public void initBeaconStac(final Context context, boolean locationResolutionSet, boolean autoPostEnabled,final boolean logEvents, final long scanningTimer)throws MSException {

        if(!hasLocationPermission(context)){
            if(listener!=null){
                listener.requestPermission();
            }
            return;
        }

        Log.d(tag, "init with start scan");

        trackingReceiver = BeaconLiveTrackingReceiver.getInstance();


        if(autoPostEnabled){
            autoPost = true;
        }


        beaconEventListener = new BeaconEventListener() {


            @Override
            public void onRuleTriggered(RuleTrigger ruleTrigger) {
            }

            @Override
            public void onCampedBeacon(Beacon beacon) {
                if(autoPost){


                    // With auto-posting on, a repeated camp event for the same beacon returns here
                    // and the listener is not told; a different beacon is remembered.
                    if(beacon.equals(campedBeacon)){
                        return;
                    }else {
                        campedBeacon = beacon;

                        try {
                            Activity activity= (Activity) context;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // With auto-posting off, every camp event reaches the listener.
                if(listener!=null){
                    listener.campedONBeacon(beacon);
                }
            }

            @Override
            public void onExitedBeacon(Beacon beacon) {
                if(autoPost){

                    try {
                        Activity activity= (Activity) context;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(listener!=null){
                    listener.campedOffBeacon(beacon);
                }



            }

            @Override
            public void onScannedBeacons(final ArrayList<Beacon> beacons) {



                // This is posted before the listener check, so subscribers get every scan even
                // when no listener is attached.
                EventBus.getDefault().post(new RangedBeaconsEvent(beacons));

                // A result has arrived, so the pending empty-list timeout is cancelled, along with
                // anything else queued on this helper's handler.
                clearPendingCallbacks();


                Log.d(tag + " Scanned beacons", "" + beacons);
                if(listener!=null){
                    listener.scannedBeaconList(beacons);
                }

                // With auto-posting on, the first scan is always posted and stored. After that, a
                // list that differs from the stored one by ArrayList.equals is posted. For
                // example, [A,B] followed by [A,B] is not posted, while [B,A] is posted because
                // the order differs.
                if(lastBeaconList == null && autoPost){

                    lastBeaconList = beacons;
                    BeaconUserListFbHelper.postBeaconUserRequest(beacons,context,true);

                }else if(lastBeaconList!=null && !lastBeaconList.equals(beacons) && autoPost){

                    BeaconUserListFbHelper.postBeaconUserRequest(beacons,context,true);
                    lastBeaconList = beacons;
                    Log.d(tag + " 1. Posted", "" + beacons);

                }else if (lastBeaconList!=null){

                    if(strongestBeacon(lastBeaconList) == null || strongestBeacon(beacons) == null){
                        return;
                    }else{

                        if(!strongestBeacon(lastBeaconList).equals(strongestBeacon(beacons)) && autoPost){

                            BeaconUserListFbHelper.postBeaconUserRequest(beacons,context,true);
                            lastBeaconList = beacons;
                            Log.d(tag + " 2. Posted", "" + beacons);

                        }
                    }

                }



            }
        };

        // Repeats the permission check made at the top of this method; the else branch asks for
        // permission again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            // Kept in a field because every stop method passes it to stopBleService.
            msListener = new ErrorCallback() {
                @Override
                public void onError(MSException e) {

                    try {
                        SdkInitializer.startSdk(context).handleEvent("Error: MSListener" + e.getErrorMessage(), context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + tag + " : " + e.getErrorMessage(), "KnowNearby.txt");
                    if(listener!=null){
                        listener.failedToScan();
                    }

                }
            };


            // Appends a timestamped line to the nearby log file.
            LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + tag + " : Initialising Beacon", "KnowNearby.txt");


            AppFlags.setEnabled(false);


        // Reuses a handle made by the first initBeaconStac, otherwise creates one here. The null
        // check comes before the -1 comparison, which unboxes the Long.
        if (beaconStac == null) {
            ErrorCallback errorCallback = new ErrorCallback() {
                @Override
                public void onError(MSException e) {
                    try {
                        SdkInitializer.startSdk(context).handleEvent("Error:InitSDK", context);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + tag + " : " + e.getErrorMessage(), "KnowNearby.txt");
                    if(listener!=null){
                        listener.failedToScan();
                    }

                }
            };


            if (orgId == null || orgId  == -1) {
                beaconStac = BeaconStacApp.initialize(context, "", errorCallback);
            } else {
                beaconStac = BeaconStacApp.initialize(context, "", this.orgId, errorCallback);
            }
        }

            if (beaconStac != null) {
                beaconStac.setRescanEnabled(true);
            }


            // Starts scanning before the event listener is attached below, and passes the current
            // auto-post flag as bluetoothRequired.
            startBeaconStacScanning(context, logEvents, scanningTimer, autoPost);


            if (beaconStac != null) {

                beaconStac.setListener(beaconEventListener);

                // Skips the nearby-messages subscription; the event listener is already attached
                // at this point.
                if (!locationResolutionSet) {
                    return;
                }

                beaconStac.startNearbyMessages(context.getApplicationContext(), trackingReceiver);

            }
        }else{

            if(listener!=null){
                listener.requestPermission();
            }
        }
    }

    /**
     * Posts an empty list without updating lastBeaconList, so the next auto-post comparison still
     * uses the list stored before.
     */
    public void postEmptyBeaconList(final Context context){
        ArrayList<Beacon> beacons = new ArrayList<>();
        BeaconUserListFbHelper.postBeaconUserRequest(beacons,context,true);
    }

    /**
     * Overload that never requires Bluetooth to be on.
     */
    public void startBeaconStacScanning(final Context context,final boolean logEvents,final long scanningTimer){
        startBeaconStacScanning(context,logEvents,scanningTimer,false);
    }

    /**
     * Starts BLE scanning on the existing handle and arms an empty-result timeout of scanningTimer
     * seconds. The timeout is armed before the Bluetooth check, so if Bluetooth is required and
     * the adapter is off, no scan starts but the empty list is still reported. Without a handle
     * nothing starts, and BeaconUserListView.stopAlarm is called only when logEvents is true.
     */
    public void startBeaconStacScanning(final Context context,final boolean logEvents,final long scanningTimer,boolean bluetoothRequired){

        if(beaconStac!=null){

            scanning = true;

            if(logEvents){
            try {
                SdkInitializer.startSdk(context).handleEvent("StartedScanning", context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  Log.d(tag, "started scanning");


            // For example, 10 fires after 10 * 1000 = 10000 ms unless a scan result clears it. A
            // second start before then arms another timeout, and the first to run clears the
            // others.
            scheduleTimeout(context, scanningTimer);

            if(bluetoothRequired){
                if(BluetoothAdapter.getDefaultAdapter().isEnabled()){

                    beaconStac.startBleService(context.getApplicationContext(), new ErrorCallback() {
                        @Override
                        public void onError(MSException e) {
                            Log.d("Beacon", "error failed to start");
                            if(logEvents){
                                try {
                                    SdkInitializer.startSdk(context).handleEvent("Error:StartScanning", context);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }else{
                    return;
                }
            }else{
                beaconStac.startBleService(context.getApplicationContext(), new ErrorCallback() {
                    @Override
                    public void onError(MSException e) {
                        Log.d("Beacon", "error failed to start");
                        if(logEvents){
                            try {
                                SdkInitializer.startSdk(context).handleEvent("Error:StartScanning", context);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }

        }else{


            if(logEvents){


                BeaconUserListView.stopAlarm(context);

            }
        }

    }

    /**
     * Stops BLE scanning only when the error callback exists and auto-posting is off, so once
     * auto-posting is on this overload leaves scanning running. The log lines are written in every
     * case, and exceptions are printed and ignored.
     */
    public void stopBeaconScanning(final Context context){

        Log.d(tag, "stopbeaconScanning");
        LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + tag + " : Scanning stopped", "KnowNearby.txt");


        if(msListener!=null && !autoPost){
            try {


                BeaconStacApp.getInstance(context).stopBleService(context.getApplicationContext(), msListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the overload above, but gated on logEvents instead of the auto-post flag.
     */
    public void stopBeaconScanning(final Context context,boolean logEvents){

        Log.d(tag, "stopbeaconScanning");
        LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + tag + " : Scanning stopped", "KnowNearby.txt");


        if(msListener!=null && logEvents){
            try {


                BeaconStacApp.getInstance(context).stopBleService(context.getApplicationContext(), msListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops whenever the error callback exists, whatever the auto-post state, and keeps the
     * listener and handle. It has no try/catch, so exceptions from the library reach the caller.
     */
    public void stopBeaconScanningWithoutDetach(final Context context){

        Log.d(tag, "stopbeaconScanningwod");
        LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + tag + " : Scanning stopped", "KnowNearby.txt");


        if(msListener!=null){
            BeaconStacApp.getInstance(context).stopBleService(context.getApplicationContext(), msListener);
        }
    }

    /**
     * Ends the nearby-messages subscription of the tracking receiver; does nothing without a
     * handle.
     */
    public void unSubReceiver(Context context){

        if(beaconStac!=null){
            beaconStac.stopNearbyMessages(context.getApplicationContext(),trackingReceiver);
        }
    }


    // Beacon with the highest RSSI, or null for an empty list
    private Beacon strongestBeacon(ArrayList<Beacon> beaconArrayList){
        if (beaconArrayList.isEmpty()) {
            return null;
        }

        // For example, RSSIs of -70, -55 and -80 give the beacon at -55, because a value closer to
        // zero compares higher.
        return Collections.max(beaconArrayList, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon o1, Beacon o2) {
                if (o1.getRssi() > o2.getRssi()) {
                    return 1;
                } else if (o1.getRssi() < o2.getRssi()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * A null token matches every callback and message, so this empties the helper's whole handler
     * queue, not just the timeout.
     */
    private void clearPendingCallbacks(){
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }



    private void scheduleTimeout(final Context context,long duration) {
        // Posts an empty beacon list if no scan result arrives within the given number of seconds.
        Log.d(tag, "live beacon timeout " + duration);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // Clears the other timeouts armed by repeated start calls, so only one empty
                // result is reported.
                clearPendingCallbacks();


                ArrayList<Beacon> beacons = new ArrayList<>();

                // Uses the same rules as a real scan. With auto-posting on, the empty list is
                // posted if nothing is stored yet or the stored list is not empty; an empty list
                // already stored is not posted again.
                if(lastBeaconList == null && autoPost){

                    Log.d(tag + " 1. Empty Posted", "" + beacons);
                    BeaconUserListFbHelper.postBeaconUserRequest(beacons,context,true);
                    lastBeaconList = beacons;
                }else if(lastBeaconList!=null && !lastBeaconList.equals(beacons) && autoPost){

                    Log.d(tag + " 2. Empty Posted", "" + beacons);

                    BeaconUserListFbHelper.postBeaconUserRequest(beacons,context,true);
                    lastBeaconList = beacons;
                }else{
                    Log.d(tag + "Empty Post failed", "" + beacons);
                }
                // The listener gets the empty list whether or not it was posted.
                if(listener!=null){
                    listener.scannedBeaconList(beacons);
                }



            }
        }, duration * 1000);
    }

    /**
     * Both fine and coarse location must be granted; if either is missing the result is false.
     */
    private boolean hasLocationPermission(Context context){

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;

        return true;
    }


    /**
     * Callbacks sent to the single registered listener. requestPermission is called when location
     * permissions are missing. failedToScan is called on initialization errors and on errors
     * reported to the callback passed to stopBleService.
     */
    public interface BeaconApiListener {
        void scannedBeaconList(ArrayList<Beacon> beaconArrayList);
        void campedONBeacon(Beacon beacon);
        void campedOffBeacon(Beacon beacon);
        void failedToScan();
        void requestPermission();
    }




}
