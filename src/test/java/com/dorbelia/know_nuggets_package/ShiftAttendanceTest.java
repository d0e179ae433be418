/*
 * Exercises the shift screens end to end under Robolectric: ShiftDetailActivity, reached from the
 * shift's notification, and ShiftsListActivity. Setup grants location and camera permissions and
 * places a GPS fix. It registers a front camera and writes organisation preferences, which
 * individual tests then override. Every activity opened through shown is recorded in screens and
 * torn down in closeScreens after the test, so its views leave the process-wide EventBus. settle
 * pumps the looper while re-sending the fix, so that location waits and background work can
 * finish. Results are read back from attendanceEvents/u1 and from the shiftRPC request nodes.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dorbelia.hawkeye_app.FakeCamera;
import com.dorbelia.hawkeye_app.HostAppRule;
import com.dorbelia.hawkeye_app.SystemPart;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.TimeCameraActivity;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Start and end of a shift from the shift detail screen, opened from the shift's notification, and
 * from the shift list: the attendance view checks location, takes the selfie through
 * TimeCameraActivity, and records the check-in and check-out events; the safe-entry QR scan that
 * follows a check-in opens the scanned URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftAttendanceTest extends AttendanceTestBase {

    /**
     * The fix at latitude 12.97, longitude 77.59, sent again on every round of settle.
     */
    private Location here;
    private LocationManager locations;

    @Before
    public void deviceAndData() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front; aDenialOnTheShiftDetailShowsThePermissionDialog
        // revokes the location ones.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        SystemPart.locationOn(app);
        here = SystemPart.fix(app, LocationManager.GPS_PROVIDER, 12.97, 77.59);
        // Registers camera id 0 as front-facing.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        // Defaults for every test. isDevOptCheckReq true makes enabled developer options block a
        // start. isSafeEntry false means no QR scan unless a test turns it on. isDropShiftEnabled
        // true allows dropping an own shift.
        org().child("details").child("preferences").setValue(map("selfieConfig", "default",
                "isBeaconEnabled", false, "isBeaconClockOutEnabled", false, "isBeaconOptional", false,
                "isHideTimeAddress", false, "isFetchDeviceTime", false, "isDevOptCheckReq", true,
                "isSafeEntry", false, "isDropShiftEnabled", true, "hideShiftAttendance", false));
        ShadowLooper.idleMainLooper();
    }

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /**
     * setup takes the activity through create, start and resume. Recording the controller lets
     * closeScreens destroy it later.
     */
    private Activity shown(org.robolectric.android.controller.ActivityController<? extends Activity> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /** Closing the shift screens detaches their attendance views from the (process-wide) event bus. */
    @org.junit.After
    public void closeScreens() {
        // Controllers go through pause, stop and destroy in lifecycle order. A test that closes
        // screens early must also clear the list so they are not destroyed twice.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private Intent shiftIntent() {
        return shiftIntent("u1");
    }

    /**
     * A shift of owner's today and its notification to u1, opened as the app opens it: the
     * notifications screen's row tapped gives the shift detail screen's Intent.
     */
    private Intent shiftIntent(String owner) {
        // The day key uses yyyyMMdd in Locale.US. The shift started 60_000 ms (1 minute) ago and
        // ends 3_600_000 ms (1 hour) from now, so it is in progress today.
        long now = System.currentTimeMillis();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        org().child("shifts").child("days").child(day).child("s1").setValue(map("userId", owner, "location", "Depot",
                "locationId", "l1", "shiftDay", day, "startTime", now - 60_000L, "endTime", now + 3_600_000L, "durationMin", 60L));
        // The notification's nuggetPayload names the day and shift s1, which is how the tapped row
        // locates the shift.
        org().child("notifications").child("u1").child("k1").setValue(map("from", "u2", "createdAt", 1L, "type", "new_shift",
                "message", "A shift", "nuggetPayload", map("shiftDay", day, "shiftId", "s1")));
        Activity notifications = shown(Robolectric.buildActivity(NotificationsActivity.class, open("notifications")));
        ShadowLooper.idleMainLooper();
        RecyclerView rows = notifications.findViewById(R.id.rvList);
        // Measuring and laying out at 1000×4000 makes the RecyclerView create its row views, so
        // child 0 exists to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        rows.getChildAt(0).findViewById(R.id.cvItem).performClick();
        // Five idles let the click's asynchronous lookups complete before the started Intent is
        // read.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        return shadowOf(notifications).getNextStartedActivity();
    }

    private Map<?, ?> events() {
        return (Map<?, ?>) read(org().child("attendanceEvents").child("u1"));
    }

    private void settle() throws InterruptedException {
        // Each of the 20 rounds idles, re-sends the fix, idles again and sleeps 20 ms, giving at
        // least 400 ms of real time for work off the main thread. Delayed UI tasks run at the end.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(locations).simulateLocation(here);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private static RecyclerView rows(Activity list) {
        // The list screen is assumed to hold its RecyclerView as the first child of the content's
        // first child. The cast fails if that layout changes.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) ((android.view.ViewGroup) content(list)).getChildAt(0)).getChildAt(0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows;
    }

    /** Takes the selfie that the camera screen opened from host asks for. */
    private void takeSelfie(Activity host) throws Exception {
        // The camera screen is built from the Intent that host last started. Snap and OK then take
        // and accept the picture, and settle lets the upload and event write finish.
        Activity cameraScreen = Robolectric.buildActivity(TimeCameraActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        cameraScreen.findViewById(R.id.customCamerasnapButton).performClick();
        cameraScreen.findViewById(R.id.customCameraOkButton).performClick();
        settle();
    }

    /**
     * Shows the QR screen with intent while the phone's back camera sees a QR code of value (the
     * picture setting), and lets its preview run until the screen finishes; then it goes.
     */
    public static BarCodeActivity scan(Intent intent, String value) throws Exception {
        return scan(intent, value, false);
    }

    /** As above; covered, the screen pauses and resumes once (its surface stays) before its first frame. */
    public static BarCodeActivity scan(Intent intent, String value, boolean covered) throws Exception {
        // The QR code is drawn as a 240×240 greyscale PNG, black (0) where a module is set and
        // white (0xffffff) elsewhere. Its path goes into the camera.picture property, which is
        // cleared in finally so later tests do not see it.
        java.io.File picture = java.io.File.createTempFile("qr-code", ".png");
        picture.deleteOnExit();
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(value, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        javax.imageio.ImageIO.write(image, "png", picture);
        System.setProperty("camera.picture", picture.getPath());
        try {
            FakeCamera.apply();
            org.robolectric.android.controller.ActivityController<BarCodeActivity> screen =
                    Robolectric.buildActivity(BarCodeActivity.class, intent).setup();
            FakeCamera.showSurfaces(screen.get().getWindow().getDecorView());
            // When covered, one pause and resume happen before the preview delivers a frame.
            if (covered) screen.pause().resume();
            // Waits until the scanner finishes by itself, then destroys it. The caller can still
            // read the Intent the scanner started.
            HostAppRule.await(screen.get()::isFinishing);
            return screen.pause().stop().destroy().get();
        } finally {
            System.clearProperty("camera.picture");
        }
    }

    @Test
    public void startAndEndAShift() throws Exception {
        // Safe entry is on only here, so a QR scan follows the check-in.
        org().child("details").child("preferences").child("isSafeEntry").setValue(true);
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper();
        View start = detail.findViewById(R.id.bStartShift);
        assertEquals(View.VISIBLE, start.getVisibility());

        // The selfie is asked of the host, which opens the camera screen.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        start.performClick();
        settle();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(TimeCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera Intent marks this selfie as a check-in.
        assertTrue(camera.getBooleanExtra("is_check_in", false));
        Activity cameraScreen = Robolectric.buildActivity(TimeCameraActivity.class, camera).setup().get();
        cameraScreen.findViewById(R.id.customCamerasnapButton).performClick();
        cameraScreen.findViewById(R.id.customCameraOkButton).performClick();
        // Pressing OK finishes the camera screen at once. The event is written during the settle
        // that follows.
        assertTrue(cameraScreen.isFinishing());
        settle();

        Map<?, ?> events = events();
        assertNotNull(events);
        assertEquals(1, events.size());
        String checkInKey = (String) events.keySet().iterator().next();
        Map<?, ?> checkIn = (Map<?, ?>) events.get(checkInKey);
        assertEquals("checkIn", checkIn.get("event"));
        assertEquals("s1", checkIn.get("shiftId"));
        // The recorded latitude comes from the GPS fix, compared with a tolerance of 1e-9.
        assertEquals(12.97, (Double) ((Map<?, ?>) checkIn.get("location")).get("latitude"), 1e-9);
        // Safe entry: the QR code scan is asked for, tied to the new event.
        Intent scan = shadowOf(detail).getNextStartedActivity();
        assertEquals(BarCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(checkInKey, scan.getStringExtra("eventId"));
        // The scanner opens the code it reads as a URL.
        BarCodeActivity scanner = scan(scan, "www.example.com/x");
        Intent browser = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/x", browser.getDataString());
        assertTrue(scanner.isFinishing());

        // Back on the shift, it is now ended: confirm, and the check-out closes the check-in.
        Activity again = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper();
        View end = again.findViewById(R.id.bEndShift);
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        ShadowLooper.idleMainLooper();
        // Ending needs confirmation: the dialog's tvEndShift must be clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvEndShift).performClick();
        settle();

        events = events();
        assertEquals(2, events.size());
        Map<?, ?> checkOut = null;
        // Events are keyed by generated ids, so the check-out is the one whose key differs from
        // checkInKey. Its key field links back to the check-in.
        for (Object key : events.keySet()) if (!key.equals(checkInKey)) checkOut = (Map<?, ?>) events.get(key);
        assertEquals("checkOut", checkOut.get("event"));
        assertEquals(checkInKey, checkOut.get("key"));
        assertEquals("s1", checkOut.get("shiftId"));
    }

    @Test
    public void developerOptionsOnStopTheStartOfAShift() throws Exception {
        // With developer settings on and isDevOptCheckReq true, Start opens no camera. A dialog
        // shows developer_mode_on and no event is written.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, "1");
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        detail.findViewById(R.id.bStartShift).performClick();
        settle();
        assertNull(shadowOf(detail).getNextStartedActivity());
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(detail.getString(R.string.developer_mode_on)));
        assertNull(events());
    }

    @Test
    public void aDenialOnTheShiftDetailShowsThePermissionDialog() throws Exception {
        // Only the location permissions are denied; camera stays granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        detail.findViewById(R.id.bStartShift).performClick();
        settle();
        // the app explains, then asks; the system hands the user's denial to the screen that asked
        ShadowDialog.getLatestDialog().findViewById(R.id.bAllowAccess).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(detail.getString(R.string.perms_required)));
        assertNull(events());
    }

    /**
     * Holds the selfie files and model folders; JUnit deletes them after each test.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder files = new org.junit.rules.TemporaryFolder();

    /** Starts the shift with a selfie of one grey level (0 black to 255 white) from the camera. */
    private void startWithSelfie(int grey) throws Exception {
        // A 64×48 picture of a single grey level, saved as JPEG at quality 90. The camera.picture
        // property is left set, so callers clear it in finally.
        android.graphics.Bitmap selfie = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        selfie.eraseColor(android.graphics.Color.rgb(grey, grey, grey));
        java.io.File picture = files.newFile();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            selfie.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("camera.picture", picture.getPath());
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        detail.findViewById(R.id.bStartShift).performClick();
        settle();
        takeSelfie(detail);
    }

    /** The dialog on top tells that text, and the request's progress dialog is gone. */
    private static void told(int message, int progress) {
        // Every dialog still showing must lack the progress text. Only the latest dialog is
        // checked for the message.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!dialog.isShowing() || !texts(dialog.getWindow().getDecorView()).contains(RuntimeEnvironment.getApplication().getString(progress)));
        }
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(message)));
    }

    @Test
    public void aStartOrEndWhoseSelfieCannotBeStoredIsTold() throws Exception {
        // selfieConfig "both": here the end of the shift asks for a selfie too.
        org().child("details").child("preferences").child("selfieConfig").setValue("both");
        // the storage refuses the selfies while a file stands where their folder goes
        java.io.File folder = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/demo.appspot.com/attendance");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        try {
            // With the folder blocked the start fails: no event is written and the
            // couldnot_checkin dialog shows.
            startWithSelfie(40);
            assertNull(events());
            told(R.string.couldnot_checkin, R.string.checkin_msg);

            // Removing the file lets the second start store its selfie and record one event.
            assertTrue(folder.delete());
            startWithSelfie(40);
            assertEquals(1, events().size());
            // The earlier screens are closed and forgotten before reopening. The folder, which now
            // holds the stored selfie, is deleted and replaced by a file, so the end's selfie
            // cannot be stored.
            closeScreens();
            screens.clear();
            org.apache.commons.io.FileUtils.deleteDirectory(folder);
            assertTrue(folder.createNewFile());
            Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            detail.findViewById(R.id.bEndShift).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvEndShift).performClick();
            settle();
            takeSelfie(detail);
            settle();
        } finally {
            System.clearProperty("camera.picture");
        }
        // The failed end leaves only the check-in and shows couldnot_checkout.
        assertEquals(1, events().size());
        told(R.string.couldnot_checkout, R.string.checking_out_msg);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMaskCheckLetsADarkSelfieStartAndRefusesALightOne() throws Exception {
        // The user's mlconfig names the model folder "mask-model". manifest.json points at
        // model.tflite and dict.txt.
        org().child("users").child("u1").child("preferences").child("mlconfig").setValue("mask-model");
        java.io.File model = files.newFolder("models", "mask-model");
        java.nio.file.Files.write(new java.io.File(model, "manifest.json").toPath(),
                "{\"modelType\":\"IMAGE_LABELING\",\"modelFile\":\"model.tflite\",\"labelsFile\":\"dict.txt\"}".getBytes());
        try {
            // no model to download where the setting points
            System.setProperty("firebase.ml.models", files.getRoot().getPath());
            startWithSelfie(40);
            assertEquals("Failed to download config. Please check your internet connection",
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // The property now points at the models folder, and dict.txt is written with two
            // labels, mask and no_mask.
            System.setProperty("firebase.ml.models", model.getParent());
            java.nio.file.Files.write(new java.io.File(model, "dict.txt").toPath(), "mask\nno_mask\n".getBytes());
            // A light selfie (grey 220) is refused with the not_wearning_mask toast and no event.
            // A dark one (grey 40) then starts the shift.
            startWithSelfie(220);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_wearning_mask),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertNull(events());
            startWithSelfie(40);
        } finally {
            System.clearProperty("firebase.ml.models");
            System.clearProperty("camera.picture");
        }
        Map<?, ?> checkIn = (Map<?, ?>) events().values().iterator().next();
        assertEquals("checkIn", checkIn.get("event"));
        assertEquals("s1", checkIn.get("shiftId"));
    }

    @Test
    public void theShiftListShowsTheUsersShiftsByDayAndARowStartsOneAndOpensIt() throws Exception {
        // s1 belongs to u1 today, s2 to u2 today and s3 to u1 tomorrow (86_400_000 ms later). Only
        // u1's two shifts are listed, each with its location and an "MMM dd" date.
        long now = System.currentTimeMillis();
        SimpleDateFormat days = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = days.format(now);
        String tomorrow = days.format(now + 86_400_000L);
        org().child("shifts").child("days").child(today).child("s1").setValue(map("userId", "u1", "location", "Depot",
                "shiftDay", today, "startTime", now - 60_000L, "endTime", now + 3_600_000L, "durationMin", 60L));
        org().child("shifts").child("days").child(today).child("s2").setValue(map("userId", "u2", "location", "Dock",
                "shiftDay", today, "startTime", now, "endTime", now + 3_600_000L, "durationMin", 60L));
        org().child("shifts").child("days").child(tomorrow).child("s3").setValue(map("userId", "u1", "location", "Yard",
                "shiftDay", tomorrow, "startTime", now + 86_400_000L, "endTime", now + 90_000_000L, "durationMin", 60L));
        Activity list = shown(Robolectric.buildActivity(ShiftsListActivity.class, open("shiftsList")));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        RecyclerView rows = rows(list);
        assertEquals(2, rows.getChildCount());
        String first = texts(rows.getChildAt(0));
        String second = texts(rows.getChildAt(1));
        assertTrue(first, first.contains("Depot") && first.contains(new SimpleDateFormat("MMM dd", Locale.US).format(now)));
        assertTrue(second, second.contains("Yard") && second.contains(new SimpleDateFormat("MMM dd", Locale.US).format(now + 86_400_000L)));
        // only today's shift can be started
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.btn_start_shift).getVisibility());
        View start = rows.getChildAt(0).findViewById(R.id.btn_start_shift);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        settle();
        takeSelfie(list);
        Map<?, ?> checkIn = (Map<?, ?>) events().values().iterator().next();
        assertEquals("checkIn", checkIn.get("event"));
        assertEquals("s1", checkIn.get("shiftId"));

        // Tapping the row's details card starts ShiftDetailActivity. After the check-in it shows
        // End.
        rows(list).getChildAt(0).findViewById(R.id.cvShiftDetails).performClick();
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shadowOf(list).getNextStartedActivity()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bEndShift).getVisibility());

        // the list closed, its rows leave the event bus
        Object row = rows(list).getChildViewHolder(rows(list).getChildAt(0));
        assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(row));
        screens.get(screens.size() - 2).pause().stop().destroy();
        screens.remove(screens.size() - 2);
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(row));
    }

    @Test
    public void anOpenShiftIsAcceptedAndAnOwnShiftDropped() throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis());
        // With owner "open-shift" the shift is not u1's, so Start is hidden. Accept writes a
        // shiftRPC accept request, sets the shift's events/u1 to "inprogress" and finishes the
        // screen.
        Activity open = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent("open-shift")));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, open.findViewById(R.id.bStartShift).getVisibility());
        open.findViewById(R.id.bAccept).performClick();
        ShadowLooper.idleMainLooper();
        Map<?, ?> accepts = (Map<?, ?>) read(db().child("shiftRPC").child("accept").child("request"));
        Map<?, ?> accept = (Map<?, ?>) accepts.values().iterator().next();
        assertEquals("s1", accept.get("shiftId"));
        assertEquals("u1", accept.get("userId"));
        assertEquals("inprogress", read(org().child("shifts").child("days").child(day).child("s1").child("events").child("u1")));
        assertTrue(open.isFinishing());

        Activity mine = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent("u1")));
        ShadowLooper.idleMainLooper();
        View drop = mine.findViewById(R.id.bDecline);
        assertEquals(View.VISIBLE, drop.getVisibility());
        drop.performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvDrop).performClick();
        // Drop with an empty reason leaves the dialog open. Once a reason is typed, Drop writes
        // the request with that reason and removes shift s1.
        assertTrue(dialog.isShowing());
        ((android.widget.EditText) dialog.findViewById(R.id.etReason)).setText("Sick");
        dialog.findViewById(R.id.tvDrop).performClick();
        ShadowLooper.idleMainLooper();
        Map<?, ?> drops = (Map<?, ?>) read(db().child("shiftRPC").child("drop").child("request"));
        Map<?, ?> request = (Map<?, ?>) drops.values().iterator().next();
        assertEquals("Sick", request.get("reason"));
        assertEquals("s1", request.get("shiftId"));
        assertNull(read(org().child("shifts").child("days").child(day).child("s1")));
        assertTrue(mine.isFinishing());
    }

    @Test
    public void aShiftShowsAndStartsWhenTheOrganizationHasNoPreferences() throws Exception {
        // Without any organisation preferences, the screen still shows the location, the footer
        // and Start, and the start records a check-in.
        org().child("details").child("preferences").removeValue();
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper();
        assertEquals("Depot", ((android.widget.TextView) detail.findViewById(R.id.tv_shift_location)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.footer_constraintLayout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bStartShift).getVisibility());

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        detail.findViewById(R.id.bStartShift).performClick();
        settle();
        takeSelfie(detail);
        assertEquals("checkIn", ((Map<?, ?>) events().values().iterator().next()).get("event"));
    }
}
