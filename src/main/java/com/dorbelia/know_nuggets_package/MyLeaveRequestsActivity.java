package com.dorbelia.know_nuggets_package;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest.MyLeaveRequestView;

/**
 * Host of the SDK screen "my leave requests": shows MyLeaveRequestView, whose rows open a request,
 * and a menu item that starts a new request through the view.
 */
public class MyLeaveRequestsActivity extends AppCompatActivity {

    static final int MENU_REQUEST_LEAVE = Menu.FIRST;

    private MyLeaveRequestView myLeaveRequestView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.leave_request);
        myLeaveRequestView = new MyLeaveRequestView(this);
        setContentView(myLeaveRequestView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_REQUEST_LEAVE, Menu.NONE, StringResources.request_leave)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REQUEST_LEAVE) {
            myLeaveRequestView.onAddNewRequestClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
