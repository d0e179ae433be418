package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.incidentReporting.IssueReportView;

/**
 * Host of the SDK screen "report an incident": shows IssueReportView and hands it the results of
 * the media pickers it starts.
 */
public class ReportIncidentActivity extends AppCompatActivity {

    private IssueReportView reportView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportView = new IssueReportView(this);
        setContentView(reportView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reportView.onActivityResult(requestCode, resultCode, data);
    }
}
