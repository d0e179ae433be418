package com.renrirel.knownuggetssdk.activities.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The QR screen: the camera's detector (play-services-vision needs Google Play services, so the
 * test plays it) hands over a code, which the screen opens as a URL.
 */
@RunWith(RobolectricTestRunner.class)
public class BarCodeActivityTest extends SdkScreenTestBase {

    @Test
    public void aScannedUrlIsOpened() {
        signIn();
        // As the shift screen's safe-entry scan starts it (ShiftAttendanceTest asks for it); a value
        // handed back is followed from the form page in FormPageTest.
        BarCodeActivity open = scan(new Intent(activity, BarCodeActivity.class).putExtra("pageTitle", "Please scan the Safe Entry QR")
                .putExtra("launchURL", true).putExtra("eventId", "ev1"), "www.example.com/x");
        Intent browser = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/x", browser.getDataString());
        assertTrue(open.isFinishing());
    }

    /** Starts the screen with intent and has the camera's detector (played here) hand over value. */
    @SuppressWarnings("unchecked")
    public static BarCodeActivity scan(Intent intent, String value) {
        BarcodeDetector detector = mock(BarcodeDetector.class);
        ArgumentCaptor<Detector.Processor<Barcode>> processor = ArgumentCaptor.forClass(Detector.Processor.class);
        BarCodeActivity screen;
        try (MockedConstruction<BarcodeDetector.Builder> builders = mockConstruction(BarcodeDetector.Builder.class,
                (builder, context) -> when(builder.build()).thenReturn(detector))) {
            ActivityController<BarCodeActivity> controller = Robolectric.buildActivity(BarCodeActivity.class, intent).setup();
            screen = controller.get();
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
}
