package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.beaconUserList.view.BeaconUserListView;

/**
 * Host of the SDK screen "nearby crew": shows BeaconUserListView and hands it the end of the
 * screen.
 */
public class NearbyCrewActivity extends AppCompatActivity {
    private BeaconUserListView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new BeaconUserListView(this);
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        view.onDestroy();
        super.onDestroy();
    }
}
