/*
 * Drives the form page end to end under Robolectric. seedForms writes the page URL, two shared
 * forms and the questions of f1 into the test database, then signs in; newForm, or the list
 * screens, start FormViewActivity, and formPage builds it from the started intent. tap and type
 * act on the rendered page through HeadlessWebView, and pageLoaded splits the last
 * updateFormDefinitionBase64 call into decoded questions, decoded answers and raw flags. Each test
 * then checks the JavaScript sent back to the page and what lands in the database.
 * forgetFileProviderRoots runs after every test so FileProvider builds its roots again for the
 * next one.
 */
package com.renrirel.knownuggetssdk.views.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.hawkeye_app.HeadlessWebView;
import com.dorbelia.know_nuggets_package.DraftFormsActivity;
import com.dorbelia.know_nuggets_package.FormsListActivity;
import com.dorbelia.know_nuggets_package.NewFormsActivity;
import com.dorbelia.know_nuggets_package.SentFormsActivity;
import com.dorbelia.know_nuggets_package.ShiftAttendanceTest;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaUploadService.VideoUploadService;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The form page (FormView in FormViewActivity) from the new forms, the forms list and the drafts.
 * The page is the project's know_form.html, run by the WebView stand-in (HeadlessWebView): the tests
 * fill it as the user does, and the page calls the app's JavaScript interface KnowJSInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class FormPageTest extends SdkScreenTestBase {

    /**
     * Written to config/webview_form_url by seedForms, and expected back as the WebView's last
     * loaded URL.
     */
    private static final String PAGE = "file:///android_asset/know_form.html";

    /**
     * f2 has createdAt 3000 and f1 has 1000, so newest-first lists put Fuel log in row 0 and Site
     * audit in row 1, which the row indexes in the tests rely on. Only f1 gets questions, ordered
     * 1 to 4: a required text, a QR tag, photos limited to 2 and a video. signIn runs after every
     * write.
     */
    private void seedForms() {
        db().child("config").child("webview_form_url").setValue(PAGE);
        org().child("forms").child("user_forms").child("u1").setValue(map(
                "f1", map("name", "Site audit", "createdAt", 1000L, "isShared", true),
                "f2", map("name", "Fuel log", "createdAt", 3000L, "isShared", true)));
        org().child("forms").child("nuggets").child("f1").setValue(map("name", "Site audit", "canShare", true,
                "questions", map("q1", map("type", "text", "title", "All clear?", "required", true, "order", 1),
                        "q2", map("type", "qr", "title", "Tag", "order", 2),
                        "p", map("type", "image", "title", "Photos", "limit", 2, "restrictImagePicker", true, "order", 3),
                        "v", map("type", "video", "title", "Clip", "restrictImagePicker", true, "order", 4))));
        signIn();
    }

    @Test
    public void newFormIsFilledWithQrValueSubmittedAndShownAmongSentResponses() throws Exception {
        seedForms();
        // Row 1 is Site audit (f1), and opening it is expected to set isReceived on the user's
        // copy of the form.
        FormViewActivity page = newForm(1);
        assertEquals(true, read(org().child("forms/user_forms/u1/f1/isReceived")));
        WebView web = page.findViewById(ViewIds.wvForm);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals("Site audit", ((TextView) page.findViewById(ViewIds.tvFormName)).getText().toString());
        // handed[0] is the questions JSON and handed[1] the answers; a new form starts with no
        // answers, so the answers are {}.
        String[] handed = pageLoaded(web);
        assertTrue(handed[0].contains("\"All clear?\""));
        assertEquals("{}", handed[1]);

        // Previewing while the required q1 is still empty must leave the submit bar hidden.
        page.findViewById(ViewIds.tvPreview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("a required answer is missing", View.GONE, page.findViewById(ViewIds.editSubmitLayout).getVisibility());

        type(page, "Yes");
        // Camera and storage are granted before the tap; the test then expects BarCodeActivity as
        // the next activity started for a result.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(page, "Scan QR code");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(BarCodeActivity.class.getName(), scan.getComponent().getClassName());
        // the scan screen, covered for a moment before it reads the code, still reads it
        BarCodeActivity scanner = ShiftAttendanceTest.scan(scan, "TAG-'42", true);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed back to the page as its activity result.
        shadowOf(page).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The apostrophe in TAG-'42 arrives escaped with a backslash inside the single-quoted
        // JavaScript string. q2 declares no limit or restrictImagePicker, and they go out as 0 and
        // false.
        assertEquals("javascript:setResponse('{\"id\":\"q2\",\"response\":[\"TAG-\\'42\"],\"limit\":0,\"restrictImagePicker\":false}')",
                shadowOf(web).getLastEvaluatedJavascript());

        // With q1 and q2 both answered, preview now shows the submit bar and calls review(true) on
        // the page.
        page.findViewById(ViewIds.tvPreview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.editSubmitLayout).getVisibility());
        assertEquals("javascript:review(true)", shadowOf(web).getLastEvaluatedJavascript());
        page.findViewById(ViewIds.tvSubmit).performClick();
        ShadowLooper.idleMainLooper();
        // Submit writes one entry under responses/f1/u1 with a key the test cannot predict, so it
        // takes the only key; the QR answer is stored as a list.
        Map<?, ?> entries = (Map<?, ?>) read(org().child("forms/responses/f1/u1"));
        assertEquals(1, entries.size());
        String entry = (String) entries.keySet().iterator().next();
        Map<?, ?> saved = (Map<?, ?>) entries.get(entry);
        assertEquals(map("q1", "Yes", "q2", Arrays.asList("TAG-'42")), saved.get("responses"));
        assertEquals(true, saved.get("isSubmitted"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the dialog's positive button after submit finishes the form page.
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());

        // The submitted form is then listed among sent forms; its row opens the responses list,
        // whose row opens the response page.
        SentFormsActivity sent = open("sentForms", SentFormsActivity.class);
        RecyclerView sentList = sent.findViewById(ViewIds.rvList);
        assertEquals(Arrays.asList("Site audit"), column(sentList, 0));
        sentList.getChildAt(0).performClick();
        ResponsesFormsListActivity responses = Robolectric.buildActivity(ResponsesFormsListActivity.class,
                shadowOf(sent).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = responses.findViewById(ViewIds.rvList);
        // Called only to measure and lay out the rows so getChildAt(0) exists.
        column(rows, 0);
        rows.getChildAt(0).performClick();
        FormViewActivity response = formPage(shadowOf(responses).getNextStartedActivityForResult().intent);
        // A sent response opens with the preview button hidden.
        assertEquals(View.GONE, response.findViewById(ViewIds.tvPreview).getVisibility());
        String[] shown = pageLoaded(response.findViewById(ViewIds.wvForm));
        assertTrue(shown[1].contains("\"q1\":\"Yes\""));
        // The raw flags of a sent response start with true, where the new and draft pages below
        // get false.
        assertTrue(shown[2].startsWith("true,"));
    }

    @Test
    public void keptDraftIsListedAndOpensWithItsAnswers() {
        seedForms();
        FormsListActivity forms = open("forms", FormsListActivity.class);
        RecyclerView list = forms.findViewById(ViewIds.rvList);
        // Lays out the list; row 1 is Site audit, the older form.
        column(list, 0);
        list.getChildAt(1).performClick();
        FormViewActivity page = formPage(shadowOf(forms).getNextStartedActivity());
        WebView web = page.findViewById(ViewIds.wvForm);
        pageLoaded(web);
        type(page, "No");
        // Going back with an answer typed shows a dialog; tvYes keeps the answer and the page
        // finishes with RESULT_OK.
        page.onBackPressed();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.tvYes).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        DraftFormsActivity drafts = open("draftForms", DraftFormsActivity.class);
        RecyclerView draftList = drafts.findViewById(ViewIds.rvList);
        assertEquals(Arrays.asList("Site audit"), column(draftList, 0));
        draftList.getChildAt(0).performClick();
        // The drafts row starts the page with is_edit set, and the page gets the kept answer
        // {"q1":"No"}.
        Intent edit = shadowOf(drafts).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("is_edit", false));
        FormViewActivity draft = formPage(edit);
        String[] handed = pageLoaded(draft.findViewById(ViewIds.wvForm));
        assertEquals("{\"q1\":\"No\"}", handed[1]);
        // The flags keep the call's closing parenthesis because pageLoaded splits off only the two
        // Base64 arguments.
        assertEquals("false,false)", handed[2]);
    }

    @Test
    public void signedFormWithLocationKeepsSignatureAndPlaceOnSubmit() {
        seedForms();
        // f2 is replaced by a form that needs a signature and a location, with one signature
        // question, sig.
        org().child("forms/nuggets/f2").setValue(map("name", "Fuel log", "isSignatureRequired", true, "captureLocation", true,
                "questions", map("sig", map("type", "signature", "title", "Sign"))));
        // With fine location granted and GPS enabled, the second flag handed to the page comes out
        // true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Row 0 is Fuel log (f2).
        FormViewActivity page = newForm(0);
        WebView web = page.findViewById(ViewIds.wvForm);
        assertEquals("false,true)", pageLoaded(web)[2]);

        tap(page, "Sign");
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(ViewIds.tvSave).performClick();
        assertTrue("nothing drawn, nothing saved", pad.isShowing());
        SignatureView signature = pad.findViewById(ViewIds.signatureView);
        // A 400 by 300 frame keeps the stroke from (40,150) through (360,60) to (360,240) inside
        // the view.
        signature.layout(0, 0, 400, 300);
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 150, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 360, 60, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 360, 240, 0));
        pad.findViewById(ViewIds.tvSave).performClick();
        ShadowLooper.idleMainLooper();
        // The drawing reaches the page as a JPEG data URI in the sig answer.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:setResponse('{\"id\":\"sig\",\"response\":[\"data:image/jpeg;base64,"));

        // Submitting before any fix stores the entry without isSubmitted; simulateLocation at
        // 59.9, 10.7 then completes it.
        page.findViewById(ViewIds.tvSubmit).performClick();
        Map<?, ?> waiting = (Map<?, ?>) read(org().child("forms/responses/f2/u1"));
        assertEquals("not submitted before the place is known", null, ((Map<?, ?>) waiting.values().iterator().next()).get("isSubmitted"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9);
        here.setLongitude(10.7);
        locations.simulateLocation(here);
        ShadowLooper.idleMainLooper();
        Map<?, ?> entries = (Map<?, ?>) read(org().child("forms/responses/f2/u1"));
        Map<?, ?> saved = (Map<?, ?>) entries.values().iterator().next();
        assertEquals(map("latitude", 59.9, "longitude", 10.7), saved.get("location"));
        // In the stored answers the signature is kept under signatureData, not under sig, and is
        // longer than 100 characters.
        assertTrue(((String) ((Map<?, ?>) saved.get("responses")).get("signatureData")).length() > 100);
        assertEquals(true, saved.get("isSubmitted"));
        // Submission also writes the form name into the user's sentForms lookup.
        assertEquals("Fuel log", read(org().child("forms/lookups/u1/sentForms/f2/name")));
    }

    @Test
    public void cameraPhotoAndRecordedVideoGoBackToThePage() throws Exception {
        seedForms();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FormViewActivity page = newForm(1);
        WebView web = page.findViewById(ViewIds.wvForm);
        pageLoaded(web);

        // The photo question opens the camera; a RESULT_OK with no data then starts
        // ImageAnnotationActivity with the shot's image_path.
        tap(page, "Add photos");
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult annotate = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageAnnotationActivity.class.getName(), annotate.intent.getComponent().getClassName());
        // The camera result carries no file here, so an 8 by 8 JPEG is written at image_path for
        // the page to read.
        try (FileOutputStream photo = new FileOutputStream(annotate.intent.getStringExtra("image_path"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(page).receiveResult(annotate.intent, Activity.RESULT_OK, new Intent().putExtra("is_edited", false));
        String sent = null;
        // Polls up to 50 times, sleeping 20 ms and idling the looper each time (about one second
        // of sleep), until the last call mentions p, since the photo answer can arrive several
        // looper turns later.
        for (int i = 0; i < 50 && (sent == null || !sent.contains("\"p\"")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            sent = shadowOf(web).getLastEvaluatedJavascript();
        }
        assertTrue(sent, sent.startsWith("javascript:setResponse('{\"id\":\"p\",\"response\":[\"data:image/jpeg;base64,"));

        tap(page, "Add video");
        ShadowActivity.IntentForResult record = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        shadowOf(page).receiveResult(record.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"response\":[\"gs://demo.appspot.com/org1/forms/f1/u1/v/form_video_"));
        // Other services may have started too, so the loop skips ahead to the first
        // VideoUploadService start.
        Intent upload = shadowOf(page.getApplication()).getNextStartedService();
        while (upload != null && !VideoUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(page.getApplication()).getNextStartedService();
        }
        assertEquals(VideoUploadService.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("isVideoFromCamera", false));
        assertTrue(upload.getStringExtra("actualVideoPath").endsWith("_.mp4"));
        assertTrue(upload.getStringExtra("videoStorageRefPath").contains("org1/forms/f1/u1/v/form_video_"));
        // Sending a result through receiverTag with videoResponseId v and a URL makes the page
        // receive that URL as the v answer, with restrictImagePicker true from the question.
        Bundle uploaded = new Bundle();
        uploaded.putString("videoResponseId", "v");
        uploaded.putString("videoUrl", "https://files.example/v.mp4");
        ((ResultReceiver) upload.getParcelableExtra("receiverTag")).send(0, uploaded);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setResponse('{\"id\":\"v\",\"response\":[\"https://files.example/v.mp4\"],\"limit\":0,\"restrictImagePicker\":true}')",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    /** FileProvider keeps its roots for the process, and each test has storage folders of its own. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Reads FileProvider's private static sCache by reflection; clearing it makes the next
        // test build its roots from its own folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Opens the new forms ("Fuel log", "Site audit", newest first) and taps the form at row. */
    private FormViewActivity newForm(int row) {
        NewFormsActivity forms = open("newForms", NewFormsActivity.class);
        RecyclerView list = forms.findViewById(ViewIds.rvList);
        // This assertion also pins the row meaning: 0 is Fuel log, 1 is Site audit.
        assertEquals(Arrays.asList("Fuel log", "Site audit"), column(list, 0));
        list.getChildAt(row).performClick();
        return formPage(shadowOf(forms).getNextStartedActivity());
    }

    /**
     * Checks the intent targets FormViewActivity, builds it through setup and idles the looper, so
     * the page's first calls have run before the caller reads the WebView.
     */
    private static FormViewActivity formPage(Intent intent) {
        assertEquals(FormViewActivity.class.getName(), intent.getComponent().getClassName());
        FormViewActivity page = Robolectric.buildActivity(FormViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The user's finger on what the page shows with that text. */
    private static void tap(Activity screen, String text) {
        // HeadlessWebView throws IOException; it is rethrown unchecked so the tests need no throws
        // clause.
        try {
            HeadlessWebView.tap(HeadlessWebView.find(screen.getWindow().getDecorView(), text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Idles so whatever the page calls into the app has run before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The keyboard on the page's first empty field. */
    private static void type(Activity screen, String text) {
        try {
            HeadlessWebView.type(HeadlessWebView.field(screen.getWindow().getDecorView()), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The page loaded; gives the questions and answers handed to the page, and the flags. */
    private static String[] pageLoaded(WebView web) {
        // Idles first so the load has finished, then takes the last evaluated JavaScript, which
        // must be the form definition call.
        ShadowLooper.idleMainLooper();
        String call = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:updateFormDefinitionBase64('"));
        // Strips the prefix, then splits at most three ways on ',' or ', ' between quotes, or on
        // ',' after a quote. For 'A','B',false,false) this gives A, B and false,false).
        String[] parts = call.substring("javascript:updateFormDefinitionBase64('".length()).split("', ?'|',", 3);
        return new String[]{decode(parts[0]), decode(parts[1]), parts[2]};
    }

    private static String decode(String escapedBase64) {
        // Removes backslash-n pairs that appear in the JavaScript text (two characters, not
        // newlines), then decodes the Base64 as UTF-8.
        return new String(Base64.decode(escapedBase64.replace("\\n", ""), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Measures at 480 by 2000 exactly and lays out, so the RecyclerView creates its rows, then
     * takes the index-th text of each row; rows past 2000 px are not created and not read.
     */
    private static List<String> column(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(texts(list.getChildAt(i)).get(index));
        }
        return texts;
    }
}
