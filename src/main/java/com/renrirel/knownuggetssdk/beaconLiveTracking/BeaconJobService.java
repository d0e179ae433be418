/*
 * Starts a beacon scan loop through JobScheduler. The static start initializes BeaconStac, then
 * schedules job 1234 with the three scan timings as extras. When the job runs, onStartJob reads
 * and clamps those timings, starts BeaconLiveTrackingService with them, takes a timed wake lock
 * and marks the job finished. From then on, the service and its alarm carry the loop, not this
 * job.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;

import com.renrirel.knownuggetssdk.utils.NotificationHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.zensadex.beaconstac.core.MSException;

public class BeaconJobService extends JobService {

    private long scanTimeOutSec;
    private long scanFrequencySec;
    private long scanTimeSec;
    private Handler handler = new Handler();


    public BeaconJobService(){
        this.scanTimeSec = 10;
        this.scanFrequencySec = 60;
        this.scanTimeOutSec = 10;
    }

    /**
     * Starts live tracking, as the app does once its Dart side has resolved the location settings:
     * Nearby messages go to BeaconLiveTrackingReceiver, and this job starts
     * BeaconLiveTrackingService with the scan timings (the service re-arms its own alarm).
     */
    public static void start(Context context, long scanningTimeOutInSec, long scanningFrequencyInSec, long scanningTimeInSec) throws MSException {
        // BeaconStac is initialized before any job exists, so an MSException ends start with
        // nothing scheduled.
        BeaconApiHelper.getInstance().initBeaconStac(context, true, true, false, scanningTimeOutInSec);
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("scanningTimeOutInSec", scanningTimeOutInSec);
        extras.putLong("scanningFrequencyInSec", scanningFrequencyInSec);
        extras.putLong("scanningTimeInSec", scanningTimeInSec);
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(1234,
                new ComponentName(context, BeaconJobService.class)).setExtras(extras).setOverrideDeadline(0).build());
    }

    @Override
    public boolean onStartJob(JobParameters params)  {
        if (params.getExtras() != null) {
            // The extras come from start as longs and are copied into the fields, replacing the
            // constructor defaults.
            scanTimeOutSec = (long) params.getExtras().get("scanningTimeOutInSec");
            scanFrequencySec = (long) params.getExtras().get("scanningFrequencyInSec");
            scanTimeSec = (long) params.getExtras().get("scanningTimeInSec");
        }
        // Non-positive timings fall back to 10, 60 and 10 seconds; for example, a stored frequency
        // of 0 becomes 60.
        if (this.scanTimeOutSec <= 0) this.scanTimeOutSec = 10;
        if (this.scanFrequencySec <= 0) this.scanFrequencySec = 60;
        if (this.scanTimeSec <= 0) this.scanTimeSec = 10;

        Intent service = new Intent(BeaconJobService.this, BeaconLiveTrackingService.class);
        service.putExtra("scanningTimeOutInSec", scanTimeOutSec);
        service.putExtra("scanningFrequencyInSec", scanFrequencySec);
        service.putExtra("scanningTimeInSec", scanTimeSec);
        // Start errors are only printed, so the wake lock and jobFinished below still run.
        try {
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if(powerManager != null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "know:wakelock");
            if(wakeLock != null) {
                // Timed at 10000 ms, the lock frees itself after 10 seconds.
                wakeLock.acquire(10000);
            } else {
                NotificationHelper.getInstance().showSimpleNotification(this, "", "");
            }
        } else {
            NotificationHelper.getInstance().showSimpleNotification(this, "", "");

        }

        // The job is reported done, with no reschedule, as soon as the service has been asked to
        // start; the scanning itself continues in BeaconLiveTrackingService.
        this.jobFinished(params, false);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        this.jobFinished(params, true);
        return false;
    }
}
