package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.attendance.TimeHistoryDetailView;

/**
 * Host of one time-history entry: shows TimeHistoryDetailView for the "event" extra.
 */
public class TimeHistoryDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TimeHistoryDetailView(this));
    }
}
