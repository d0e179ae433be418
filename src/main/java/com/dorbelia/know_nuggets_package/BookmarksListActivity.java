package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarksView;

/**
 * Host of the SDK screen "bookmarksList": shows BookmarksView (the bookmarks in a list). The view
 * opens most nuggets itself; the quiz and task lists it hands here open in NuggetActivity.
 */
public class BookmarksListActivity extends AppCompatActivity implements BookmarksView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new BookmarksView(this));
    }

    @Override
    public void nuggetSelected(Nugget nugget, User author) {
        startActivity(new Intent(this, NuggetActivity.class)
                .putExtra("nugget", nugget)
                .putExtra("author", author)
                .putExtra("isFav", true)
                .putExtra("classificationType", nugget.getClassificationType()));
    }

    @Override
    public void nuggetLoaded() {
    }
}
