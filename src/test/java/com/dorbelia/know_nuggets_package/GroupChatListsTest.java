package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity;
import com.renrirel.knownuggetssdk.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.modelClasses.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The group list, a group's members and recent contacts, opened through the plugin's "open".
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatListsTest extends ChatTestBase {

    private void seedGroups() {
        org().child("groups").child("g1").setValue(map("name", "Depot crew", "members", map("u1", true, "u2", true)));
        org().child("groups").child("g2").setValue(map("name", "Office", "members", map("u3", true)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void groupListShowsMyGroupsAndAGroupOpensItsMembers() {
        seedUsers();
        seedGroups();
        Activity groups = Robolectric.buildActivity(GroupListActivity.class, open("groupList")).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = groups.findViewById(R.id.rvGroupsList);
        layout(list);
        // Only the groups that the signed-in user is a member of.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Depot crew"));

        tap(list, 0);
        Intent members = shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupMemberListActivity.class.getName(), members.getComponent().getClassName());
        Activity memberList = Robolectric.buildActivity(GroupMemberListActivity.class, members).setup().get();
        ShadowLooper.idleMainLooper();
        String shown = texts(content(memberList));
        assertTrue(shown, shown.contains("Depot crew") && shown.contains("Ann") && shown.contains("Bob Stone"));
        assertFalse(shown, shown.contains("Carl"));

        // A member opens the chat with him.
        RecyclerView rows = memberList.findViewById(R.id.rvContactsList);
        layout(rows);
        int bob = texts(rows.getLayoutManager().findViewByPosition(0)).contains("Bob") ? 0 : 1;
        tap(rows, bob);
        Intent chat = shadowOf(memberList).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", ((User) chat.getSerializableExtra("user")).getKey());
        assertTrue(chat.getBooleanExtra("isFromGroupMember", false));
    }

    @Test
    public void memberListPicksAUserForALeaveRequestOrListsAGroupForSharing() {
        seedUsers();
        seedGroups();
        User bob = new User();
        bob.setKey("u2");
        bob.setFirstName("Bob");
        bob.setLastName("Stone");
        ArrayList<User> users = new ArrayList<>();
        users.add(bob);
        Intent pick = new Intent(launcher, GroupMemberListActivity.class).putExtra("userList", users)
                .putExtra("isFromLeaveRequest", true).putExtra("page_title", "Managers");
        Activity picker = Robolectric.buildActivity(GroupMemberListActivity.class, pick).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rvContactsList);
        layout(rows);
        tap(rows, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("u2", ((User) shadowOf(picker).getResultIntent().getSerializableExtra("user")).getKey());

        // From the share page the members are read from the group; a tap opens nothing.
        Intent share = new Intent(launcher, GroupMemberListActivity.class).putExtra("userList", new ArrayList<User>())
                .putExtra("isFromSharePage", true).putExtra("groupKey", "g2");
        Activity shared = Robolectric.buildActivity(GroupMemberListActivity.class, share).setup().get();
        ShadowLooper.idleMainLooper();
        rows = shared.findViewById(R.id.rvContactsList);
        layout(rows);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(texts(rows).contains("Carl Dee"));
        tap(rows, 0);
        assertEquals(null, shadowOf(shared).getNextStartedActivity());
    }

    @Test
    public void recentContactsShowChatsNewestFirstAndSearchFindsActiveUsers() {
        seedUsers();
        seedGroups();
        org().child("chat").child("recentContacts").child("u1").child("u2").setValue(map("createdAt", 2000L, "status", "seen"));
        org().child("chat").child("recentContacts").child("u1").child("g1").setValue(map("createdAt", 3000L, "status", "unseen"));
        ShadowLooper.idleMainLooper();
        Activity recent = Robolectric.buildActivity(RecentContactsActivity.class, open("recentContacts")).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = recent.findViewById(R.id.rvContactsList);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getLayoutManager().findViewByPosition(0)).contains("Depot crew"));
        assertTrue(texts(list.getLayoutManager().findViewByPosition(1)).contains("Bob Stone"));

        // A contact opens his chat, a group its members.
        tap(list, 1);
        assertEquals("u2", ((User) shadowOf(recent).getNextStartedActivity().getSerializableExtra("user")).getKey());
        tap(list, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(GroupMemberListActivity.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());

        // Search covers the active users, not only those with a chat.
        android.widget.EditText search = recent.findViewById(R.id.etSearchContacts);
        search.setText("car");
        ShadowLooper.idleMainLooper();
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Carl Dee"));
    }
}
