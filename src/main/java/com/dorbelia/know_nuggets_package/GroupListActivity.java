package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.views.chat.GroupListView;

/**
 * Host of the SDK screen "groups": shows GroupListView; a group opens the list of its members.
 * Results come back to the view.
 */
public class GroupListActivity extends AppCompatActivity implements GroupListView.GroupListViewListener {

    private GroupListView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.groups);
        view = new GroupListView(this);
        setContentView(view);
    }

    @Override
    public void onGroupSelected(Group group) {
        RecentContactsActivity.openGroupMembers(this, group, 552);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        view.onActivityResult(requestCode, resultCode, data);
    }
}
