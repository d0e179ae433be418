/*
 * Acts only on geofence exit broadcasts; errors are logged and dropped, and other transitions are
 * ignored. For each triggering geofence, the project id is the request id up to the first "#@#",
 * or the whole id if there is none, and the user's last attendance event is fetched. Only when
 * that event is a checkIn for the same project is the user checked out against that event's key
 * and notified. Each geofence gets its own fetch, which completes after onReceive has returned.
 */
package com.renrirel.knownuggetssdk.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.AttendanceEventFetcher;
import com.renrirel.knownuggetssdk.geofencingApi.GeofencingApiHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.Logger;

import bolts.Continuation;
import bolts.Task;

/**
 * Geofence transitions of the user's projects (GeofencingApiHelper names each geofence
 * "project#@#latitude#@#longitude"). Leaving a project the user is checked in to checks the user
 * out of it where the phone is, and says so in a notification.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            // A null event is logged with code -1.
            Logger.logError("GeofenceReceiver", "Geofence event error " + (event != null ? event.getErrorCode() : -1));
            return;
        }
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_EXIT || event.getTriggeringGeofences() == null) {
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            final String project = geofence.getRequestId().split("#@#")[0];
            AttendanceEventFetcher.fetchLastEvent(context).continueWith(new Continuation<AttendanceEvent, Object>() {
                @Override
                public Object then(Task<AttendanceEvent> task) {
                    AttendanceEvent last = task.getResult();
                    // A null result, a check-out, or a check-in for another project leaves the
                    // user as they are.
                    if (last != null && "checkIn".equals(last.getEvent()) && project.equals(last.getProject())) {
                        GeofencingApiHelper.getInstance().checkOut(context, project, last.getKey());
                        GeofencingApiHelper.getInstance().sendNotification(context, project);
                    }
                    return null;
                }
            });
        }
    }
}
