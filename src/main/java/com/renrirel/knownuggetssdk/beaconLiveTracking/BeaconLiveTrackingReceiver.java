/*
 * Receives broadcasts that carry Nearby Messages results and turns a found beacon message into a
 * short BeaconStac scan. When location permission is held, the intent goes to the Nearby messages
 * client. On a found message, the receiver posts a notification, registers itself as the
 * BeaconApiHelper listener, starts scanning with a timeout of 10, and schedules a stop ten seconds
 * later. Scanned lists arrive through the listener callbacks and are uploaded with BeaconUploader.
 * Camp-on and camp-off events become notifications. The context saved by onReceive is shared with
 * every callback, so onReceive must run before any of them.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BeaconLiveTrackingReceiver extends BroadcastReceiver implements BeaconApiHelper.BeaconApiListener{

    /**
     * Holds the context of the latest onReceive. showNotification and scannedBeaconList both use
     * it, so they need onReceive to have run first.
     */
    Context c;
    BeaconApiHelper beaconApiHelper;
    BeaconUploader beaconUploader;
    /**
     * Only a weak reference holds the shared instance, so getInstance creates a new one whenever
     * the old one has been garbage-collected.
     */
    static WeakReference<BeaconLiveTrackingReceiver> instance = new WeakReference<>(new BeaconLiveTrackingReceiver());


    public static BeaconLiveTrackingReceiver getInstance(){
        if (instance.get() == null) instance = new WeakReference<>(new BeaconLiveTrackingReceiver());
        return instance.get();
    }


    BroadcastReceiver bluetoothCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Bluetooth State Changed
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
        }
    };

    /**
     * The Handler binds to the calling thread's Looper, and stopTime is in milliseconds. The
     * helper is captured at call time, and the stop is skipped if that helper is null.
     */
    private void scheduleStopScanning(Context context, int stopTime, BeaconApiHelper beaconApiHelper){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(beaconApiHelper != null) {
                    beaconApiHelper.stopBeaconScanning(context);
                }
            }
        }, stopTime);
    }


    @Override
    public void onReceive(Context c, Intent intent) {
        this.c = c;

        Log.d("BeaconLiveTracking", "onrecieved called");
        // Without location permission, the intent is ignored and no Nearby callback runs.
        if(AppUtils.hasLocationPermission(c.getApplicationContext())) {
           Nearby.getMessagesClient(c).handleIntent(intent, new MessageListener() {
                @Override
                public void onFound(Message message) {
                    super.onFound(message);
                    showNotification("BeaconStac SDK", "Started");
                    // Any exception in this block is swallowed; the stop below is still scheduled
                    // with whatever helper the field holds.
                    try {
                        Log.d("BeaconstacService", "starting service");
                        beaconUploader = new BeaconUploader();
                        beaconApiHelper = BeaconApiHelper.getInstance();
                        // The listener is attached before init and scan start, so scan results
                        // come back to this receiver.
                        beaconApiHelper.attachBeaconApiListener(BeaconLiveTrackingReceiver.this);
                        beaconApiHelper.initBeaconStac(BeaconLiveTrackingReceiver.this.c, false, true, false, 10);
                        beaconApiHelper.startBeaconStacScanning(c ,false, 10);
                    } catch (Exception e) {
                        // do nothing;
                    }
                    // Scanning is stopped 10000 ms (ten seconds) after a beacon message is found.
                    scheduleStopScanning(c, 10000, beaconApiHelper);
                }

                @Override
                public void onLost(Message message) {
                    super.onLost(message);
                    showNotification("BeaconStac SDK", "lost beacon");
                }
            });
        }
    }

    @Override
    public void campedONBeacon(Beacon beacon) {
        showNotification("BeaconStac", "Camped on: " + beacon.getName());
    }

    @Override
    public void campedOffBeacon(Beacon beacon) {
        showNotification("BeaconStac", "Camped off: " + beacon.getName());
    }

    @Override
    public void scannedBeaconList(ArrayList<Beacon> beacons) {
        // Uploads each scanned list as it arrives, using the context stored by onReceive.
        BeaconUploader.upload(beacons, c);

    }

    private void showNotification(String title, String text) {
        // The builder and the channel created below share the channel id "1".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c.getApplicationContext(), "1");

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(text);
        style.bigText(text);

        builder.setSmallIcon(DrawableResources.ic_notification);

        builder.setContentTitle((CharSequence) title);
        builder.setContentText((CharSequence) text);
        builder.setPriority(android.app.Notification.PRIORITY_MAX);
        builder.setStyle(style);
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel, so channel "1" is created first. Creating
        // an existing channel again is allowed and updates its name to the latest title.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", title, NotificationManager.IMPORTANCE_DEFAULT);
            assert notificationManager!=null;
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("1");
        }
        assert notificationManager != null;
        // The notification id 0 is fixed, so each new message replaces the one shown before it.
        notificationManager.notify(0, builder.build());
    }

    @Override
    public void failedToScan() {

    }

    @Override
    public void requestPermission() {

    }
}
