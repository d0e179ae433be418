package com.dorbelia.know_nuggets_package;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity;
import com.renrirel.knownuggetssdk.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.data.groups.GroupRepository;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.chat.RecentContactsView;

import java.util.ArrayList;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

/**
 * Host of the SDK screen "recent contacts": shows RecentContactsView. A contact opens the chat
 * with that user; a group opens the list of its members. Results come back to the view.
 */
public class RecentContactsActivity extends AppCompatActivity implements RecentContactsView.RecentContactsViewListener {

    private RecentContactsView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.chat);
        view = new RecentContactsView(this);
        setContentView(view);
    }

    @Override
    public void onContactSelected(User user) {
        startActivityForResult(new Intent(this, ChatActivity.class).putExtra("user", user), 551);
    }

    @Override
    public void onGroupSelected(Group group) {
        openGroupMembers(this, group, 551);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        view.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a group's members (GroupMemberListActivity, titled with the group's name), once they
     * are read.
     */
    static void openGroupMembers(final Activity activity, final Group group, final int requestCode) {
        GroupRepository.getGroupMemberKeys(activity, group.getKey()).onSuccessTask(new Continuation<ArrayList<String>, Task<List<User>>>() {
            @Override
            public Task<List<User>> then(Task<ArrayList<String>> task) {
                return Helper.getUsers(activity, task.getResult());
            }
        }).onSuccess(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) {
                ArrayList<User> members = new ArrayList<>();
                for (User user : task.getResult()) {
                    if (user != null) members.add(user);
                }
                activity.startActivityForResult(new Intent(activity, GroupMemberListActivity.class)
                        .putExtra("userList", members)
                        .putExtra("page_title", group.getName()), requestCode);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
