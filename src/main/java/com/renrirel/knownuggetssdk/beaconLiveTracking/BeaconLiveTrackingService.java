/*
 * Runs one foreground scan cycle each time it is started. It reads and clamps the three timings,
 * attaches itself as the BeaconApiHelper listener and initializes BeaconStac with the timeout. It
 * then arms a one-shot alarm to BeaconAlarmReceiver2, which starts the service again, and posts a
 * stop of scanning after scanTimeSec. A "stopService" boolean extra ends the loop: scanning stops,
 * the alarm is cancelled and the service stops itself. If the service is destroyed without such a
 * request, or a thread throws an uncaught exception, the next alarm is armed anyway so the cycle
 * resumes.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NotificationHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;

public class BeaconLiveTrackingService extends Service implements BeaconApiHelper.BeaconApiListener{

    private static final String tag = Logger.truncateTag("BeaconLiveTrackingService");



    BeaconApiHelper apiHelper;

    public BeaconLiveTrackingService() {
        // The helper is a shared singleton; the methods below null-check it and fetch it again if
        // needed.
        apiHelper = BeaconApiHelper.getInstance();
    }

    private Handler handler = new Handler();

    /**
     * Defaults in seconds. They hold until onStartCommand reads extras, and they also feed the
     * alarm re-arming in onDestroy and in the crash handler.
     */
    private long scanTimeSec = 10;
    private long scanFrequencySec = 60;
    private long scanTimeOutSec = 10;
    /**
     * Only a stop request sets this flag, which tells onDestroy not to arm another alarm.
     */
    private boolean stopRequested = false;
    private Thread.UncaughtExceptionHandler oldHandler;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The foreground start happens in onCreate on every version. The channel-based
        // notification needs Android O; older versions get an empty Notification with id 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            startForeground(1, new Notification());
        }

        // setup the exception handler; the one it replaces still hears each crash, and is put back
        // at destroy
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }



    public static class Restarter extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reschedules the scanning alarm when an uncaught exception occurs, then hands the exception
     * to the handler it replaced.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.d(BeaconLiveTrackingService.getTag(), "uncaught called started");
            // Uses the timings from the latest start, or the defaults if no start has read extras
            // yet.
            scheduleAlarm(BeaconLiveTrackingService.this, scanFrequencySec, scanTimeSec, scanTimeOutSec);
            if (oldHandler != null) {
                oldHandler.uncaughtException(thread, ex);
            }
        }
    };

    /**
     * Request code 1234 and the same receiver class identify the alarm armed by scheduleAlarm.
     * Extras are not part of PendingIntent matching, so this intent without them still cancels
     * that alarm.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, BeaconAlarmReceiver2.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                1234,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(am != null) {
            am.cancel(pendingIntent);
        } else {
            NotificationHelper.getInstance().showSimpleNotification(context,"","Alarm service not available");
        }
    }

    /**
     * Arms one one-shot alarm scanningFrequencyInSec from now; for example, 60 gives a trigger
     * 60000 ms after the current wall-clock time. The PendingIntent is the same on every call, so
     * a new call replaces an alarm already armed, and the loop only goes on because each service
     * start calls this again.
     */
    public static void scheduleAlarm(Context context, long scanningFrequencyInSec, long scanningTimeInSec, long scanningTimeOutInSec) {
        Intent intent = new Intent(context, BeaconAlarmReceiver2.class);
        intent.putExtra("scanningTimeOutInSec", scanningTimeOutInSec);
        intent.putExtra("scanningFrequencyInSec", scanningFrequencyInSec);
        intent.putExtra("scanningTimeInSec", scanningTimeInSec);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_UPDATE_CURRENT: an alarm armed before with other timings takes these extras
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                1234,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(am != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // RTC_WAKEUP wakes the device at the wall-clock time, and
                // setExactAndAllowWhileIdle still fires while the device is in Doze.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scanningFrequencyInSec * 1000, pendingIntent);
            } else {
                long frequncey = System.currentTimeMillis() + scanningFrequencyInSec * 1000;
                // Below M, the alarm is still exact: setExact is used from KitKat, and plain set
                // on older versions.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, frequncey, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, frequncey, pendingIntent);
                }
            }
        } else {
            NotificationHelper.getInstance().showSimpleNotification(context,"","Alarm service not available");

        }
    }

    /**
     * Called only on Android O and later, where NotificationChannel exists. The channel has
     * IMPORTANCE_NONE, and the ongoing notification uses id 2.
     */
    private void startForegroundNotification() {
        String NOTIFICATION_CHANNEL_ID = "com.renrirel.knownuggets";
        String channelName = "Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle((CharSequence)"KNOW is running");
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setCategory("service");
        notificationBuilder.setSmallIcon(DrawableResources.ic_notify_know);
        Notification notification = notificationBuilder.build();
        startForeground(2, notification);
    }

    private void stopScanning(){
        if(apiHelper == null){
            apiHelper = BeaconApiHelper.getInstance();
        }
        // Uses the application context, which outlives this service.
        apiHelper.stopBeaconScanning(getApplicationContext(), true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);

        // stopRequested is set before stopSelf, so onDestroy skips re-arming. The alarm is also
        // cancelled, so it cannot start the service again.
        if(intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("stopService", false)) {
            stopRequested = true;
            stopScanning();
            cancelAlarm(BeaconLiveTrackingService.this);
            stopSelf();
            return START_STICKY;
        }

        // START_STICKY lets the system restart the service with a null intent, and then the fields
        // keep their last or default values. The casts expect long extras, as both starters put
        // them.
        if(intent != null && intent.getExtras() != null) {
            scanTimeOutSec = (long) intent.getExtras().get("scanningTimeOutInSec");
            scanFrequencySec = (long) intent.getExtras().get("scanningFrequencyInSec");
            scanTimeSec = (long) intent.getExtras().get("scanningTimeInSec");
        }
        // Non-positive timings fall back to 10, 60 and 10 seconds.
        if(this.scanTimeOutSec <= 0) this.scanTimeOutSec = 10;
        if(this.scanFrequencySec <= 0) this.scanFrequencySec = 60;
        if(this.scanTimeSec <= 0) this.scanTimeSec = 10;
        try{
            Logger.logDebug("BeaconLiveTracking", "starting service");
            if(apiHelper == null){
                apiHelper = BeaconApiHelper.getInstance();
            }
            // The listener is attached before init, so callbacks from the scan reach this service.
            apiHelper.attachBeaconApiListener(this);
            apiHelper.initBeaconStac(this, false, true, false, scanTimeOutSec);

            // The next alarm and the timed stop are both inside the try, so an MSException from
            // initBeaconStac skips them and this start arms no next cycle.
            scheduleAlarm(this, scanFrequencySec, scanTimeSec, scanTimeOutSec);
            // The scan stops scanTimeSec after the start (for example, 10 gives 10000 ms), while
            // the alarm fires scanFrequencySec after it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanning();
                }
            }, scanTimeSec * 1000);
        } catch (MSException e) {
                Logger.logDebug(tag, "" + e.getErrorMessage());
        }

        return START_STICKY;
    }

    static String getTag() {
        return tag;
    }

    @Override
    public void onDestroy() {
        if(apiHelper != null){
            // An empty beacon list is posted before shutdown.
            apiHelper.postEmptyBeaconList(this);
        }
        // A destroy that no stop request caused arms the next alarm, so the cycle resumes after
        // scanFrequencySec.
        if(!stopRequested) {
            Log.d("LiveService", "destroy called");
            scheduleAlarm(this, scanFrequencySec, scanTimeSec, scanTimeOutSec);
        }
        // Puts back the exception handler that onCreate replaced.
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        super.onDestroy();
    }


    @Override
    public void campedONBeacon(Beacon beacon) {
    }

    @Override
    public void campedOffBeacon(Beacon beacon) {
    }

    @Override
    public void failedToScan() {

    }

    @Override
    public void requestPermission() {

    }

    @Override
    public void scannedBeaconList(ArrayList<Beacon> beacons) {
        // Scan results are only logged here; uploads happen in BeaconLiveTrackingReceiver.
        Log.d("Scanned beacons", "" + beacons);
    }

}
