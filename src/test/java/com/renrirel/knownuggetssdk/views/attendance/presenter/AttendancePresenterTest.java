/*
 * Drives AttendancePresenter directly with a recording view and a recording callback object, both
 * of which append strings to the shared calls list, so the tests assert on the order and text of
 * what the presenter reports. The check-in test takes the new event key from the "in <key>"
 * callback and reads the stored event back under attendanceEvents/u1. It then passes that key to
 * checkOut and cacheCheckInData, so those calls must come after the check-in. The special-field
 * test shows the presenter keeps reacting to u1's appAcl setting until destroy is called.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorbelia.know_nuggets_package.AttendanceTestBase;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceViewContract;
import com.zensadex.beaconstac.models.Beacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The attendance presenter over the database stand-in: check-in and check-out events of the
 * signed-in user, the multi check-in callbacks, the open-event cache, the special field.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendancePresenterTest extends AttendanceTestBase {

    /**
     * A field of the test instance; JUnit makes a new instance for each test method, so each test
     * starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Only the add-another and special-field methods record anything; the other view methods do
     * nothing, so calls holds just those and the callback entries.
     */
    private final AttendanceViewContract view = new AttendanceViewContract() {
        public void showAddAnother() { calls.add("showAddAnother"); }
        public void hideAddAnother() { calls.add("hideAddAnother"); }
        // The placeholder follows a space, so an empty placeholder records "showSpecialField "
        // with a trailing space, as the second test expects.
        public void showSpecialField(String placeholder) { calls.add("showSpecialField " + placeholder); }
        public void hideSpecialField() { calls.add("hideSpecialField"); }
        public void scannedBeaconList(ArrayList<Beacon> beacons) { }
        public void campedONBeacon(Beacon beacon) { }
        public void campedOffBeacon(Beacon beacon) { }
        public void checkedInMulti() { }
        public void checkedOutMulti() { }
        public void failedToScan() { }
        public void requestPermission() { }
        public void showCheckInButton() { }
        public void showCheckOutButton() { }
    };

    /**
     * The prefixes "in " and "out " are three and four characters long, which the substring calls
     * below strip off to get the event keys.
     */
    private final AttendanceView.AttendanceMultiCallbacks callbacks = new AttendanceView.AttendanceMultiCallbacks() {
        public void multiCheckedIn(String eventKey) { calls.add("in " + eventKey); }
        public void multiCheckedOut(String eventKey) { calls.add("out " + eventKey); }
        public void onError() { calls.add("error"); }
    };

    @Test
    public void checkInThenCheckOutRecordTheUsersEvents() {
        AttendancePresenter presenter = new AttendancePresenter(view);
        ShiftListItem shift = new ShiftListItem();
        shift.setKey("s1");
        shift.setShiftDay("20261216");
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("mlDetails", map("label", "mask"));
        // The stored event echoes these arguments: 12.5, 77.5 and Gate 1 go into location with
        // inaccurate false, Depot becomes project, first shift becomes notes, Bay 4 becomes
        // specialField, and the extras' mlDetails becomes a field of its own.
        presenter.checkIn(launcher, 12.5, 77.5, "Gate 1", new byte[]{1, 2, 3}, "Depot", new ArrayList<Beacon>(), null,
                false, "default", false, "first shift", "Bay 4", null, null, null, false, extras, callbacks);
        ShadowLooper.idleMainLooper();
        // Exactly one entry, the in callback; an onError or any recorded view call would make this
        // fail.
        assertEquals(1, calls.size());
        String inKey = calls.get(0).substring(3);
        Map<?, ?> in = (Map<?, ?>) read(org().child("attendanceEvents").child("u1").child(inKey));
        assertEquals("checkIn", in.get("event"));
        assertEquals("Depot", in.get("project"));
        assertEquals("first shift", in.get("notes"));
        assertEquals("Bay 4", in.get("specialField"));
        assertEquals(map("latitude", 12.5, "longitude", 77.5, "inaccurate", false, "address", "Gate 1"), in.get("location"));
        assertEquals(map("label", "mask"), in.get("mlDetails"));
        assertTrue(in.get("createdAt") instanceof Long);
        assertNotNull(in.get("image"));

        // Passes the check-in key, a null image, empty notes and true for inaccurate; the
        // assertions below show that the empty notes and the missing image are both left out of
        // the stored event.
        presenter.checkOut(launcher, inKey, 12.5, 77.5, "Gate 1", null, "Depot", new ArrayList<Beacon>(), null,
                true, "default", false, "", "Bay 4", null, false, null, callbacks);
        ShadowLooper.idleMainLooper();
        // Index 1 assumes that nothing else was recorded between the two callbacks.
        String outKey = calls.get(1).substring(4);
        Map<?, ?> out = (Map<?, ?>) read(org().child("attendanceEvents").child("u1").child(outKey));
        assertEquals("checkOut", out.get("event"));
        assertEquals(inKey, out.get("key"));
        assertEquals(true, ((Map<?, ?>) out.get("location")).get("inaccurate"));
        assertNull(out.get("image"));
        assertNull(out.get("notes"));

        // The open check-in is cached for the multi check-in list, stamped by the server.
        presenter.cacheCheckInData(launcher, inKey);
        ShadowLooper.idleMainLooper();
        // The timestamp is read back as a Long.
        assertTrue(((Map<?, ?>) read(org().child("attendanceCacheData").child("u1").child(inKey))).get("timestamp") instanceof Long);
    }

    @Test
    public void specialFieldFollowsTheUsersSetting() {
        AttendancePresenter presenter = new AttendancePresenter(view);
        presenter.getSpecialField(launcher);
        ShadowLooper.idleMainLooper();
        // With no appAcl entry for u1, the presenter hides add-another and then shows the special
        // field with an empty placeholder.
        assertEquals("[hideAddAnother, showSpecialField ]", calls.toString());

        calls.clear();
        // Writing a placeholder reaches the presenter without another call, so it is listening for
        // changes rather than reading once.
        org().child("users").child("u1").child("appAcl").child("attendanceSpecialField").child("placeholder").setValue("Vehicle no.");
        ShadowLooper.idleMainLooper();
        assertEquals("[showAddAnother, showSpecialField Vehicle no.]", calls.toString());

        // After destroy the model is let go and later changes reach nobody.
        presenter.destroy();
        // Cleared after destroy, so any entry from here on could only come from a listener that is
        // still attached.
        calls.clear();
        org().child("users").child("u1").child("appAcl").child("attendanceSpecialField").child("placeholder").setValue("Seal");
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isEmpty());
    }
}
