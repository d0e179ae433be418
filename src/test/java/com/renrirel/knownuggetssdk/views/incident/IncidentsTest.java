/*
 * Tests the SDK's incident flows under Robolectric against the database the base class sets up. An
 * incident is reported in one of two ways: through IssueReportHelper, or on the report screen with
 * photos, an audio recording or a video. The tests then see the incident under the user's own
 * incidents and work its thread in IssueActivity: remarks, photos, severity, sharing, closing,
 * reopening and paging through older updates. Each test seeds records under org(), clicks views
 * found through ViewIds, and runs the main looper with idle(). It then asserts on both the stored
 * records and the text the views show. The helpers report, send, thread and incident turn these
 * steps into incident keys, sorted update types and Nugget objects.
 */
package com.renrirel.knownuggetssdk.views.incident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.activities.issue.IssueCloseActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.views.issue.model.IssueFbHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorbelia.know_nuggets_package.ReportIncidentActivity;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.IncidentDetailActivity;
import com.dorbelia.know_nuggets_package.MyIncidentsActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IncidentsTest extends SdkScreenTestBase {

    /**
     * Reports an incident through IssueReportHelper with fixed remaining arguments, including
     * severity "High" and its colour, and turns the returned value into the new incident's key
     * with the base class's result helper.
     */
    private String report(String title, String description) {
        return result(IssueReportHelper.createIncidentNugget(activity, title, description, "", false, "Hall",
                "Safety", null, "High", "#FF0000"));
    }

    @Test
    public void reportedIncidentIsListedUnderMineAndOpensItsDetail() {
        signIn();
        String key = report("Leak", "Water on the floor");
        // The stored record comes back as a plain map, so fields are checked by their database
        // names; "u1" is the user signIn() signs in as, which the leaderboard test's "you" row
        // also shows.
        Map<?, ?> stored = (Map<?, ?>) read(org().child("nuggets").child("tasklist").child(key));
        assertEquals("u1", stored.get("author"));
        assertEquals("open", stored.get("status"));
        assertEquals("High", stored.get("severity"));
        assertEquals("incident-text-only", stored.get("type"));
        // someone else's incident is not mine
        org().child("nuggets").child("tasklist").child("other").setValue(map("author", "u2", "name", "Other",
                "status", "open", "type", "incident-text-only"));

        // Two records now sit under tasklist, so the count of 1 below proves the list filters by
        // author.
        MyIncidentsActivity mine = open("myIncidents", MyIncidentsActivity.class);
        RecyclerView list = mine.findViewById(ViewIds.rvFeed);
        // A RecyclerView creates child views only when laid out, so without measure and layout
        // getChildAt(0) would be null and texts() would find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString(), texts(list).contains("Leak"));

        list.getChildAt(0).performClick();
        // Robolectric records started intents instead of launching them, so the detail screen is
        // built by hand from the intent the row click produced.
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(IncidentDetailActivity.class.getName(), started.getComponent().getClassName());
        IncidentDetailActivity detail = Robolectric.buildActivity(IncidentDetailActivity.class, started).setup().get();
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Leak"));
        assertTrue(shown.toString(), shown.contains("Water on the floor"));
    }

    /** Picks the given files in the media picker that the report screen started. */
    private static void pick(Activity screen, File... files) {
        // The picker intent is needed later so the result is delivered against the same request
        // the screen made.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // A start for result is also recorded among the plain started activities, so this drops
        // that entry; otherwise a later getNextStartedActivity check, such as the one for
        // ShareActivity, would get the picker intent.
        shadowOf(screen).getNextStartedActivity();
        Intent data = new Intent();
        // At least one file is required: files[0] is the clip's first item, and an empty call
        // fails here.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        // The remaining files become extra clip items, so pick(screen, p1, p2) hands the screen
        // one clip with two URIs.
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        data.setClipData(clip);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    /**
     * Counts photo() calls so each file gets its own name, p1.png, p2.png and so on; JUnit makes a
     * new test instance per test, so the count restarts each test.
     */
    private int photos;

    /** A small picture file, as the gallery hands it over. */
    private File photo() throws IOException {
        File f = new File(activity.getCacheDir(), "p" + (++photos) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8 by 8 bitmap compressed as PNG gives a real image file that decoding code can
            // read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static void idle() {
        // One idleMainLooper pass runs only what is queued; callbacks that post more work need
        // further passes, so this runs a fixed twenty of them rather than waiting until the queue
        // is empty.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();
    }

    /** Fills in and sends the report; returns the new incident's key. */
    private String send(ReportIncidentActivity screen, String title) {
        ((EditText) screen.findViewById(ViewIds.issueTitle)).setText(title);
        ((EditText) screen.findViewById(ViewIds.etDescription)).setText("Seen at noon");
        screen.findViewById(ViewIds.bSubmit).performClick();
        idle();
        // The screen creates the key itself, so the new incident is found by its name field; with
        // duplicate titles the first entry in the map's iteration order wins.
        Map<?, ?> incidents = (Map<?, ?>) read(org().child("nuggets").child("tasklist"));
        for (Map.Entry<?, ?> e : incidents.entrySet()) {
            if (title.equals(((Map<?, ?>) e.getValue()).get("name"))) return (String) e.getKey();
        }
        throw new AssertionError("no incident " + title);
    }

    /** The types of the entries of an incident's thread. */
    private List<Object> thread(String key) {
        List<Object> types = new ArrayList<>();
        // Reads every update under issues/progress/<key>/updates and keeps only its type.
        for (Object update : ((Map<?, ?>) read(org().child("issues").child("progress").child(key).child("updates"))).values()) {
            types.add(((Map<?, ?>) update).get("type"));
        }
        // Sorting by string form makes the list independent of map order and timestamps, so image
        // then details becomes [details, image]; duplicates are kept, so one "image" entry for two
        // photos means both went into a single update.
        Collections.sort(types, (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
        return types;
    }

    @Test
    public void reportsWithImagesAudioAndVideoUploadThemAndOfferTheShare() throws Exception {
        signIn();
        // The default key s2 names "High", which is why the report screen starts with High
        // selected.
        org().child("config").child("issues").child("severity").setValue(map("default", "s2", "list",
                map("s1", map("name", "Low", "order", 1, "color", "#00FF00"), "s2", map("name", "High", "order", 2, "color", "#FF0000"))));
        File dir = activity.getCacheDir();
        File photo1 = photo();
        File photo2 = photo();

        // photos: the incident, its details and both photos in its thread, then the share question
        ReportIncidentActivity screen = open("reportIncident", ReportIncidentActivity.class);
        assertEquals("High", ((TextView) screen.findViewById(ViewIds.tvIssueSeverity)).getText().toString());
        screen.findViewById(ViewIds.llPhotoFromGallery).performClick();
        pick(screen, photo1, photo2);
        String key = send(screen, "Leak");
        Map<?, ?> stored = (Map<?, ?>) read(org().child("nuggets").child("tasklist").child(key));
        assertEquals("High", stored.get("severity"));
        assertEquals("Seen at noon", stored.get("notes"));
        assertEquals(Arrays.asList("details", "image"), thread(key));
        // Both picked photos end up in the nugget's payload images list.
        assertEquals(2, ((List<?>) read(db().child("nuggets").child(key).child("payload").child("images"))).size());
        // After sending, the newest dialog is the share question; its positive button starts
        // ShareActivity for the new key and finishes the report screen.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals(key, shared.getStringExtra("nuggetId"));
        assertTrue(screen.isFinishing());

        // audio: the recording is uploaded, entered in the thread and deleted
        screen = open("reportIncident", ReportIncidentActivity.class);
        screen.findViewById(ViewIds.llRecordAudio).performClick();
        File recording = new File(AudioRecordDialog.OUTPUT_PATH);
        // The recording dialog writes to a fixed path, checked here to lie directly in the app's
        // files folder.
        assertEquals("in the app's own folder", screen.getFilesDir(), recording.getParentFile());
        // Four bytes are written to that path so a file exists when stop is pressed and the upload
        // has something to send.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{7, 7, 7, 7});
        }
        ShadowDialog.getLatestDialog().findViewById(ViewIds.ivStop).performClick();
        key = send(screen, "Noise");
        assertEquals(Arrays.asList("audio", "details"), thread(key));
        assertNotNull(read(db().child("nuggets").child(key).child("payload").child("audio")));
        // The local recording is removed once the report is sent.
        assertFalse(recording.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());

        // video: the picked video is copied, uploaded, entered in the thread and its copy deleted
        screen = open("reportIncident", ReportIncidentActivity.class);
        File video = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        screen.findViewById(ViewIds.llVideoFromGallery).performClick();
        pick(screen, video);
        key = send(screen, "Spill");
        assertEquals(Arrays.asList("details", "video"), thread(key));
        // The uploaded video's recorded size of 5 matches the five bytes written to clip.mp4.
        assertEquals(5L, ((Map<?, ?>) ((List<?>) read(db().child("nuggets").child(key).child("payload").child("video"))).get(0)).get("size"));
        // The screen copies the picked video to incident_video.mp4 before uploading and removes
        // that copy afterwards.
        assertFalse(new File(dir, "incident_video.mp4").exists());
    }

    /** The incident as the feed hands it to NuggetRouter. */
    private Nugget incident(String key) {
        // A one-element array lets the anonymous listener hand its value out, since it can only
        // capture effectively final locals.
        final Nugget[] nugget = {null};
        org().child("nuggets").child("tasklist").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                nugget[0] = snapshot.getValue(Nugget.class);
                // The snapshot key is not part of the stored value, so it is set on the Nugget
                // separately; the thread screen needs it to find the incident's updates.
                nugget[0].setKey(snapshot.getKey());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback runs on the main looper, so nugget[0] is filled only after
        // idle().
        idle();
        return nugget[0];
    }

    @Test
    public void theThreadTakesARemarkPhotosASeverityAShareAClosingAndAReopening() throws Exception {
        // the closing stamps the closer's department and designation, which every user has
        db().child("users").child("u1").child("department").setValue("Facilities");
        db().child("users").child("u1").child("designation").setValue("Caretaker");
        signIn();
        String key = report("Leak", "Water on the floor");
        HashMap<String, Object> details = new HashMap<>();
        details.put("title", "Leak");
        details.put("description", "Water on the floor");
        // Writes the title and description that the thread then shows as one "Leak\nWater on the
        // floor" text.
        new IssueFbHelper().updateIssueDetail(activity, key, details);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", incident(key));
        // NuggetRouter chooses the activity from the type "incident-text-only" and starts it with
        // the bundle carrying the serialized nugget.
        NuggetRouter.startNuggetActivity(activity, "incident-text-only", bundle);
        IssueActivity thread = Robolectric.buildActivity(IssueActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView updates = thread.findViewById(ViewIds.rvIssueProgress);
        updates.measure(0, 0);
        updates.layout(0, 0, 1000, 2000);
        assertTrue(texts(thread.getWindow().getDecorView()).contains("Leak\nWater on the floor"));

        // a remark joins the thread live
        ((EditText) thread.findViewById(ViewIds.etRemark)).setText("Mopped up");
        thread.findViewById(ViewIds.ivSend).performClick();
        idle();
        assertEquals(Arrays.asList("details", "remark"), thread(key));
        // The remark appears in the adapter without reopening the screen, because the thread
        // listens to the updates.
        assertEquals(2, updates.getAdapter().getItemCount());
        updates.layout(0, 0, 1000, 2000);
        assertTrue(texts(updates).contains("Mopped up"));

        // photos from the gallery join the thread, with a row that shows them
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        thread.findViewById(ViewIds.ivAttachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.llPhotoFromGallery).performClick();
        pick(thread, photo(), photo());
        // Polls up to 100 rounds of idle plus a 20 ms sleep, about two seconds, giving work that
        // runs outside the main looper time to write the image entry.
        for (int i = 0; i < 100 && !thread(key).contains("image"); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("details", "image", "remark"), thread(key));
        // Updates are shown newest first, so the first child is the image row just added.
        lay(updates);
        RecyclerView photos = updates.getChildAt(0).findViewById(ViewIds.rvImages);
        assertEquals(2, photos.getAdapter().getItemCount());

        // the severity changes from High to the lowest of the defaults
        thread.findViewById(ViewIds.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.llUpdateSeverity).performClick();
        idle();
        ListView severities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getView builds the row for position 0 so the click passes a real view, as a tap would.
        severities.performItemClick(severities.getAdapter().getView(0, null, severities), 0, 0);
        idle();
        // Picking the first entry of the default list stores "Low" and adds a "severity" update to
        // the thread.
        assertEquals("Low", read(org().child("nuggets").child("tasklist").child(key).child("severity")));
        assertEquals(Arrays.asList("details", "image", "remark", "severity"), thread(key));

        // shared on to Bob, who becomes one of its members
        thread.findViewById(ViewIds.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.llShare).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView users = share.findViewById(ViewIds.rvUsersList);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        // The first user row is selected; the shareLogs assertion below shows it is the user
        // stored as u2, Bob.
        users.getChildAt(0).findViewById(ViewIds.llSelect).performClick();
        // Advances the main looper's clock by two seconds so delayed work queued by the selection
        // runs before sending.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        share.findViewById(ViewIds.tvSend).performClick();
        idle();
        assertEquals("Bob", ((Map<?, ?>) read(org().child("issues").child("shareLogs").child(key).child("u2"))).get("firstName"));
        // Sharing writes a share log for u2 and puts the incident, with its author u1, into u2's
        // own feed.
        assertEquals("u1", read(org().child("userFeed").child("u2").child("tasklist").child(key).child("author")));

        // closing takes a remark; the thread then offers to reopen
        thread.findViewById(ViewIds.bClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        IssueCloseActivity closing = Robolectric.buildActivity(IssueCloseActivity.class,
                shadowOf(thread).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) closing.findViewById(ViewIds.etRemark)).setText("Pipe fixed");
        closing.findViewById(ViewIds.tvCloseIssue).performClick();
        idle();
        assertTrue(closing.isFinishing());
        assertEquals("completed", read(org().child("issues").child("progress").child(key).child("issue_status")));
        assertEquals("Pipe fixed", read(org().child("issues").child("progress").child(key).child("issue_remark")));
        assertEquals(Arrays.asList("details", "image", "remark", "severity", "status"), thread(key));
        // The thread reacts to the status change and shows the reopen button.
        assertEquals(View.VISIBLE, thread.findViewById(ViewIds.bReopen).getVisibility());
        // the closing screen's result (410) closes the thread, back to the list it came from
        shadowOf(thread).receiveResult(closing.getIntent(), shadowOf(closing).getResultCode(), null);
        assertTrue(thread.isFinishing());

        // finish() only marks the activity as finishing, so the thread's views still take clicks;
        // reopening starts IssueCloseActivity with a plain start.
        thread.findViewById(ViewIds.bReopen).performClick();
        IssueCloseActivity reopening = Robolectric.buildActivity(IssueCloseActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        ((EditText) reopening.findViewById(ViewIds.etRemark)).setText("Dripping again");
        reopening.findViewById(ViewIds.tvCloseIssue).performClick();
        idle();
        assertEquals("reopened", read(org().child("issues").child("progress").child(key).child("issue_status")));
    }

    @Test
    public void anIncidentReportedWithoutASeverityIsGivenOneInItsThread() {
        signIn();
        // the report screen leaves the severity out when the organisation configures none
        String key = result(IssueReportHelper.createIncidentNugget(activity, "Leak", "Water on the floor", "", false,
                "Hall", "Safety", null, null, null));
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", incident(key));
        NuggetRouter.startNuggetActivity(activity, "incident-text-only", bundle);
        IssueActivity thread = Robolectric.buildActivity(IssueActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        // With no severity on the incident, the thread hides the severity row.
        assertEquals(View.GONE, thread.findViewById(ViewIds.llSeverity).getVisibility());

        // the sheet offers the four defaults each time it opens; Low is picked
        for (int i = 0; i < 2; i++) {
            thread.findViewById(ViewIds.ivMore).performClick();
            ShadowDialog.getLatestDialog().findViewById(ViewIds.llUpdateSeverity).performClick();
            idle();
            ListView severities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(4, severities.getAdapter().getCount());
            severities.performItemClick(severities.getAdapter().getView(0, null, severities), 0, 0);
            idle();
        }
        assertEquals("Low", read(org().child("nuggets").child("tasklist").child(key).child("severity")));
        assertEquals(View.VISIBLE, thread.findViewById(ViewIds.llSeverity).getVisibility());
    }

    private static void lay(View v) {
        // Exact specs of 1000 by 20000 give the RecyclerView room to lay out every row; measure(0,
        // 0) is UNSPECIFIED with size 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 20000);
    }

    @Test
    public void olderUpdatesComeTenAtATimeUntilNoneAreLeft() {
        signIn();
        String key = report("Crack", "In the wall");
        for (int i = 1; i <= 12; i++) {
            // Twelve remarks k01 to k12 with timestamps 1001 to 1012; the two-digit format keeps
            // the keys sorting in numeric order.
            org().child("issues").child("progress").child(key).child("updates").child(String.format("k%02d", i))
                    .setValue(map("type", "remark", "name", "Ann Lee", "timestamp", 1000L + i,
                            "payload", Collections.singletonList(map("type", "text", "value", "note " + i))));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", incident(key));
        NuggetRouter.startNuggetActivity(activity, "incident-text-only", bundle);
        IssueActivity thread = Robolectric.buildActivity(IssueActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView updates = thread.findViewById(ViewIds.rvIssueProgress);
        // the newest ten, newest first, and the load-more row
        assertEquals(11, updates.getAdapter().getItemCount());
        lay(updates);
        // note 12 carries the largest timestamp, 1012, so it is the first row.
        assertEquals("note 12", texts(updates.getChildAt(0)).get(2));

        // Tapping the load-more row fetches the next page: 10 + 2 remaining updates + the row
        // itself = 13.
        thread.findViewById(ViewIds.tvText).performClick();
        idle();
        assertEquals(13, updates.getAdapter().getItemCount());
        lay(updates);
        // A second load finds nothing older, so the load-more row goes away and 12 updates remain.
        thread.findViewById(ViewIds.tvText).performClick();
        idle();
        assertEquals(12, updates.getAdapter().getItemCount());
        lay(updates);
        // note 1 is the oldest remark and shows only after both loads.
        assertTrue(texts(updates).toString(), texts(updates).contains("note 1"));
    }
}
