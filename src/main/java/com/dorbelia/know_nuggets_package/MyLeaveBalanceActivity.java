package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.leaveRequest.myLeaveBalance.MyLeaveBalanceView;

/**
 * Host of the SDK screen "my leave balance": shows MyLeaveBalanceView.
 */
public class MyLeaveBalanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new MyLeaveBalanceView(this));
    }
}
