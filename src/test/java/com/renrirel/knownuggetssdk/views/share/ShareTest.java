package com.renrirel.knownuggetssdk.views.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrirel.knownuggetssdk.helpers.share.Sender;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sharing: what Sender writes for each kind of share (ShareActivityTest runs the picker).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SdkScreenTestBase {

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
