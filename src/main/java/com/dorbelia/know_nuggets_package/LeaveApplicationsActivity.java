package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications.ReceivedLeaveApplicationsView;

/**
 * Host of the SDK screen "leave applications received": shows ReceivedLeaveApplicationsView, whose
 * rows open a request for approval or rejection.
 */
public class LeaveApplicationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ReceivedLeaveApplicationsView(this));
    }
}
