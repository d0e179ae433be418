/*
 * Robolectric tests open the group list and the recent contacts through the plugin's "open"
 * intents, and follow taps from them to the member list and to a chat. Each test seeds the users
 * and two groups, of which u1 belongs to g1 only. From there the tests check which groups are
 * listed, what the member list shows, the order of the recent contacts, and that search also finds
 * users with whom no chat exists yet.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The group list, a group's members and recent contacts, opened through the plugin's "open".
 * The member picker's leave-request and share-page modes have no starter that the app can build
 * (README, Chat).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatListsTest extends ChatTestBase {

    /**
     * g1 holds u1 and u2, and g2 only u3, so the signed-in u1 belongs to g1 alone.
     */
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
        // Bob's row is chosen by its text, since the member order is not assumed.
        int bob = texts(rows.getLayoutManager().findViewByPosition(0)).contains("Bob") ? 0 : 1;
        tap(rows, bob);
        Intent chat = shadowOf(memberList).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity bobsChat = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        // The chat opened from the member list carries Bob's full name as its action bar title.
        assertEquals("Bob Stone", bobsChat.getSupportActionBar().getTitle());
    }

    @Test
    public void recentContactsShowChatsNewestFirstAndSearchFindsActiveUsers() {
        seedUsers();
        seedGroups();
        // Bob's entry has createdAt 2000 and g1's 3000, so with the newest first the group is at
        // position 0.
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

        // A group opens its members (a contact his chat: ChatTest).
        tap(list, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(GroupMemberListActivity.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());

        // Search covers the active users, not only those with a chat.
        android.widget.EditText search = recent.findViewById(R.id.etSearchContacts);
        // "car" matches Carl Dee, who has no recent-contact entry; the list is laid out again
        // after filtering so the new rows are bound.
        search.setText("car");
        ShadowLooper.idleMainLooper();
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Carl Dee"));
    }
}
