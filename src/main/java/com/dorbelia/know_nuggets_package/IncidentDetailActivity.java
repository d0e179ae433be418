package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.incidentReporting.IncidentDetailView;

/**
 * Host of the SDK screen "incident detail": shows IncidentDetailView, which reads the "nugget"
 * and "user" extras of this Activity's intent.
 */
public class IncidentDetailActivity extends AppCompatActivity implements IncidentDetailView.IncidentDetailViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IncidentDetailView(this));
    }
}
