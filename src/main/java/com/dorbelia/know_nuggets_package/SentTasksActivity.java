package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.sentTask.SentTaskView;

/**
 * Host of the SDK screen "sent tasks": shows SentTaskView (the task lists that the user created);
 * sharing one opens ShareActivity for it, as the feed host does.
 */
public class SentTasksActivity extends AppCompatActivity implements SentTaskView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SentTaskView(this));
    }

    @Override
    public void nuggetLoaded() {
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {
        FeedActivity.share(this, feed, isIncident);
    }
}
