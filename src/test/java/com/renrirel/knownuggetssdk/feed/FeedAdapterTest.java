package com.renrirel.knownuggetssdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules of the feed rows: search by name, notes, tags and author; taps; to-do deadlines. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest {

    @Test
    public void filtersTapsAndMarksDeadlines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity);
        long hour = 60 * 60000L;
        Feed drill = feed("Fire drill", "text-only", null, 0, "Ann", "Lee");
        Feed lunch = feed("Menu", "text-only", Collections.singletonList("food"), 0, "Bo", "Kim");
        Feed late = feed("Close the dock", "tasklist", null, System.currentTimeMillis() - hour, "Ann", "Lee");
        Feed soon = feed("Count stock", "tasklist", null, System.currentTimeMillis() + 2 * hour, "Ann", "Lee");
        List<Feed> feeds = new ArrayList<>(Arrays.asList(drill, lunch, late, soon));

        FeedAdapter adapter = new FeedAdapter(activity);
        adapter.setFeeds(feeds);
        adapter.getFilter().filter("FOOD");
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(lunch), adapter.getFilteredFeedItems());
        adapter.getFilter().filter("lee");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(drill, late, soon), adapter.getFilteredFeedItems());
        adapter.getFilter().filter("");
        ShadowLooper.idleMainLooper();
        assertEquals(4, adapter.getItemCount());

        final Feed[] tapped = {null};
        adapter.setListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onFeedItemClicked(Feed feed, int position) {
                tapped[0] = feed;
            }

            @Override
            public void onLongClicked(Feed feed, int position) {
            }

            @Override
            public void onMoreButtonClicked(Feed feed, int position) {
            }
        });
        adapter.setTodoPage(true);
        adapter.setDeadLineBuffer(6);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 5000));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        ShadowLooper.idleMainLooper();

        assertEquals("Menu", ((TextView) list.getChildAt(1).findViewById(ViewIds.nuggetTitle)).getText().toString());
        list.getChildAt(1).findViewById(ViewIds.cvItem).performClick();
        assertSame(lunch, tapped[0]);
        assertEquals(DrawableResources.cardview_red, deadlineBackground(list, 2));
        assertEquals(DrawableResources.cardview_deadline_yellow, deadlineBackground(list, 3));
    }

    private static int deadlineBackground(RecyclerView list, int row) {
        return shadowOf(list.getChildAt(row).findViewById(ViewIds.llDeadline).getBackground()).getCreatedFromResId();
    }

    private static Feed feed(String name, String type, List<String> tags, long deadline, String first, String last) {
        Nugget nugget = new Nugget();
        nugget.setKey(name);
        nugget.setName(name);
        nugget.setType(type);
        nugget.setTags(tags);
        nugget.setDeadline(deadline);
        User author = new User();
        author.setFirstName(first);
        author.setLastName(last);
        Feed feed = new Feed();
        feed.setNugget(nugget);
        feed.setAuthor(author);
        return feed;
    }
}
