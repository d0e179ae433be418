/*
 * Lists badges in the SDK view. A picked badge starts BadgeActivity with the badge's avatar,
 * message and name, written under BadgeActivity's own key constants so both screens use one set of
 * names.
 */
package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.views.badge.BadgesView;

/**
 * Host of the SDK screen "badges": shows BadgesView and opens the picked badge in BadgeActivity.
 */
public class BadgesActivity extends AppCompatActivity implements BadgesView.OnBadgeViewInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new BadgesView(this, null));
    }

    @Override
    public void OnBadgeSelected(Badge badge) {
        // The badge's name is sent under TITLE. All three values go as plain string extras.
        startActivity(new Intent(this, BadgeActivity.class)
                .putExtra(BadgeActivity.IMAGE, badge.getAvatar())
                .putExtra(BadgeActivity.MESSAGE, badge.getMessage())
                .putExtra(BadgeActivity.TITLE, badge.getName()));
    }

    /**
     * Nothing is needed once the list has loaded.
     */
    @Override
    public void OnBadgesLoaded() {
    }
}
