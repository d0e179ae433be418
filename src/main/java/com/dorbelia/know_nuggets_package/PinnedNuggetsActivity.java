package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;
import com.renrirel.knownuggetssdk.views.pinnedNuggets.PinnedNuggetsView;

/**
 * Host of the SDK screen "pinnedNuggets": shows PinnedNuggetsView (the nuggets pinned for the
 * user, newest pinned first); sharing an item opens ShareActivity for its nugget.
 */
public class PinnedNuggetsActivity extends AppCompatActivity implements RecyclerViewFeed.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new PinnedNuggetsView(this));
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {
        FeedActivity.share(this, feed, isIncident);
    }

    @Override
    public void nuggetLoaded() {
    }
}
