/*
 * Sends a dialog click on to the quiz view's host activity as a back action, and quizView must be
 * assigned before any click arrives. Both branches cast the view's context to an Activity and call
 * onBackPressed. Any exception, such as a failed cast, is printed and then dropped.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.app.Activity;
import android.content.DialogInterface;

class QuizBackClickListener implements DialogInterface.OnClickListener {
    QuizView quizView;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (quizView.inPlaylist) {
            try {
                Activity playlistActivity = ((Activity) quizView.getContext());
                if (playlistActivity != null) {
                    playlistActivity.onBackPressed();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            try {
                Activity fragment = ((Activity) quizView.getContext());
                if (fragment != null) {
                    fragment.onBackPressed();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
