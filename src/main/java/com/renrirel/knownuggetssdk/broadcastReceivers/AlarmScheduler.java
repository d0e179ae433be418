package com.renrirel.knownuggetssdk.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Schedules a one-off broadcast of an action within the app at a given time.
 */
public class AlarmScheduler {

    /**
     * Broadcasts action at time; requestCode tells this alarm apart from others of the app (a
     * later call with the same code and action replaces it), flags are the PendingIntent's.
     */
    public static void scheduleAlarm(Context context, int requestCode, Date time, String action, int flags) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                flags | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), pendingIntent);
        }
    }
}
