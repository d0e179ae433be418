package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.attendancereport.AttendanceReportView;

/**
 * Host of the SDK screen "attendance report": shows AttendanceReportView, the attendance events
 * of the organization on the day picked in its date spinner.
 */
public class AttendanceReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new AttendanceReportView(this, null));
    }
}
