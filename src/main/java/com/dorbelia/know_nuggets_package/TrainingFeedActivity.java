package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;

/**
 * Host of the SDK screen "training": shows RecyclerViewFeed for the training content sent to the
 * user (classificationType training, set in its layout); sharing an item opens ShareActivity.
 */
public class TrainingFeedActivity extends AppCompatActivity implements RecyclerViewFeed.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_training_feed);
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {
        FeedActivity.share(this, feed, isIncident);
    }

    @Override
    public void nuggetLoaded() {
    }
}
