/*
 * Robolectric tests drive the chat screen between the signed-in u1 and u2, checking both the rows
 * of the chat list and the nodes written under the pair key in the database. Each test seeds the
 * users first, writes any history straight into the database, then opens the screen through
 * openChatWithBob, which sets the chat and view fields used by the helpers. Background work such
 * as uploads and translation is waited on with waitFor, which alternately idles the main looper
 * and sleeps until a condition over the database or the dialogs holds. Files handed to the
 * screen's activity results are first written to external storage by file and write.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.views.chat.ChatViewNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import server.TranslateServer;

/**
 * A chat of the signed-in Ann (u1) with Bob (u2): history, text, media, delete, mute, translate.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

    /**
     * Key of this conversation under chat/messages and chat/mediaCenter; the tests expect u1 and
     * u2 joined by "||", with u1 first.
     */
    private static final String PAIR = "u1||u2";

    /**
     * Set by openChat, so list(), view and any lookup on the screen need openChat to have run
     * first.
     */
    private Activity chat;
    private ChatViewNew view;

    private void openChat() {
        chat = openChatWithBob();
        view = chat.findViewById(R.id.chatView);
    }

    /**
     * The list is looked up on each call and laid out at 1080x1920, so findViewByPosition finds
     * bound rows; without that layout the list has no children and findViewByPosition returns
     * null.
     */
    private RecyclerView list() {
        RecyclerView list = chat.findViewById(R.id.rvChatList);
        layout(list);
        return list;
    }

    /**
     * An absent node reads as null, for example before any message exists, so it is turned into an
     * empty map; callers can then iterate and call size() without a null check.
     */
    private static Map<?, ?> messages() {
        Map<?, ?> all = (Map<?, ?>) read(org().child("chat").child("messages").child(PAIR));
        return all == null ? Collections.emptyMap() : all;
    }

    /** Lets the main looper and the background tasks run until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of at least 10 ms each, so roughly three seconds. Idling runs the
        // callbacks posted to the main thread, and the sleep leaves time for background threads.
        // An exception thrown by the condition ends the wait at once.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Returns the first message, in the map's iteration order, that has a non-null value at field,
     * or null if none does; the media test uses this as its readiness check for each upload.
     */
    private static Map<?, ?> messageWith(String field) {
        for (Object m : messages().values()) {
            if (((Map<?, ?>) m).get(field) != null) return (Map<?, ?>) m;
        }
        return null;
    }

    private static File file(String name, byte[] bytes) throws IOException {
        return write(new File(Environment.getExternalStorageDirectory(), name), bytes);
    }

    /**
     * Creates the missing parent folders, overwrites any existing file and returns the same File
     * so calls can be chained.
     */
    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Words are read as source/target pairs, so an odd count throws at words[i + 1]; for example
     * "hola","hello","amigo","friend" gives {hola=hello, amigo=friend} under the given language.
     */
    private static Map<String, Map<String, String>> glossary(String language, String... words) {
        Map<String, String> terms = new java.util.HashMap<>();
        for (int i = 0; i < words.length; i += 2) terms.put(words[i], words[i + 1]);
        return Collections.singletonMap(language, terms);
    }

    @Test
    public void historyShowsAndATextMessageIsSentToBob() throws Exception {
        seedUsers();
        // History is written directly, with timestamps 1000 and 2000, and the main looper is idled
        // so both writes settle before the screen opens.
        org().child("chat").child("messages").child(PAIR).child("-0001").setValue(map("from", "u2", "to", "u1", "message", "Morning", "timestamp", 1000L));
        org().child("chat").child("messages").child(PAIR).child("-0002").setValue(map("from", "u1", "to", "u2", "message", "Hi Bob", "timestamp", 2000L));
        ShadowLooper.idleMainLooper();
        openChat();
        RecyclerView list = list();
        // Position 0 holds the newest message, "Hi Bob" at timestamp 2000, and position 1 the
        // older "Morning".
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first (drawn at the bottom).
        assertTrue(texts(list.getLayoutManager().findViewByPosition(0)).contains("Hi Bob"));
        assertTrue(texts(list.getLayoutManager().findViewByPosition(1)).contains("Morning"));

        EditText input = chat.findViewById(R.id.etMessage);
        input.setText("On my way");
        chat.findViewById(R.id.ivSend).performClick();
        ShadowLooper.idleMainLooper();
        Map<?, ?> sent = null;
        // The new message's push key is unknown, so every message is scanned by its text; if
        // several matched, the last one seen would be kept.
        for (Object m : messages().values()) if ("On my way".equals(((Map<?, ?>) m).get("message"))) sent = (Map<?, ?>) m;
        assertNotNull(sent);
        assertEquals("u1", sent.get("from"));
        assertEquals("u2", sent.get("to"));
        assertEquals("", input.getText().toString());
        // list() is called again so the list is laid out anew and the third row is bound at
        // position 0.
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(texts(list().getLayoutManager().findViewByPosition(0)).contains("On my way"));
        // Both sides' recent contacts, and a notification request for Bob.
        assertEquals("seen", ((Map<?, ?>) read(org().child("chat").child("recentContacts").child("u1").child("u2"))).get("status"));
        assertEquals("unseen", ((Map<?, ?>) read(org().child("chat").child("recentContacts").child("u2").child("u1"))).get("status"));
        // The request is taken as the first value under chatNotificationRequests, which here is
        // expected to be the one made by this send.
        Map<?, ?> requests = (Map<?, ?>) read(db().child("chatNotificationRequests"));
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        assertEquals("u2", request.get("to"));
        assertEquals("On my way", request.get("message"));
    }

    @Test
    public void aMessageIsDeletedTranslatedAndTheChatMuted() throws Exception {
        seedUsers();
        org().child("chat").child("messages").child(PAIR).child("-0001").setValue(map("from", "u2", "to", "u1", "message", "Hola amigo", "timestamp", 1000L));
        org().child("chat").child("messages").child(PAIR).child("-0002").setValue(map("from", "u1", "to", "u2", "message", "Typo", "timestamp", 2000L));
        ShadowLooper.idleMainLooper();
        // The API key is stored through the plugin call before the chat opens.
        call("setGoogleApiKey", map("apiKey", "key-1"));
        openChat();

        // Deleting my newest message.
        list().getLayoutManager().findViewByPosition(0).findViewById(R.id.llMessage).performLongClick();
        // A long click on the row opens the options dialog, which is read back as the latest
        // dialog shown.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tvDelete).performClick();
        ShadowLooper.idleMainLooper();
        // Deletion keeps the message under its key and marks it with deleted set to true.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) messages().get("-0002")).get("deleted"));
        // It was the newest, so the last-message preview is blanked on both sides.
        assertEquals("", read(org().child("chat").child("recentContacts").child("u2").child("u1").child("message")));
        assertTrue(texts(list().getLayoutManager().findViewByPosition(0)).contains("Deleted"));

        // Translating Bob's message on the replacement server.
        try (TranslateServer server = new TranslateServer(0, glossary("en", "hola", "hello", "amigo", "friend"))) {
            // The property points the screen's translate requests at the local server; it is
            // cleared in finally so that later tests do not see it.
            System.setProperty("knownuggets.translate.url", server.url());
            list().getLayoutManager().findViewByPosition(1).findViewById(R.id.llMessage).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvTranslate).performClick();
            // The translation runs off the main thread, so the test polls until the latest
            // dialog's message text is "Hello friend", the words of the glossary pairs hola and
            // amigo.
            waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView message = d == null ? null : d.findViewById(android.R.id.message);
                return message != null && "Hello friend".equals(message.getText().toString());
            });
        } finally {
            System.clearProperty("knownuggets.translate.url");
        }

        // Muting: the menu's mute item, then the menu offers unmute.
        Menu menu = new MenuBuilder(chat);
        chat.onCreateOptionsMenu(menu);
        MenuItem mute = menu.findItem(R.id.chat_mute);
        assertEquals("Mute", mute.getTitle().toString());
        chat.onOptionsItemSelected(mute);
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, read(org().child("mutePref").child("u1").child("chat").child("u2")));
        menu = new MenuBuilder(chat);
        chat.onCreateOptionsMenu(menu);
        assertEquals("Unmute", menu.findItem(R.id.chat_mute).getTitle().toString());
        // The chat's own menu, built before the mute arrived, follows it.
        Menu shown = ((androidx.appcompat.widget.Toolbar) chat.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Unmute", shown.findItem(R.id.chat_mute).getTitle().toString());
    }

    @Test
    public void imagesVideosAudioAndPdfsAreSent() throws Exception {
        seedUsers();
        openChat();

        // An image from the gallery picker.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        File image = file("pic.png", png.toByteArray());
        // The result is delivered straight to the view, without running any picker.
        view.onActivityResult(105, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> messageWith("imageURL") != null);
        String imageUrl = (String) messageWith("imageURL").get("imageURL");
        // The stored URL must be a file: URI that points at a non-empty file.
        assertTrue(imageUrl, imageUrl.startsWith("file:") && new File(Uri.parse(imageUrl).getPath()).length() > 0);

        // A photo taken with the camera and passed through the image editor unchanged.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.ivAttachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llCamera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.dorbelia.hawkeye_app.provider", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The camera result comes with no data; the view then starts the editor, whose image_path
        // the test fills with the PNG before returning is_edited as false.
        view.onActivityResult(100, Activity.RESULT_OK, null);
        Intent editor = shadowOf(chat).getNextStartedActivity();
        write(new File(editor.getStringExtra("image_path")), png.toByteArray());
        view.onActivityResult(115, Activity.RESULT_OK, new Intent().putExtra("is_edited", false));
        // Two messages now exist: the gallery image and the camera photo.
        waitFor(() -> messages().size() == 2);

        // A PDF document.
        File pdf = file("plan.pdf", "%PDF-1.4 plan".getBytes());
        view.onActivityResult(113, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitFor(() -> messageWith("pdfURL") != null);
        assertEquals("plan.pdf", messageWith("pdfURL").get("pdfTitle"));

        // A video taken with the camera.
        java.lang.reflect.Field tempVideo = ChatViewNew.class.getDeclaredField("TEMP_VIDEO_PATH");
        tempVideo.setAccessible(true);
        File video = write(new File((String) tempVideo.get(null)), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The rotation metadata and a frame are registered for the video's path, so the metadata
        // retriever shadow returns them.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 1, bitmap);
        view.onActivityResult(200, Activity.RESULT_OK, null);
        waitFor(() -> messageWith("videoURL") != null);
        // The stored size is 8 because the file was written with eight bytes.
        assertEquals(8L, ((Number) messageWith("videoURL").get("size")).longValue());

        // An audio clip from the recorder, reached through the attachment sheet.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.ivAttachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llAudioAttach).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        assertTrue(recorder instanceof AudioRecordDialog);
        // The recording file is written before stop is tapped, so the stop handling finds the clip
        // in place.
        write(new File(AudioRecordDialog.OUTPUT_PATH), new byte[]{1, 2, 3, 4});
        recorder.findViewById(R.id.ivStop).performClick();
        waitFor(() -> messageWith("audioURL") != null);
        assertEquals("audio", messageWith("audioURL").get("type"));

        // Each one is listed in the chat and mirrored in the media centre.
        waitFor(() -> list().getAdapter().getItemCount() == 5);
        Map<?, ?> media = (Map<?, ?>) read(org().child("chat").child("mediaCenter").child(PAIR));
        // The two images are counted under media, the PDF under docs and the video under video.
        assertEquals(2, ((Map<?, ?>) media.get("media")).size());
        assertEquals(1, ((Map<?, ?>) media.get("docs")).size());
        assertEquals(1, ((Map<?, ?>) media.get("video")).size());
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.media_being_uploaded)));
    }
}
