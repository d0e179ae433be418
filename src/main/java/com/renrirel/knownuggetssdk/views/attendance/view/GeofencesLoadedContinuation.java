/*
 * Forwards the completed geofence task, faulted or not, to the view's onGeofencesLoaded;
 * attendanceView must be assigned before it runs.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

class GeofencesLoadedContinuation implements Continuation<Object, Object> {

    AttendanceView attendanceView;

    @Override
    public Object then(Task<Object> task) {
        attendanceView.onGeofencesLoaded(task);
        return null;
    }

}
