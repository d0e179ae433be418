package com.dorbelia.know_nuggets_package;

import android.view.View;

import com.renrirel.knownuggetssdk.LayoutIds;

/**
 * Host of the SDK screen "training": shows RecyclerViewFeed for the training content sent to the
 * user (classificationType training, set in its layout); sharing an item opens ShareActivity.
 */
public class TrainingFeedActivity extends FeedActivity {

    @Override
    protected View feed() {
        return getLayoutInflater().inflate(LayoutIds.activity_training_feed, null);
    }
}
