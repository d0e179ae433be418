package com.renrirel.knownuggetssdk.views.attendance.view;

/**
 * The other attendance screen, a partial twin of ShiftAttendanceView. Its body is missing: here
 * is the callback type that the attendance presenter reports multi check-in results through.
 * The split classes written against its fields (CheckIn..., CheckOut..., LastCheckContinuation,
 * AnalyticsContinuation, GeofencesLoadedContinuation, ResetFormClickListener, NoOpClickListener)
 * stay out of the build with it.
 */
public class AttendanceView {

    public interface AttendanceMultiCallbacks {
        void multiCheckedIn(String eventKey);

        void multiCheckedOut(String eventKey);

        void onError();
    }
}
