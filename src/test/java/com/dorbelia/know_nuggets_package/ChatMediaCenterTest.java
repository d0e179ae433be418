/*
 * Seeds the media centre of the chat pair u1||u2 with three images (one deleted), one video and
 * one document. It opens the chat with Bob, picks the chat's media menu item and opens the media
 * centre screen that starts. It then checks the three pager pages, the image list and the carousel
 * it opens, and the document and video lists.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.chat.ChatMediaCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The media centre of Ann's chat with Bob, opened from the chat's menu: images, videos and
 * documents, newest first, deleted ones left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaCenterTest extends ChatTestBase {

    @Test
    public void mediaCentreListsTheChatsImagesVideosAndDocuments() {
        seedUsers();
        String pair = "u1||u2";
        // The order comes from the timestamps, not the child keys. Images show newest first
        // without the deleted one: b at 2000, then a at 1000, while c at 3000 is left out as
        // deleted.
        org().child("chat").child("mediaCenter").child(pair).child("media").setValue(map(
                "-01", map("imageURL", "file:///a.png", "timestamp", 1000L),
                "-02", map("imageURL", "file:///b.png", "timestamp", 2000L),
                "-03", map("imageURL", "file:///c.png", "timestamp", 3000L, "deleted", true)));
        org().child("chat").child("mediaCenter").child(pair).child("video").setValue(map(
                "-04", map("videoURL", "file:///v.mp4", "imgURL", "file:///v.png", "timestamp", 4000L)));
        org().child("chat").child("mediaCenter").child(pair).child("docs").setValue(map(
                "-05", map("pdfURL", "file:///p.pdf", "pdfTitle", "Roster.pdf", "size", 2048L, "timestamp", 5000L)));
        ShadowLooper.idleMainLooper();

        Activity chat = openChatWithBob();
        // The options menu is built by hand on a fresh MenuBuilder, and the media item is found by
        // its title; if no title matches, media stays null for onOptionsItemSelected.
        MenuBuilder menu = new MenuBuilder(chat);
        chat.onCreateOptionsMenu(menu);
        MenuItem media = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(chat.getString(R.string.chat_media))) media = menu.getItem(i);
        }
        chat.onOptionsItemSelected(media);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatMediaCenterActivity.class.getName(), intent.getComponent().getClassName());

        Activity center = Robolectric.buildActivity(ChatMediaCenterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = center.findViewById(R.id.media_center_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Images", pager.getAdapter().getPageTitle(0));

        RecyclerView images = center.findViewById(R.id.media_image_recyclerView);
        layout(images);
        assertEquals(2, images.getAdapter().getItemCount());
        // The first row is the newest image left, so the carousel's urls list starts with b.png.
        images.getLayoutManager().findViewByPosition(0).performClick();
        Intent carousel = shadowOf(center).getNextStartedActivity();
        assertEquals(CarouselActivity.class.getName(), carousel.getComponent().getClassName());
        ArrayList<String> urls = carousel.getStringArrayListExtra("urls");
        assertEquals("file:///b.png", urls.get(0));

        // With its default offscreen limit of one, ViewPager builds only the pages next to the
        // current one. The documents page at index 2 therefore needs this move before its list can
        // be found, while the videos page at index 1 stays built.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView docs = center.findViewById(R.id.media_center_doc_rv);
        layout(docs);
        assertEquals(1, docs.getAdapter().getItemCount());
        assertTrue(texts(docs).contains("Roster.pdf"));

        RecyclerView videos = center.findViewById(R.id.media_video_recyclerView);
        layout(videos);
        assertEquals(1, videos.getAdapter().getItemCount());
    }
}
