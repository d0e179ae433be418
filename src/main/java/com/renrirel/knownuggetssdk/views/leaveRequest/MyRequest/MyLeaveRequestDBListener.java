package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

/**
 * Receives the current user's leave requests from MyLeaveRequestDBHelper: one call a request as it
 * is first read, one as it changes.
 */
public interface MyLeaveRequestDBListener {

    void onMyLeaveRequestSuccess(Requests request);

    void onMyLeaveRequestModified(Requests request);
}
