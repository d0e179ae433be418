/*
 * Hosts the bookmark list and answers its callbacks. A picked nugget goes to
 * SavedOfflineActivity.openAsFeed with its author and its fav and like flags. A share starts
 * ShareActivity with the nugget key, the signed-in user's uid and the nugget's classification
 * type.
 */
package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarkView;
import com.renrirel.knownuggetssdk.views.nugget.MyNuggetsView;

/**
 * Host of the SDK screen "bookmarks": shows BookmarkView, which tells its host of the nugget
 * picked: it opens as the feed opens it (SavedOfflineActivity.openAsFeed); a share opens
 * ShareActivity.
 */
public class BookmarksActivity extends AppCompatActivity implements MyNuggetsView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new BookmarkView(this));
    }

    @Override
    public void nuggetSelected(Nugget nugget, User author, boolean isFav, boolean isLiked) {
        // Reuses the feed's open path, so a bookmark opens the same way a feed item does.
        SavedOfflineActivity.openAsFeed(this, nugget, author, isFav, isLiked);
    }

    @Override
    public void onShareClicked(FeedListItem feedItem, int position) {
        // The authorId extra is the current user's uid from Helper.getUser(), not the nugget's
        // author. The classification type is passed unchanged.
        startActivity(new Intent(this, ShareActivity.class)
                .putExtra("nuggetId", feedItem.getNugget().getKey())
                .putExtra("authorId", Helper.getUser().getUid())
                .putExtra("classificationType", feedItem.getNugget().getClassificationType()));
    }

    /**
     * No work is needed after the list loads.
     */
    @Override
    public void nuggetLoaded() {
    }
}
