/*
 * Drives the new-nugget screen end to end under Robolectric: a title and notes are typed, a
 * picture or video is picked through the chooser dialog, and the pick is answered with a file
 * written to the app's files directory. After sending, each test reads back the nugget stored
 * under nuggets/general and checks its name, type and payload. The first test then accepts the
 * share prompt, builds ShareActivity from the captured intent, and checks that the chosen user's
 * feed gets the entry. The second checks that cancelling a camera recording keeps the video
 * already picked from the gallery. Idling the main looper between steps lets posted work and
 * listeners run before the next tap or assertion.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.NewNuggetActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A new nugget with text and a picture, sent on through ShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewNuggetTest extends SdkScreenTestBase {

    /**
     * The image path runs from compose to storage, and then on through sharing to a second user's
     * feed.
     */
    @Test
    public void createsAnImageNuggetAndSendsItOn() throws Exception {
        signIn();
        // The guard initializes Fresco only once per process, because another test in the same run
        // may already have done it.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        // The permissions are granted on the shadow application, so the screen's permission checks
        // pass without any system prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        NewNuggetActivity screen = open("newNugget", NewNuggetActivity.class);
        ((EditText) screen.findViewById(ViewIds.etTitle)).setText("Wet floor");
        ((EditText) screen.findViewById(ViewIds.etDescription)).setText("Mind the hall");

        // Two seconds of main-looper time lets delayed setup work on the screen finish before the
        // image view is tapped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(ViewIds.ivImage).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.llPhotoFromGallery).performClick();
        ShadowLooper.idleMainLooper();
        // The gallery pick is started for a result, and its intent is kept so that receiveResult
        // can match the reply to the same request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // This drains the next plain start from the shadow's queue, so the later
        // getNextStartedActivity call returns the ShareActivity launch.
        shadowOf(screen).getNextStartedActivity();
        // A real 4x4 PNG gives the picked file actual image bytes; the quality of 100 does not
        // matter for PNG, which is lossless.
        File picture = new File(screen.getFilesDir(), "floor.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick is answered with RESULT_OK and the file URI as data, as a gallery app would
        // answer.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(ViewIds.tvSend).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Exactly one entry under nuggets/general shows that one send happened, and its generated
        // key is needed to follow the nugget into sharing.
        Map<?, ?> nuggets = (Map<?, ?>) read(org().child("nuggets").child("general"));
        assertEquals(1, nuggets.size());
        String key = (String) nuggets.keySet().iterator().next();
        Map<?, ?> nugget = (Map<?, ?>) nuggets.get(key);
        assertEquals("Wet floor", nugget.get("name"));
        assertEquals("Mind the hall", nugget.get("notes"));
        // A picture plus text is stored with the type image-text, and the title and notes are
        // stored as name and notes.
        assertEquals("image-text", nugget.get("type"));
        List<?> images = (List<?>) ((Map<?, ?>) nugget.get("payload")).get("images");
        assertEquals(1, images.size());
        // The stored url is parsed as a URI, and its path must name a file that exists.
        assertTrue("the picture is in storage", new File(Uri.parse((String) ((Map<?, ?>) images.get(0)).get("url")).getPath()).exists());

        // "share it now?" Yes: on to ShareActivity, which sends it to Bob
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the prompt must start ShareActivity with the new key as nuggetId and finish
        // this screen.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(key, share.getStringExtra("nuggetId"));
        assertTrue(screen.isFinishing());
        // Robolectric does not launch started activities by itself, so ShareActivity is built and
        // set up from the captured intent.
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView users = shareScreen.findViewById(ViewIds.rvUsersList);
        // A RecyclerView creates no row views until it is measured and laid out, and 1000x2000
        // leaves room for the first user row at child 0.
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        users.getChildAt(0).findViewById(ViewIds.llSelect).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shareScreen.findViewById(ViewIds.tvSend).performClick();
        ShadowLooper.idleMainLooper();
        // The recipient u2 gets a general feed entry under the same key, with the sender u1 as
        // author.
        assertEquals("u1", read(org().child("userFeed").child("u2").child("general").child(key).child("author")));
    }

    /**
     * A video picked from the gallery must survive a later camera attempt that ends without a
     * recording.
     */
    @Test
    public void aRecordingLeftOffKeepsTheVideoPickedBefore() throws Exception {
        signIn();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NewNuggetActivity screen = open("newNugget", NewNuggetActivity.class);
        ((EditText) screen.findViewById(ViewIds.etTitle)).setText("Drill");
        // The clip holds five bytes, so the size stored for the video must be 5.
        File clip = new File(screen.getFilesDir(), "drill.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(ViewIds.ivVideo).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.llVideoFromGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // the camera is opened, then left without a recording
        screen.findViewById(ViewIds.ivVideo).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.llTakeVideo).performClick();
        // The camera request is answered with RESULT_CANCELED and no data, as when the user backs
        // out of recording.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(ViewIds.tvSend).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The nugget is taken as the only value without knowing its generated key.
        Map<?, ?> nugget = (Map<?, ?>) ((Map<?, ?>) read(org().child("nuggets").child("general"))).values().iterator().next();
        assertEquals("video-only", nugget.get("type"));
        Map<?, ?> video = (Map<?, ?>) ((List<?>) ((Map<?, ?>) nugget.get("payload")).get("video")).get(0);
        // A size of 5L matches the gallery clip's byte count, which shows the cancelled recording
        // did not replace it.
        assertEquals(5L, video.get("size"));
    }
}
