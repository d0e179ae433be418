package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.TimeHistoryView;

/**
 * Host of the SDK screen "time history": shows TimeHistoryView for the user in the "user" extra
 * (the signed-in user when none is given). A row opens TimeHistoryDetailActivity; a row's
 * check-out button hands the event back to the caller as "attendanceEvent".
 */
public class TimeHistoryActivity extends AppCompatActivity implements TimeHistoryView.TimeHistoryViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.view_history);
        if (!getIntent().hasExtra("user")) {
            getIntent().putExtra("user", UserUtils.getCurrentUser(this));
        }
        setContentView(new TimeHistoryView(this));
    }

    @Override
    public void onItemClicked(AttendanceEvent event, boolean hideAttendanceAddress, String specialField) {
        startActivity(new Intent(this, TimeHistoryDetailActivity.class)
                .putExtra("event", event)
                .putExtra("hideAttendanceAddress", hideAttendanceAddress)
                .putExtra("specialField", specialField));
    }

    @Override
    public void onCheckOutClicked(AttendanceEvent event) {
        setResult(RESULT_OK, new Intent().putExtra("attendanceEvent", event));
        finish();
    }
}
