/*
 * Declares what an attendance view asks of its presenter: loading and showing the special field,
 * check-in, check-out and caching check-in data. destroy is not declared here and comes from
 * IBase.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.views.IBase;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;
import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;
import java.util.HashMap;

public interface AttendancePresenterContract extends IBase {
    void getSpecialField(Context context);

    /**
     * A null text means no special field, which implementations may show differently from an empty
     * one.
     */
    void onSpecialFieldChange(String text);

    /**
     * Returns nothing; the outcome is reported later through multiCallbacks, which may be null.
     */
    void checkIn(Context context, double lat, double lng, String address, byte[] byteArray, String comment, ArrayList<Beacon> nearbyBeacons, Beacon nearestBeacon, boolean isOffline, String specialField, Boolean isBluetooth, String billingPlanId, String billingPlan, String deviceID, Object checkInTS, Project project, boolean autoCheck, HashMap<String, Object> extras, AttendanceView.AttendanceMultiCallbacks multiCallbacks);

    /**
     * Takes the user id explicitly, while checkIn finds no user itself; outcome is reported
     * through multiCallbacks.
     */
    void checkOut(Context context, String userId, double lat, double lng, String address, byte[] byteArray, String comment, ArrayList<Beacon> nearbyBeacons, Beacon nearestBeacon, boolean isOffline, String specialField, Boolean isBluetooth, String billingPlanId, String billingPlan, Project project, boolean autoCheck, HashMap<String, Object> extras, AttendanceView.AttendanceMultiCallbacks multiCallbacks);

    /**
     * The cacheString is stored for the current user, so nothing is cached when no user is signed
     * in.
     */
    void cacheCheckInData(Context context, String cacheString);
}
