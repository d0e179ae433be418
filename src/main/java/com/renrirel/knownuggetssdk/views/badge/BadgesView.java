/*
 * Shows the user's badges in a grid and reports badge taps and an empty badge result to the
 * hosting context. Inflating from XML checks that the context implements
 * OnBadgeViewInteractionListener and binds a BadgeAdapter to the badges list. It then starts an
 * asynchronous Helper.getBadges load, whose results are appended to that list.
 */
package com.renrirel.knownuggetssdk.views.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.feed.BadgeAdapter;

import java.util.ArrayList;
import java.util.List;

public class BadgesView extends RelativeLayout {

    /**
     * The same list instance is handed to BadgeAdapter and is filled when the load returns.
     */
    private List<Badge> badges = new ArrayList<>();
    private BadgeAdapter badgeAdapter;
    private OnBadgeViewInteractionListener listener;

    /**
     * OnBadgesLoaded is called only when the load succeeds with no badges; a non-empty result just
     * fills the grid.
     */
    public interface OnBadgeViewInteractionListener {
         void OnBadgeSelected(Badge badge);
         void OnBadgesLoaded();
    }

    public BadgesView(Context context) {
        super(context);
    }

    public BadgesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!(context instanceof OnBadgeViewInteractionListener)){
            throw  new RuntimeException(context.toString() + " must implement OnBadgeViewInteractionListener");
        }

        listener = (OnBadgeViewInteractionListener) this.getContext();
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_badgesgrid, this, true);

        GridView grid = findViewById(ViewIds.badge_grid);
        badgeAdapter = new BadgeAdapter(getContext(), 0, badges);

        grid.setAdapter(badgeAdapter);

        Helper.getBadges(getContext()).continueWith(new Continuation<List<Badge>, Object>() {
            @Override
            public Object then(Task<List<Badge>> task) throws Exception {
                // A faulted load is dropped without notice, which leaves the grid empty and
                // invokes neither callback.
                if (!task.isFaulted()) {
                    if (task.getResult().size() > 0) {
                        badges.addAll(task.getResult());
                        badgeAdapter.notifyDataSetChanged();
                    }else{
                       listener.OnBadgesLoaded();
                    }
                }
                return null;
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     // The position goes straight to the adapter's lookup, so it relies on the
                     // grid order matching the adapter's badges.
                     listener.OnBadgeSelected(badgeAdapter.getBadge(position));
            }
        });

    }
}
