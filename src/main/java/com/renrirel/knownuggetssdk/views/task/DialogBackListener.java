/*
 * Dialog click listener that, when goBack is set, runs the hosting activity's back handling
 * through the view's context cast to Activity.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.DialogInterface;

class DialogBackListener implements DialogInterface.OnClickListener {

    NewTaskView view;
    boolean goBack;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (goBack) {
            ((Activity)view.getContext()).onBackPressed();
        }
    }
}
