/*
 * Runs one timed beacon scan cycle when the alarm broadcast arrives, but only if a user is signed
 * in. It calls BeaconUserListView.startAlarm with the timers from the intent and restarts BLE
 * scanning through the BeaconApiHelper singleton. It posts a delayed stop for the end of the
 * scanning window and holds a partial wake lock for that same window.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.renrirel.knownuggetssdk.utils.NotificationHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.view.BeaconUserListView;

public class BeaconAlarmReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(UserUtils.getCurrentUser(context) == null){
            return;
        }
        // The defaults apply when the sender leaves out the extras: a 60000 ms alarm period and a
        // 55000 ms scanning window.
        long alarmTimer = intent.getLongExtra("alarmTimer", 60000L);
        long scanningTimer = intent.getLongExtra("scanningTimer", 55000L);

        BeaconUserListView.startAlarm(context,alarmTimer,scanningTimer);
        // Stops any scan still running without detaching, then starts a new one with event logging
        // on. The 10 is the empty-result timeout in seconds, because scheduleTimeout multiplies it
        // by 1000.
        BeaconApiHelper.getInstance().stopBeaconScanningWithoutDetach(context);
        BeaconApiHelper.getInstance().startBeaconStacScanning(context, true, 10L);


        // The stop runs after scanningTimer ms, which is 55000 by default and so just inside the
        // default 60000 ms alarm period.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BeaconApiHelper.getInstance().stopBeaconScanningWithoutDetach(context);
            }
        }, scanningTimer);

        final PowerManager powerManager= (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (powerManager!=null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "know:wakelock");
            if (wakeLock != null) {
                // A timed acquire releases the lock by itself after scanningTimer ms, so no
                // explicit release follows.
                wakeLock.acquire(scanningTimer);
            }else{
                NotificationHelper.getInstance().showSimpleNotification(context,"","");
            }

        }else{

            NotificationHelper.getInstance().showSimpleNotification(context,"","");
        }


    }
}
