package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;

/**
 * Host of the SDK screen "tasks": shows RecyclerViewFeed for the user's task lists (classificationType
 * tasklist, set in its layout); a task list opens in NuggetActivity, sharing one opens ShareActivity.
 */
public class TasksFeedActivity extends AppCompatActivity implements RecyclerViewFeed.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_tasks_feed);
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {
        FeedActivity.share(this, feed, isIncident);
    }

    @Override
    public void nuggetLoaded() {
    }
}
