package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarkView;
import com.renrirel.knownuggetssdk.views.nugget.MyNuggetsView;

/**
 * Host of the SDK screen "bookmarks": shows BookmarkView, which tells its host of the nugget
 * picked. The nugget screens are not in the build (see the README), so a pick opens nothing yet.
 */
public class BookmarksActivity extends AppCompatActivity implements MyNuggetsView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new BookmarkView(this));
    }

    @Override
    public void nuggetSelected(Nugget nugget, User author, boolean isFav, boolean isLiked) {
    }

    @Override
    public void onShareClicked(FeedListItem feedItem, int position) {
    }

    @Override
    public void nuggetLoaded() {
    }
}
