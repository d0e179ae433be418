package com.renrirel.knownuggetssdk.views.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.helpers.share.Sender;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Sharing: the picker of users and groups, and what Sender writes for each kind of share.
 * ShareActivity, the picker's host, waits out of the build for IssueActivity, so the picker is
 * shown here by a host that does what ShareActivity does with it: show it and hear the pick.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SdkScreenTestBase {

    public static class Host extends AppCompatActivity implements ShareView.ShareViewListener {
        List<String> users;
        List<String> groups;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(LayoutIds.activity_share);
            ((ShareView) findViewById(ViewIds.shareView)).initialize(this);
        }

        @Override
        public void onSendClicked(List<String> users, List<String> groups) {
            this.users = users;
            this.groups = groups;
        }

        @Override
        public void onSendClicked(List<String> users, List<String> groups, boolean tagOpenShift) {
        }
    }

    @Test
    public void pickedUsersAndGroupsGetTheContent() {
        signIn();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView users = host.findViewById(ViewIds.rvUsersList);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        // The signed-in user is not offered; the others by name.
        assertEquals(Arrays.asList("Bob Ray", "Cid Fox"), Arrays.asList(
                texts(users.getChildAt(0)).get(0), texts(users.getChildAt(1)).get(0)));
        users.getChildAt(0).findViewById(ViewIds.llSelect).performClick();

        ((ViewPager) host.findViewById(ViewIds.vpShare)).setCurrentItem(1);
        RecyclerView groups = host.findViewById(ViewIds.rvGroupsList);
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 2000);
        assertEquals("Crew", texts(groups.getChildAt(0)).get(0));
        groups.getChildAt(0).performClick();

        // Send takes no click within a second of the last one (the clock starts at 0 here).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        host.findViewById(ViewIds.tvSend).performClick();
        assertEquals(Collections.singletonList("u2"), host.users);
        assertEquals(Collections.singletonList("g1"), host.groups);

        // The content reaches Bob, and Cid through the group, once each.
        result(Sender.send(host, "u1", "n1", host.users, host.groups, "general"));
        Map<?, ?> feed = (Map<?, ?>) read(org().child("userFeed"));
        assertEquals(2, feed.size());
        Map<?, ?> entry = (Map<?, ?>) read(org().child("userFeed").child("u3").child("general").child("n1"));
        assertEquals("u1", entry.get("author"));
        assertTrue(entry.get("createdAt") instanceof Long);
    }

    @Test
    public void incidentsFormResponsesAndShiftsReachTheirReaders() {
        signIn();
        List<String> bob = Collections.singletonList("u2");
        List<String> crew = Collections.singletonList("g1");

        // An incident: a tasklist feed entry and the recipient among the incident's members.
        result(Sender.send(activity, "u1", "i1", bob, crew));
        assertEquals("Cid", ((Map<?, ?>) read(org().child("issues").child("shareLogs").child("i1").child("u3"))).get("firstName"));
        assertEquals("u1", read(org().child("userFeed").child("u2").child("tasklist").child("i1").child("author")));

        // A form response: the form by the name the sender's entry gives, the response under it.
        org().child("forms").child("lookups").child("u1").child("sentForms").child("f1").child("name").setValue("Audit");
        result(Sender.send(activity, "u1", "f1", 77L, bob, null));
        Map<?, ?> received = (Map<?, ?>) read(org().child("forms").child("lookups").child("u2").child("receivedForms").child("f1"));
        assertEquals("Audit", received.get("name"));
        assertEquals("u1", ((Map<?, ?>) ((Map<?, ?>) received.get("responses")).get("77")).get("sharedBy"));

        // A shift: one each for the recipients, or a single open shift.
        HashMap<String, Object> shift = new HashMap<>();
        shift.put("shiftDay", "2024-05-02");
        shift.put("role", "Guard");
        result(Sender.send(activity, "u1", bob, crew, shift, false));
        Map<?, ?> day = (Map<?, ?>) read(org().child("shifts").child("days").child("2024-05-02"));
        assertEquals(2, day.size());
        result(Sender.send(activity, "u1", bob, crew, shift, true));
        day = (Map<?, ?>) read(org().child("shifts").child("days").child("2024-05-02"));
        assertEquals(3, day.size());
        int open = 0;
        for (Object s : day.values()) {
            if ("open-shift".equals(((Map<?, ?>) s).get("userId"))) open++;
            assertEquals("Guard", ((Map<?, ?>) s).get("role"));
        }
        assertEquals(1, open);
        assertNull(read(org().child("userFeed").child("u1")));
    }
}
