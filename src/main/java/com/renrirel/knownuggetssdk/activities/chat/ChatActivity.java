package com.renrirel.knownuggetssdk.activities.chat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.MenuRes;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.activities.BaseActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.chat.ChatViewNew;

public class ChatActivity extends BaseActivity implements ChatViewNew.ChatViewListener {

    private ChatViewNew chatView;
    private Toolbar toolbar;
    // True while a mute preference exists for this user's chat
    private boolean muted = false;
    private ValueEventListener muteListener;
    private DatabaseReference muteQuery;

    private void initToolbar() {
        this.chatView = findViewById(ViewIds.chatView);
        this.toolbar = findViewById(ViewIds.toolbar);
    }

    /**
     * Builds the mute query from the primary org id, the current user's id and the chat user's
     * key, the entry that MuteUtils writes. Without an org id or a "user" extra it returns early,
     * so muted stays false and both mute fields stay null.
     */
    private void observeMuteState() {
        String orgId = UserUtils.getPrimaryOrgId(this);
        User chatUser = (User) getIntent().getSerializableExtra("user");
        if (orgId == null || orgId.isEmpty() || chatUser == null) {
            return;
        }

        this.muteQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this))
                .getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("mutePref")
                .child(Helper.getUser(this).getUid())
                .child("chat")
                .child(chatUser.getKey());

        muteQuery.keepSynced(true);

        muteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Any non-null result counts as muted. What is stored there is not inspected. The
                // menu is built again, as its mute item's title follows muted.
                muted = (snapshot.getValue() != null);
                invalidateOptionsMenu();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Ignore errors
            }
        };
        muteQuery.addValueEventListener(muteListener);
    }

    /**
     * The null checks cover the early return in observeMuteState, where no query or listener is
     * created.
     */
    private void removeMuteListener() {
        if (muteQuery != null && muteListener != null) {
            muteQuery.removeEventListener(muteListener);
        }
    }

    @Override
    public String getApiKeyForTranslation() {
        return (EncryptedPrefs.getString(getApplicationContext(), "Knownuggets",
                "google_api_key", ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the view is bound, so requests the view started reach
        // it.
        ChatViewNew chatView = this.chatView;
        if (chatView != null) {
            chatView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Bundle extras = getIntent().getExtras();
        ChatViewNew chatView = this.chatView;
        // The view handles back first, before super finishes the activity.
        if (chatView != null) {
            chatView.onBackPressed();
        }
        if (extras != null) {
            boolean isFromGroupMember = extras.getBoolean("isFromGroupMember", false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_chat);
        initToolbar();

        observeMuteState();

        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the "user" extra is present, the title becomes first and last name. Otherwise
            // it stays blank.
            User user = (User) extras.getSerializable("user");
            if (user != null) {
                getSupportActionBar().setTitle(user.getFirstName() + " " + user.getLastName());
            }
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().permitAll().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_chat, menu);
        MenuItem findItem = menu.findItem(ViewIds.group_member_list_action);
        MenuItem muteItem = menu.findItem(ViewIds.chat_mute);
        // The title is chosen from muted when the menu is built. onOptionsItemSelected dispatches
        // on that title, so it decides whether mute or unmute runs.
        muteItem.setTitle(muted ? StringResources.unmute : StringResources.mute);
        findItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatViewNew chatView = this.chatView;
        if (chatView != null) {
            chatView.cleanUp();
        }
        removeMuteListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // These are independent ifs, so more than one branch can run, and super is called for
        // every item.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            if (this.chatView != null) {
                this.chatView.pauseAudio();
            }
        }
        if (menuItem.getTitle().equals(getString(StringResources.chat_media))) {
            startActivity(new Intent(this, ChatMediaCenterActivity.class).putExtras(getIntent()));
            if (this.chatView != null) {
                this.chatView.pauseAudio();
            }
        }
        if (menuItem.getTitle().equals(getString(StringResources.mute))) {
            if (this.chatView != null) {
                this.chatView.onMuteClicked();
            }
        }
        if (menuItem.getTitle().equals(getString(StringResources.unmute))) {
            if (this.chatView != null) {
                this.chatView.onUnMuteClicked();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For codes 1234 to 1239, an empty result or a first result other than PERMISSION_GRANTED
        // shows the permission dialog with that same code. Any other code does nothing.
        switch (requestCode) {
            case 1234:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PermissionDialogHelper.alertUserForPermission(this, 1234);
                    return;
                }
                return;
            case 1235:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PermissionDialogHelper.alertUserForPermission(this, 1235);
                    return;
                }
                return;
            case 1236:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PermissionDialogHelper.alertUserForPermission(this, 1236);
                    return;
                }
                return;
            case 1237:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PermissionDialogHelper.alertUserForPermission(this, 1237);
                    return;
                }
                return;
            case 1238:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PermissionDialogHelper.alertUserForPermission(this, 1238);
                    return;
                }
                return;
            case 1239:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PermissionDialogHelper.alertUserForPermission(this, 1239);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onUserRetrieved(User user) {
    }
}
