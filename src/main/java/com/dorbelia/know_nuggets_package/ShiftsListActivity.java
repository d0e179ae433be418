package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renrirel.knownuggetssdk.bus.events.ShiftPermissionEvent;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftsListView;

import org.greenrobot.eventbus.EventBus;

/**
 * Host of the SDK screen "shift list": shows ShiftsListView, whose rows start and end their shifts
 * in this Activity (ShiftHostActivity) and hear the answers to its permission requests
 * (ShiftPermissionEvent); a tapped row opens the shift in ShiftDetailActivity.
 */
public class ShiftsListActivity extends ShiftHostActivity implements ShiftsListView.ShiftsListViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ShiftsListView(this));
    }

    @Override
    public void openShiftDetail(ShiftListItem shiftItem) {
        startActivity(new Intent(this, ShiftDetailActivity.class).putExtra("shiftItem", shiftItem));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getDefault().post(new ShiftPermissionEvent(requestCode, permissions, grantResults));
    }
}
