package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;
import com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.detailview.AllShiftDetailView;

import java.util.List;

/**
 * Host of the SDK screen "all shifts of a day": shows AllShiftDetailView for the AllShiftItem that
 * the "shiftItem" extra names ({date, locationId, shiftKeys}: the day, the location and its shifts).
 */
public class AllShiftDetailActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AllShiftDetailView view = new AllShiftDetailView(this);
        setContentView(view);
        Bundle given = getIntent().getBundleExtra("shiftItem");
        if (given != null) {
            AllShiftItem item = new AllShiftItem();
            item.setDate(given.getString("date"));
            item.setLocationId(given.getString("locationId"));
            item.setShiftKeys((List<String>) given.getSerializable("shiftKeys"));
            view.setShiftItem(item);
        }
    }
}
