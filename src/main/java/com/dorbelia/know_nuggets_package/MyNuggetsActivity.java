package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.views.nugget.MyNuggetsView;

/**
 * Host of the SDK screen "myNuggets": shows MyNuggetsView (the nuggets the user made); a picked
 * nugget opens its detail screen through NuggetRouter, a shared one ShareActivity.
 */
public class MyNuggetsActivity extends AppCompatActivity implements MyNuggetsView.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new MyNuggetsView(this));
    }

    @Override
    public void nuggetSelected(Nugget nugget, User author, boolean isFav, boolean isLiked) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putBoolean("isFav", isFav);
        bundle.putBoolean("isLiked", isLiked);
        bundle.putString("classificationType", "general");
        NuggetRouter.startNuggetActivity(this, nugget.getType(), bundle);
    }

    @Override
    public void onShareClicked(FeedListItem feedItem, int position) {
        startActivity(new Intent(this, ShareActivity.class)
                .putExtra("nuggetId", feedItem.getNugget().getKey())
                .putExtra("authorId", Helper.getUser().getUid())
                .putExtra("classificationType", "general"));
    }

    @Override
    public void nuggetLoaded() {
    }
}
