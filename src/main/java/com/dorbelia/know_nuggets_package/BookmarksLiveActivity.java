/*
 * Hosts the live, paged bookmark list. A picked nugget opens in NuggetActivity with its fav and
 * like state and isFromFeed set. A share starts ShareActivity. For an incident, the share is
 * flagged as one and the classification is forced to tasklist instead of the nugget's own. The fab
 * callbacks do nothing in this host.
 */
package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarksViewNew;

/**
 * Host of the SDK screen "bookmarksLive": shows BookmarksViewNew (the bookmarks, live, ten a
 * page). The view opens most nuggets itself; the quiz and task lists it hands here open in
 * NuggetActivity, and a share opens ShareActivity (an incident as IssueActivity shares one).
 */
public class BookmarksLiveActivity extends AppCompatActivity implements BookmarksViewNew.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new BookmarksViewNew(this));
    }

    /**
     * Ignored by this host, as is hideFab below.
     */
    @Override
    public void showFab() {
    }

    @Override
    public void hideFab() {
    }

    @Override
    public void nuggetSelected(String type, Nugget nugget, User author, boolean isFav, boolean isLiked) {
        // The fav and like flags come from the view, where BookmarksListActivity always sends
        // isFav true. isFromFeed is always true here.
        startActivity(new Intent(this, NuggetActivity.class)
                .putExtra("nugget", nugget)
                .putExtra("author", author)
                .putExtra("isFav", isFav)
                .putExtra("isLiked", isLiked)
                .putExtra("isFromFeed", true)
                .putExtra("classificationType", nugget.getClassificationType()));
    }

    @Override
    public void nuggetLoaded() {
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {
        // Every share carries the nugget key and the current user's uid. The classification extras
        // are chosen below.
        Intent intent = new Intent(this, ShareActivity.class)
                .putExtra("nuggetId", feed.getNugget().getKey())
                .putExtra("authorId", Helper.getUser().getUid());
        // An incident sends isFromIncidentShare true and classificationType tasklist, whatever the
        // nugget's own type. Any other share leaves isFromIncidentShare unset and sends the
        // nugget's type.
        if (isIncident) {
            intent.putExtra("isFromIncidentShare", true).putExtra("classificationType", "tasklist");
        } else {
            intent.putExtra("classificationType", feed.getNugget().getClassificationType());
        }
        startActivity(intent);
    }
}
