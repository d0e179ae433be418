package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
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
import android.util.SparseArray;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.TimeCameraActivity;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Start and end of a shift from the shift detail screen: the attendance view checks location,
 * takes the selfie through TimeCameraActivity, and records the check-in and check-out events; the
 * safe-entry QR scan that follows a check-in opens the scanned URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftAttendanceTest extends AttendanceTestBase {

    private Location here;
    private LocationManager locations;

    @Before
    public void deviceAndData() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        org().child("details").child("preferences").setValue(map("selfieConfig", "default",
                "isBeaconEnabled", false, "isBeaconClockOutEnabled", false, "isBeaconOptional", false,
                "isHideTimeAddress", false, "isFetchDeviceTime", false, "isDevOptCheckReq", true,
                "isSafeEntry", false, "isDropShiftEnabled", true, "hideShiftAttendance", false));
        ShadowLooper.idleMainLooper();
    }

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    private Activity shown(org.robolectric.android.controller.ActivityController<? extends Activity> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /** Closing the shift screens detaches their attendance views from the (process-wide) event bus. */
    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private Intent shiftIntent() {
        return shiftIntent("u1");
    }

    private Intent shiftIntent(String owner) {
        long now = System.currentTimeMillis();
        ShiftListItem shift = new ShiftListItem();
        shift.setKey("s1");
        shift.setUserId(owner);
        shift.setStartTime(now - 60_000L);
        shift.setEndTime(now + 3_600_000L);
        shift.setShiftDay(new SimpleDateFormat("yyyyMMdd", Locale.US).format(now));
        shift.setLocation("Depot");
        shift.setLocationId("l1");
        shift.setDurationMin(60L);
        shift.setFirstClockin(true);
        shift.setEvents(new HashMap());
        shift.setClockin(0L);
        shift.setClockout(0L);
        shift.setShiftMap(new HashMap<String, Object>());
        org().child("shifts").child("days").child(shift.getShiftDay()).child("s1")
                .setValue(map("userId", owner, "location", "Depot"));
        return open("shiftDetail").putExtra("shiftItem", shift).putExtra("title", "Shift");
    }

    private Map<?, ?> events() {
        return (Map<?, ?>) read(org().child("attendanceEvents").child("u1"));
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(locations).simulateLocation(here);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /**
     * The attendance view's elapsed-time ticker reposts itself with no delay, which a paused
     * Robolectric looper never drains: the test takes its handler away once the view exists.
     */
    private static void stopTickers(Activity host) throws Exception {
        Object detailView = ((android.view.ViewGroup) content(host)).getChildAt(0);
        java.lang.reflect.Field views = detailView.getClass().getDeclaredField("attendanceViews");
        views.setAccessible(true);
        java.lang.reflect.Field handler = ShiftAttendanceView.class.getDeclaredField("timerHandler");
        handler.setAccessible(true);
        for (Object view : (java.util.List<?>) views.get(detailView)) handler.set(view, null);
    }

    /**
     * Starts the QR screen with intent and has the camera's detector hand over value: the detector
     * needs Google Play services, which a run here lacks, so the test plays it.
     */
    @SuppressWarnings("unchecked")
    public static BarCodeActivity scan(Intent intent, String value) {
        BarcodeDetector detector = mock(BarcodeDetector.class);
        ArgumentCaptor<Detector.Processor<Barcode>> processor = ArgumentCaptor.forClass(Detector.Processor.class);
        BarCodeActivity screen;
        try (MockedConstruction<BarcodeDetector.Builder> builders = mockConstruction(BarcodeDetector.Builder.class,
                (builder, context) -> when(builder.build()).thenReturn(detector))) {
            screen = Robolectric.buildActivity(BarCodeActivity.class, intent).setup().get();
            verify(builders.constructed().get(0)).setBarcodeFormats(Barcode.QR_CODE);
        }
        verify(detector).setProcessor(processor.capture());
        Barcode code = new Barcode();
        code.rawValue = value;
        SparseArray<Barcode> codes = new SparseArray<>();
        codes.put(0, code);
        processor.getValue().receiveDetections(new Detector.Detections<>(codes, null, true));
        return screen;
    }

    @Test
    public void startAndEndAShift() throws Exception {
        org().child("details").child("preferences").child("isSafeEntry").setValue(true);
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper();
        View start = detail.findViewById(R.id.bStartShift);
        assertEquals(View.VISIBLE, start.getVisibility());

        // The selfie is asked of the host, which opens the camera screen.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        start.performClick();
        stopTickers(detail);
        settle();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(TimeCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("is_check_in", false));
        Activity cameraScreen = Robolectric.buildActivity(TimeCameraActivity.class, camera).setup().get();
        cameraScreen.findViewById(R.id.customCamerasnapButton).performClick();
        cameraScreen.findViewById(R.id.customCameraOkButton).performClick();
        assertTrue(cameraScreen.isFinishing());
        settle();

        Map<?, ?> events = events();
        assertNotNull(events);
        assertEquals(1, events.size());
        String checkInKey = (String) events.keySet().iterator().next();
        Map<?, ?> checkIn = (Map<?, ?>) events.get(checkInKey);
        assertEquals("checkIn", checkIn.get("event"));
        assertEquals("s1", checkIn.get("shiftId"));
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
        stopTickers(again);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvEndShift).performClick();
        settle();

        events = events();
        assertEquals(2, events.size());
        Map<?, ?> checkOut = null;
        for (Object key : events.keySet()) if (!key.equals(checkInKey)) checkOut = (Map<?, ?>) events.get(key);
        assertEquals("checkOut", checkOut.get("event"));
        assertEquals(checkInKey, checkOut.get("key"));
        assertEquals("s1", checkOut.get("shiftId"));
    }

    @Test
    public void developerOptionsOnStopTheStartOfAShift() throws Exception {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, "1");
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        detail.findViewById(R.id.bStartShift).performClick();
        stopTickers(detail);
        settle();
        assertNull(shadowOf(detail).getNextStartedActivity());
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(detail.getString(R.string.developer_mode_on)));
        assertNull(events());
    }

    @Test
    public void theMaskCheckStopsAStartWhoseModelCannotBeHad() throws Exception {
        org().child("users").child("u1").child("preferences").child("mlconfig").setValue("mask-model");
        Activity detail = shown(Robolectric.buildActivity(ShiftDetailActivity.class, shiftIntent()));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        detail.findViewById(R.id.bStartShift).performClick();
        stopTickers(detail);
        settle();
        Activity cameraScreen = Robolectric.buildActivity(TimeCameraActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        cameraScreen.findViewById(R.id.customCamerasnapButton).performClick();
        cameraScreen.findViewById(R.id.customCameraOkButton).performClick();
        settle();
        assertEquals("Failed to download config. Please check your internet connection",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(events());
    }

    @Test
    public void anOpenShiftIsAcceptedAndAnOwnShiftDropped() throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis());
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
}
