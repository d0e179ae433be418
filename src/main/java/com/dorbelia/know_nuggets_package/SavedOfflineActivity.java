package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.saved.SavedOfflineView;

/**
 * Host of the SDK screen "saved offline": shows SavedOfflineView, which tells its host of the
 * nugget picked. The nugget screens are not in the build (see the README), so a pick opens
 * nothing yet.
 */
public class SavedOfflineActivity extends AppCompatActivity implements SavedOfflineView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SavedOfflineView(this));
    }

    @Override
    public void nuggetSelected(Nugget nugget, User author, boolean isBookmarked, boolean isLiked) {
    }

    @Override
    public void nuggetLoaded() {
    }
}
