package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.views.shiftSchedule.createShift.CreateShiftView;

import java.util.HashMap;

/**
 * Host of the SDK screen "create shift": shows CreateShiftView; a valid shift goes on to
 * ShareActivity, where it is assigned to the users and groups picked there (or left open).
 */
public class CreateShiftActivity extends AppCompatActivity implements CreateShiftView.CreateShiftViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CreateShiftView(this));
    }

    @Override
    public void onSaveClicked(HashMap<String, Object> shiftData) {
        startActivity(new Intent(this, ShareActivity.class)
                .putExtra("isShiftCreation", true)
                .putExtra("shiftMap", shiftData)
                .putExtra("authorId", Helper.getUser(this).getUid()));
        finish();
    }
}
