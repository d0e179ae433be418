/*
 * Handles the alarm broadcast that BeaconLiveTrackingService.scheduleAlarm arms. It reads up to
 * three scan timings from the intent extras, replaces any non-positive value with a default, and
 * starts BeaconLiveTrackingService with those timings. It then takes a timed wake lock, so the
 * device stays awake while the service begins its scan cycle.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NotificationHelper;

public class BeaconAlarmReceiver2 extends BroadcastReceiver {

    /**
     * Timings in seconds. They start at the constructor defaults, and each extra overrides one
     * only when it is present, so a missing extra keeps the value already held by this instance.
     */
    private long scanTimeOutSec;
    private long scanFrequencySec;
    private long scanTimeSec;
    private Handler handler =  new Handler();

    public BeaconAlarmReceiver2(){
        this.scanTimeSec = 10;
        this.scanFrequencySec = 60;
        this.scanTimeOutSec = 10;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logDebug("BeaconLiveTracking", "received alarm");
        if(intent.getExtras() != null) {
            if (intent.getExtras().get("scanningTimeOutInSec") != null) {
                // The (long) casts match scheduleAlarm, which puts these extras as long values.
                scanTimeOutSec = (long) intent.getExtras().get("scanningTimeOutInSec");
            }
            if (intent.getExtras().get("scanningFrequencyInSec") != null) {
                scanFrequencySec = (long) intent.getExtras().get("scanningFrequencyInSec");
            }
            if (intent.getExtras().get("scanningTimeInSec") != null) {
                scanTimeSec = (long) intent.getExtras().get("scanningTimeInSec");
            }
        }
        // A zero or negative timing falls back to its default; for example, a frequency of 0
        // becomes 60.
        if(this.scanTimeOutSec <= 0) this.scanTimeOutSec = 10;
        if(this.scanFrequencySec <= 0) this.scanFrequencySec = 60;
        if(this.scanTimeSec <= 0) this.scanTimeSec = 10;
        Intent service = new Intent(context, BeaconLiveTrackingService.class);
        service.putExtra("scanningTimeOutInSec", scanTimeOutSec);
        service.putExtra("scanningFrequencyInSec", scanFrequencySec);
        service.putExtra("scanningTimeInSec", scanTimeSec);
        // A failed service start is only printed, so the wake lock below is still taken.
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        if(powerManager != null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "know:wakelock");
                if(wakeLock != null) {
                    // The 10000 ms timeout makes the lock release itself after 10 seconds, with no
                    // release call needed.
                    wakeLock.acquire(10000);
            }
            else NotificationHelper.getInstance().showSimpleNotification(context, "", "");
        } else {
            NotificationHelper.getInstance().showSimpleNotification(context, "", "");

        }

    }

}
