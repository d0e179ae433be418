/*
 * Shows a single badge full-screen from three string extras. The keys are package-private
 * constants, so BadgesActivity writes them under the same names this Activity reads. The
 * badgeDismiss listener callback finishes the Activity.
 */
package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.badge.BadgeDialogView;

/**
 * Shows one badge (BadgeDialogView) from the extras that BadgesActivity gives; dismissing it
 * closes the screen.
 */
public class BadgeActivity extends AppCompatActivity implements BadgeDialogView.OnInteractionListener {

    /**
     * Extra keys shared with BadgesActivity. An extra that is not set reaches initBadgeView as
     * null.
     */
    static final String IMAGE = "image";
    static final String MESSAGE = "message";
    static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BadgeDialogView view = new BadgeDialogView(this, null);
        setContentView(view);
        view.initBadgeView(getIntent().getStringExtra(IMAGE), getIntent().getStringExtra(MESSAGE), getIntent().getStringExtra(TITLE));
    }

    @Override
    public void badgeDismiss() {
        finish();
    }
}
