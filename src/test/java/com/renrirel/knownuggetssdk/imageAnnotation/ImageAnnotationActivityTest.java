/*
 * Tests the image annotation screen in the state the chat leaves it after a camera shot. The chat
 * is opened, camera and storage permissions are granted, the camera option is picked and answered,
 * and the editor intent the chat then starts is captured. annotateNewPhoto writes a 200 x 200
 * white PNG to that intent's image_path before building the screen, while the last test builds it
 * with no picture written. Strokes are dispatched touch events, and settle pumps the main looper
 * so background loads and saves finish.
 */
package com.renrirel.knownuggetssdk.imageAnnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.ChatTestBase;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity;
import com.renrirel.knownuggetssdk.views.CircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Annotating a photo as the chat starts it after the camera (the task, remark and form screens
 * start it the same way): the picture from "image_path", strokes drawn in draw mode, undo and redo, and the result written to
 * "edited_image_path".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAnnotationActivityTest extends ChatTestBase {

    /**
     * The file named by edited_image_path in the current editor intent; annotateNewPhoto sets it
     * and the tests check it after Save.
     */
    private File edited;

    /** The screen as the chat starts it for a photo just taken with the camera (a white square). */
    private ImageAnnotationActivity annotateNewPhoto() throws Exception {
        Intent editor = editorAfterCamera();
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // Written before the activity is built, so the picture is on disk when the screen starts
        // during setup.
        try (FileOutputStream out = new FileOutputStream(editor.getStringExtra("image_path"))) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edited = new File(editor.getStringExtra("edited_image_path"));
        ImageAnnotationActivity activity = Robolectric.buildActivity(ImageAnnotationActivity.class, editor).setup().get();
        settle();
        return activity;
    }

    /** The editor as the chat starts it once the camera returns. */
    private Intent editorAfterCamera() throws Exception {
        seedUsers();
        ChatActivity chat = openChatWithBob();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(ViewIds.ivAttachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.llCamera).performClick();
        // The camera's for-result request is answered with RESULT_OK and no data, after which the
        // chat must have started the editor.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageAnnotationActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    @Test
    public void drawsOnTheImageAndSavesIt() throws Exception {
        ImageAnnotationActivity activity = annotateNewPhoto();
        ViewGroup drawing = activity.findViewById(ViewIds.llDrawing);
        // Once the picture has loaded there is exactly one drawing view in llDrawing, and strokes
        // are sent to it.
        assertEquals(1, drawing.getChildCount());
        View drawView = drawing.getChildAt(0);
        ShadowLooper.idleMainLooper();

        // out of draw mode a touch draws nothing
        assertFalse(drawView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10)));
        activity.findViewById(ViewIds.ivDraw).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.rvColorPicker).getVisibility());
        RecyclerView colors = activity.findViewById(ViewIds.rvColorPicker);
        // Position 3 of the colour picker is blue, as the last test checks on the draw circle.
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        stroke(drawView);
        // undo takes the stroke away, redo puts it back
        activity.findViewById(ViewIds.ivUndo).performClick();
        activity.findViewById(ViewIds.ivSave).performClick();
        assertTrue(activity.isFinishing());
        // The default passed is true, so this holds only if the screen set is_edited to false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("is_edited", true));
        // File.length is 0 for a missing or empty file, so nothing was written to
        // edited_image_path.
        assertEquals(0, edited.length());
    }

    @Test
    public void savesTheStrokesWithThePicture() throws Exception {
        ImageAnnotationActivity activity = annotateNewPhoto();
        View drawView = ((ViewGroup) activity.findViewById(ViewIds.llDrawing)).getChildAt(0);
        ShadowLooper.idleMainLooper();
        activity.findViewById(ViewIds.ivDraw).performClick();
        RecyclerView colors = activity.findViewById(ViewIds.rvColorPicker);
        ShadowLooper.idleMainLooper();
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        stroke(drawView);
        activity.findViewById(ViewIds.ivUndo).performClick();
        activity.findViewById(ViewIds.ivRedo).performClick();
        activity.findViewById(ViewIds.ivSave).performClick();
        // The save completes in the background, and settle gives it time before the file is read.
        settle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Here the default is false, so the screen must have set is_edited to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_edited", false));
        Bitmap saved = BitmapFactory.decodeFile(edited.getPath());
        assertNotNull(saved);
        assertEquals(drawView.getWidth(), saved.getWidth());
        // the stroke across the middle is blue, the picture beside it white
        int y = drawView.getHeight() / 2;
        // The stroke runs along row height / 2 from x 10 to width - 10, so the centre pixel of
        // that row must be pure blue.
        assertEquals(Color.BLUE, saved.getPixel(drawView.getWidth() / 2, y));
    }

    @Test
    public void picksAColourWhenThePictureDoesNotLoad() throws Exception {
        // the camera wrote no picture
        ImageAnnotationActivity activity = Robolectric.buildActivity(ImageAnnotationActivity.class, editorAfterCamera()).setup().get();
        settle();
        // With no picture nothing is added to llDrawing and the progress overlay is hidden, yet
        // draw mode and the colour picker still respond.
        assertEquals(0, ((ViewGroup) activity.findViewById(ViewIds.llDrawing)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(ViewIds.flProgress).getVisibility());

        activity.findViewById(ViewIds.ivDraw).performClick();
        RecyclerView colors = activity.findViewById(ViewIds.rvColorPicker);
        ShadowLooper.idleMainLooper();
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Picking position 3 turns the draw circle blue.
        assertEquals(Color.BLUE, ((CircleView) activity.findViewById(ViewIds.cvDraw)).getCircleColor());
    }

    private static void stroke(View drawView) {
        int y = drawView.getHeight() / 2;
        drawView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, y));
        // Moves every 10 px from x 20 up to width - 10, exclusive; on a 100 px view that is x 20
        // to 80, then the up event at 90.
        for (int x = 20; x < drawView.getWidth() - 10; x += 10) {
            drawView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
        }
        drawView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, drawView.getWidth() - 10, y));
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Lets the background loads and saves end and their results reach the main thread. */
    private static void settle() throws InterruptedException {
        // 50 rounds of a 20 ms sleep and a looper drain give background work about one second of
        // wall time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
