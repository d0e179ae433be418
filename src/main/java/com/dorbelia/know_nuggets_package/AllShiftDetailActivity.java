package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;
import com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.detailview.AllShiftDetailView;

/**
 * Host of the SDK screen "all shifts of a day": shows AllShiftDetailView for the AllShiftItem in
 * the "shiftItem" extra (the day, the location and its shifts).
 */
public class AllShiftDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AllShiftDetailView view = new AllShiftDetailView(this);
        setContentView(view);
        AllShiftItem item = (AllShiftItem) getIntent().getSerializableExtra("shiftItem");
        if (item != null) {
            view.setShiftItem(item);
        }
    }
}
