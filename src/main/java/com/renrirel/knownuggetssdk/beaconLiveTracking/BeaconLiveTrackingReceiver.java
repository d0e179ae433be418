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

import androidx.core.app.i_2;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.d_2;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.zensadex.beaconstac.models.a;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BeaconLiveTrackingReceiver extends BroadcastReceiver implements BeaconApiHelper.BeaconApiListener{

    Context c;
    BeaconApiHelper beaconApiHelper;
    BeaconUploader beaconUploader;
    static WeakReference<BeaconLiveTrackingReceiver> instance = new WeakReference<>(new BeaconLiveTrackingReceiver());


    public static BeaconLiveTrackingReceiver getInstance(){
        instance.get();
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
        if(com.zensadex.beaconstac.l.i_2.c(c.getApplicationContext())) {
           f.h.a.b.e.a.a(c).a(intent, new d_2() {
                @Override
                public void a(Message message) {
                    super.a(message);
                    showNotification("BeaconStac SDK", "Started");
                    try {
                        Log.d("BeaconstacService", "starting service");
                        beaconUploader = new BeaconUploader();
                        beaconApiHelper = BeaconApiHelper.getInstance();
                        beaconApiHelper.attachBeaconApiListener(BeaconLiveTrackingReceiver.this);
                        beaconApiHelper.initBeaconStac(BeaconLiveTrackingReceiver.this.c, false, true, false, 10);
                        beaconApiHelper.startBeaconStacScanning(c ,false, 10);
                    } catch (Exception e) {
                        // do nothing;
                    }
                    scheduleStopScanning(c, 10000, beaconApiHelper);
                }

                @Override
                public void b(Message message) {
                    super.b(message);
                    showNotification("BeaconStac SDK", "lost beacon");
                }
            });
        }
    }

    @Override
    public void campedONBeacon(a beacon) {
        showNotification("BeaconStac", "Camped on: " + beacon.e());
    }

    @Override
    public void campedOffBeacon(a beacon) {
        showNotification("BeaconStac", "Camped off: " + beacon.e());
    }

    @Override
    public void scannedBeaconList(ArrayList<a> beacons) {
        BeaconUploader.upload(beacons, c);

    }

    private void showNotification(String title, String text) {
        i_2.e_2 builder = new i_2.e_2(c.getApplicationContext(), "1");

        i_2.c_2 style = new i_2.c_2();
        style.a(title);
        style.b(text);
        style.c(text);

        builder.f(DrawableResources.ic_notification);

        builder.b((CharSequence) title);
        builder.a((CharSequence) text);
        builder.e(android.app.Notification.PRIORITY_MAX);
        builder.a(style);
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=26) {
            NotificationChannel channel = new NotificationChannel("1", title, NotificationManager.IMPORTANCE_DEFAULT);
            assert notificationManager!=null;
            notificationManager.createNotificationChannel(channel);
            builder.b("1");
        }
        assert notificationManager != null;
        notificationManager.notify(0, builder.a());
    }

    @Override
    public void failedToScan() {

    }

    @Override
    public void requestPermission() {

    }
}
