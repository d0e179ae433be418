package com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications;

import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

/**
 * Receives the leave requests sent to the current user from ReceivedLeaveApplicationDBHelper: one
 * call a request as it is first read, one as it changes.
 */
public interface ReceivedLeaveApplicationDBListener {

    void onLeaveRequestSuccess(Requests request);

    void onLeaveRequestModified(Requests request);
}
