package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.views.notification.NotificationViewV2;

/**
 * Host of the SDK screen "notifications": shows NotificationViewV2, which opens a notification's
 * course, leave request or nugget itself and hands the rest here: quiz and task lists open in
 * NuggetActivity, a form in the form page (FormViewActivity), a shift in its detail screen
 * (ShiftDetailActivity).
 */
public class NotificationsActivity extends AppCompatActivity implements NotificationViewV2.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new NotificationViewV2(this));
    }

    @Override
    public void nuggetLoaded() {
    }

    @Override
    public void onFeedQuizTaskNuggetSelected(Bundle bundle) {
        startActivity(new Intent(this, NuggetActivity.class).putExtras(bundle));
    }

    @Override
    public void openFormPage(Bundle bundle) {
        startActivity(new Intent(this, FormViewActivity.class).putExtras(bundle));
    }

    @Override
    public void openShiftDetail(Bundle bundle) {
        startActivity(new Intent(this, ShiftDetailActivity.class).putExtra("shiftItem", bundle.getSerializable("shiftListItem")));
    }
}
