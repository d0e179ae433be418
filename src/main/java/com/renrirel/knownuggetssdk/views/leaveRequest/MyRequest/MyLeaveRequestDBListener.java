package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

/**
 * Receives the current user's leave requests from MyLeaveRequestDBHelper: one call a request as it
 * is first read, one as it changes, one as it goes (deleted, or no longer submitted).
 */
public interface MyLeaveRequestDBListener {

    void onMyLeaveRequestSuccess(Requests request);

    void onMyLeaveRequestModified(Requests request);

    void onMyLeaveRequestRemoved(String requestId);
}
