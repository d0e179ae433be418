package com.renrirel.knownuggetssdk.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.activities.BaseActivity;
import com.renrirel.knownuggetssdk.data.groups.GroupRepository;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.chat.GroupMemberListView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListActivity extends BaseActivity implements GroupMemberListView.GroupMemberSelectListener {

    Toolbar toolbar;

    GroupMemberListView memberListView;

    TextView titleView;
    ArrayList<User> users = new ArrayList<>();
    String pageTitle = "Group members";
    List<User> allActiveUsers = new ArrayList<>();
    ArrayList<String> memberKeys = new ArrayList<>();
    ArrayList<User> selectedMembers = new ArrayList<>();
    String groupKey = "";
    boolean fromSharePage = false;
    boolean userClickDisabled = false;
    boolean fromLeaveRequest = false;

    private void bindViews() {
        this.toolbar = findViewById(ViewIds.toolbar);
        this.memberListView = findViewById(ViewIds.group_member_list_view);
        this.titleView = findViewById(ViewIds.tvToolbarTitle);
    }

    public void initToolbar() {
        // Replaces users with a copy of all active users once the load completes.
        Helper.getAllActiveUsersForGroupChat(this).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) throws Exception {
                allActiveUsers = task.getResult();
                users = new ArrayList<>();
                users.addAll(allActiveUsers);
                return null;
            }
        }).onSuccessTask(new Continuation<Object, Task<ArrayList<String>>>() {
            @Override
            public Task<ArrayList<String>> then(Task<Object> task) throws Exception {
                return GroupRepository.getGroupMemberKeys(GroupMemberListActivity.this, groupKey);
            }
        })
        // For each member key, every user with that key is added to selectedMembers, in key order.
        // Keys with no matching user are skipped, and a user listed twice is added twice.
        .onSuccess(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) throws Exception {
                memberKeys = task.getResult();
                for (String key : memberKeys) {
                    for (User user : users) {
                        if (user.getKey().equals(key)) {
                            selectedMembers.add(user);
                        }
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                if (task.isFaulted()) {
                    Toast.makeText(GroupMemberListActivity.this, StringResources.error_occured, Toast.LENGTH_SHORT).show();
                    return null;
                }
                // The list view receives the members only after the matching step has run.
                memberListView.setGroupList(selectedMembers);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onContactSelected(User user) {
        // fromLeaveRequest takes precedence: the picked user is returned as the "user" result and
        // the page closes. Otherwise a chat opens unless the share-page or disabled-click flag is
        // set.
        if (fromLeaveRequest) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("user", user);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            if (!fromSharePage && !userClickDisabled) {
                Intent chatIntent = new Intent(this, ChatActivity.class);
                Bundle extra = new Bundle();
                // ChatActivity reads the "user" and "isFromGroupMember" keys.
                extra.putSerializable("user", user);
                extra.putBoolean("isFromGroupMember", true);
                chatIntent.putExtras(extra);
                startActivityForResult(chatIntent, 551);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_group_member_list);
        bindViews();
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The launching intent must carry extras, because every read below goes through getExtras
        // without a null check.
        users = (ArrayList<User>) intent.getExtras().get("userList");
        fromSharePage = intent.getExtras().getBoolean("isFromSharePage", false);
        userClickDisabled = intent.getExtras().getBoolean("disableUserClick", false);
        fromLeaveRequest = intent.getExtras().getBoolean("isFromLeaveRequest", false);

        // On the share page, the list shown is built from the group's member keys instead of the
        // passed list.
        if (fromSharePage) {
            groupKey = (String) intent.getExtras().get("groupKey");
            initToolbar();
        } else {
            memberListView.setGroupList(users);
        }

        // Overwrites the default title, and is null when the "page_title" extra is absent.
        pageTitle = intent.getStringExtra("page_title");
        getSupportActionBar().setTitle("");

        titleView.setText(pageTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
