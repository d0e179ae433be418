package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.search.SearchView;

/**
 * Host of the SDK screen "search": shows SearchView, which asks the search function through the
 * database. The view opens most nuggets found itself; the quiz and task lists it hands here open
 * in NuggetActivity.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.SearchViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SearchView(this));
    }

    @Override
    public void onSearchNuggetSelected(Nugget nugget, User author, boolean launchListView) {
        startActivity(new Intent(this, NuggetActivity.class)
                .putExtra("nugget", nugget)
                .putExtra("author", author)
                .putExtra("classificationType", nugget.getClassificationType()));
    }
}
