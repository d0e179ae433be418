package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.incidentReporting.MyIncidentsView;

/**
 * Host of the SDK screen "my incidents": shows MyIncidentsView; a picked incident opens its
 * detail screen, and a share opens the share screen for the incident, as the incident thread does.
 */
public class MyIncidentsActivity extends AppCompatActivity implements MyIncidentsView.MyIncidentsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new MyIncidentsView(this));
    }

    @Override
    public void onShareClicked(FeedListItem item, int position) {
        startActivity(new Intent(this, ShareActivity.class)
                .putExtra("nuggetId", item.getNugget().getKey())
                .putExtra("authorId", Helper.getUser().getUid())
                .putExtra("showOnlyGroups", false)
                .putExtra("isFromIncidentShare", true)
                .putExtra("classificationType", "tasklist")
                .putExtra("isFromIssue", true)
                .putExtra("toolbar_title", "issue"));
    }

    @Override
    public void onIncidentSelected(Nugget nugget, User author) {
        startActivity(new Intent(this, IncidentDetailActivity.class)
                .putExtra("nugget", nugget)
                .putExtra("user", author));
    }
}
