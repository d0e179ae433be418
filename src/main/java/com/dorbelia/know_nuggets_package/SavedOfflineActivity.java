package com.dorbelia.know_nuggets_package;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.views.saved.SavedOfflineView;

/**
 * Host of the SDK screen "saved offline": shows SavedOfflineView, which tells its host of the
 * nugget picked: it opens as the feed opens it (quiz and task lists in NuggetActivity, the rest
 * through NuggetRouter).
 */
public class SavedOfflineActivity extends AppCompatActivity implements SavedOfflineView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SavedOfflineView(this));
    }

    @Override
    public void nuggetSelected(Nugget nugget, User author, boolean isBookmarked, boolean isLiked) {
        openAsFeed(this, nugget, author, isBookmarked, isLiked);
    }

    /**
     * Opens a picked nugget as the feed opens it: quiz and task lists in NuggetActivity, the rest
     * through NuggetRouter.
     */
    static void openAsFeed(Activity activity, Nugget nugget, User author, boolean isFav, boolean isLiked) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putBoolean("isFav", isFav);
        bundle.putBoolean("isLiked", isLiked);
        bundle.putString("classificationType", nugget.getClassificationType());
        if (nugget.getType().equals("quiz") || nugget.getType().startsWith("tasklist")) {
            activity.startActivity(new Intent(activity, NuggetActivity.class).putExtras(bundle));
        } else {
            NuggetRouter.startNuggetActivity(activity, nugget.getType(), bundle);
        }
    }

    @Override
    public void nuggetLoaded() {
    }
}
