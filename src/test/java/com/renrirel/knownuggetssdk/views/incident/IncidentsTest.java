package com.renrirel.knownuggetssdk.views.incident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IncidentsTest extends SdkScreenTestBase {

    private String report(String title, String description) {
        return result(IssueReportHelper.createIncidentNugget(activity, title, description, "", false, "Hall",
                "Safety", null, "High", "#FF0000"));
    }

    @Test
    public void reportedIncidentIsListedUnderMineAndOpensItsDetail() {
        signIn();
        String key = report("Leak", "Water on the floor");
        Map<?, ?> stored = (Map<?, ?>) read(org().child("nuggets").child("tasklist").child(key));
        assertEquals("u1", stored.get("author"));
        assertEquals("open", stored.get("status"));
        assertEquals("High", stored.get("severity"));
        assertEquals("incident-text-only", stored.get("type"));
        // someone else's incident is not mine
        org().child("nuggets").child("tasklist").child("other").setValue(map("author", "u2", "name", "Other",
                "status", "open", "type", "incident-text-only"));

        MyIncidentsActivity mine = open("myIncidents", MyIncidentsActivity.class);
        RecyclerView list = mine.findViewById(ViewIds.rvFeed);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).toString(), texts(list).contains("Leak"));

        list.getChildAt(0).performClick();
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(IncidentDetailActivity.class.getName(), started.getComponent().getClassName());
        IncidentDetailActivity detail = Robolectric.buildActivity(IncidentDetailActivity.class, started).setup().get();
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Leak"));
        assertTrue(shown.toString(), shown.contains("Water on the floor"));
    }

    @Test
    public void reportedImagesAndAudioReachTheIncident() {
        signIn();
        String key = report("Broken rail", "");
        ArrayList<byte[]> images = new ArrayList<>();
        images.add(new byte[]{1, 2, 3});
        images.add(new byte[]{4, 5});
        IssueReportHelper.uploadImages(activity, key, images);
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper();

        Map<?, ?> nugget = (Map<?, ?>) read(org().child("nuggets").child("tasklist").child(key));
        assertEquals("incident-image-text", nugget.get("type"));
        List<?> stored = (List<?>) ((Map<?, ?>) nugget.get("payload")).get("images");
        assertEquals(2, stored.size());
        assertNotNull(((Map<?, ?>) stored.get(0)).get("url"));
        Map<?, ?> updates = (Map<?, ?>) read(org().child("issues").child("progress").child(key).child("updates"));
        assertEquals(1, updates.size());

        IssueReportHelper.uploadAudioOffline2(activity, key, new byte[]{7, 7, 7, 7}, 3000);
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper();
        nugget = (Map<?, ?>) read(org().child("nuggets").child("tasklist").child(key));
        assertEquals("incident-audio-only", nugget.get("type"));
        assertNotNull(((Map<?, ?>) nugget.get("payload")).get("audio"));
        assertEquals("tasklist", ((Map<?, ?>) read(db().child("transcribeRequest").child(key))).get("nuggetType"));
    }
}
