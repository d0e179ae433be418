/*
 * Presents attendance check-in, check-out and a per-user special field to an attendance view. The
 * presenter builds its own AttendanceModel, handing it this presenter, and passes special-field
 * loading and check-in caching to it once a current user is found. Check-in and check-out run
 * through AttendanceAnalytics and report back asynchronously through the multi callbacks given
 * with each call, not through the view. After destroy the view and model are dropped, and later
 * view updates are skipped.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.analytics.AttendanceAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.attendance.model.AttendanceModel;
import com.renrirel.knownuggetssdk.views.attendance.model.AttendanceModelContract;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceViewContract;
import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendancePresenter implements AttendancePresenterContract {
    /**
     * Owned by this presenter: created in the constructor and destroyed and cleared in destroy.
     */
    private AttendanceModelContract attendanceModel;
    /**
     * Null after destroy, so each use checks it before calling into the view.
     */
    private AttendanceViewContract attendanceView;

    public AttendancePresenter(AttendanceViewContract attendanceView) {
        this.attendanceView = attendanceView;
        // The model receives this presenter, so the model and presenter hold references to each
        // other until destroy clears them.
        attendanceModel = new AttendanceModel(this);
    }

    private AttendanceViewContract getAttendanceView() {
        return attendanceView;
    }

    private AttendanceModelContract getAttendanceModel() {
        return attendanceModel;
    }


    @Override
    public void getSpecialField(Context context) {
        // Without a current user nothing is requested, and no special-field update reaches the
        // view.
        User user = UserUtils.getCurrentUser(context);
        if (user != null) {
            getAttendanceModel().getSpecialField(context, user);
        }
    }

    @Override
    public void onSpecialFieldChange(String specialField) {
        // A null value means there is no special field: the add-another control is hidden and an
        // empty string is shown in place of null, while any non-null value, even "", shows
        // add-another.
        if (specialField == null) {
            if (getAttendanceView() != null) {
                getAttendanceView().hideAddAnother();
                getAttendanceView().showSpecialField("");
            }
        } else {
            if (getAttendanceView() != null) {
                getAttendanceView().showAddAnother();
                getAttendanceView().showSpecialField(specialField);
            }
        }
    }

    @Override
    public void checkIn(final Context context, double lat, double lng, String address, byte[] byteArray, String comment, ArrayList<Beacon> nearbyBeacons, final Beacon nearestBeacon, boolean isOffline, String specialField, Boolean isBluetooth, String billingPlanId, String billingPlan, String deviceID, Object checkInTS, final Project project, boolean autoCheck, HashMap<String, Object> extras, final AttendanceView.AttendanceMultiCallbacks multiCallbacks) {
        // Passes null in the argument slot after billingPlan, where checkOut passes ""; the
        // returned Task yields a String, and only a non-empty one counts as a successful check-in.
        AttendanceAnalytics.checkIn(context, lat, lng, address, byteArray, comment, nearbyBeacons, nearestBeacon, isOffline, specialField, isBluetooth, billingPlanId, billingPlan, null, deviceID, checkInTS, autoCheck, project, extras)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        // Errors when task.getResult() is null or empty, or when task.isCancelled()
                        // or task.isFaulted() is true; only otherwise is multiCheckedIn called.
                        if (task.getResult() == null || task.getResult().isEmpty() || task.isCancelled() || task.isFaulted()) {
                            // With null multiCallbacks a failed check-in reports nothing.
                            if (multiCallbacks != null)
                                multiCallbacks.onError();
                        } else {
                            if (task.getResult() != null && !task.getResult().isEmpty()) {
                                if (multiCallbacks != null)
                                    multiCallbacks.multiCheckedIn(task.getResult());
                                // The success callback runs before the event is logged with the
                                // check-in label and the same result string.
                                AttendanceAnalytics.logAttendanceEvent(context, task.getResult(), StringResources.gam_checkin, "checkIn");
                            }
                        }
                        return null;
                    }
                });
    }

    @Override
    public void checkOut(final Context context, String userId, double lat, double lng, String address, byte[] byteArray, String comment, ArrayList<Beacon> nearbyBeacons, final Beacon nearestBeacon, boolean isOffline, String specialField, Boolean isBluetooth, String billingPlanId, String billingPlan, final Project project, boolean autoCheck, HashMap<String, Object> extras, final AttendanceView.AttendanceMultiCallbacks multiCallbacks) {
        // Unlike checkIn, the user id is supplied by the caller and no device id or check-in
        // timestamp is passed.
        AttendanceAnalytics.checkOut(context, userId, lat, lng, address, byteArray, comment, nearbyBeacons, nearestBeacon, isOffline, specialField, isBluetooth, billingPlanId, billingPlan, "", autoCheck, project, extras)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        // Only task.getResult() decides success here; task.isCancelled() and
                        // task.isFaulted() are not checked, unlike checkIn.
                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            // With null multiCallbacks a successful check-out is still logged
                            // below.
                            if (multiCallbacks != null)
                                multiCallbacks.multiCheckedOut(task.getResult());
                            // Logs with the check-out label, using the result string that was
                            // passed to multiCheckedOut.
                            AttendanceAnalytics.logAttendanceEvent(context, task.getResult(), StringResources.gam_checkout, "checkOut");
                        } else {
                            if (multiCallbacks != null)
                                multiCallbacks.onError();
                        }
                        return null;
                    }
                });
    }

    @Override
    public void cacheCheckInData(Context context, String cacheString) {
        User user = UserUtils.getCurrentUser(context);
        // After destroy the model is null, so caching requests made then are ignored rather than
        // failing.
        if (user != null && getAttendanceModel() != null) {
            getAttendanceModel().cacheCheckInData(context, user, cacheString);
        }
    }

    @Override
    public void destroy() {
        // The view is cleared before the model is destroyed, so results delivered to this
        // presenter in between do not reach the view.
        attendanceView = null;
        // The null check lets destroy be called more than once.
        if (attendanceModel != null)
            attendanceModel.destroy();
        attendanceModel = null;
    }
}
