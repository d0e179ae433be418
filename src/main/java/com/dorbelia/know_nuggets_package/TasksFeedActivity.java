package com.dorbelia.know_nuggets_package;

import android.view.View;

import com.renrirel.knownuggetssdk.LayoutIds;

/**
 * Host of the SDK screen "tasks": shows RecyclerViewFeed for the user's task lists (classificationType
 * tasklist, set in its layout); a task list opens in NuggetActivity, sharing one opens ShareActivity.
 */
public class TasksFeedActivity extends FeedActivity {

    @Override
    protected View feed() {
        return getLayoutInflater().inflate(LayoutIds.activity_tasks_feed, null);
    }
}
