package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;

/**
 * Host of the SDK screen "feed": shows RecyclerViewFeed (the user's general feed, with its search,
 * like, bookmark and open); sharing an item opens ShareActivity for its nugget.
 */
public class FeedActivity extends AppCompatActivity implements RecyclerViewFeed.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(feed());
    }

    /** The feed shown: the general one, built in code (the feeds of a kind set it in a layout). */
    protected View feed() {
        return new RecyclerViewFeed(this);
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {
        share(this, feed, isIncident);
    }

    @Override
    public void nuggetLoaded() {
    }

    /**
     * Opens ShareActivity for the feed item's nugget, as an incident share when it is one.
     */
    static void share(AppCompatActivity activity, Feed feed, boolean isIncident) {
        String classificationType = feed.getNugget().getClassificationType();
        activity.startActivity(new Intent(activity, ShareActivity.class)
                .putExtra("nuggetId", feed.getNugget().getKey())
                .putExtra("authorId", Helper.getUser().getUid())
                .putExtra("isFromIncidentShare", isIncident)
                .putExtra("classificationType", isIncident ? "tasklist"
                        : classificationType == null || classificationType.isEmpty() ? "general" : classificationType));
    }
}
