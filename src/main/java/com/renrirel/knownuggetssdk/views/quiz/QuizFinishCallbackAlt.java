/*
 * Does the same as QuizFinishCallback. Inside a playlist it advances to the next playlist position
 * and finishes the host activity; outside one it uses QuizView.onBackPressed. Assign quizView
 * first.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.app.Activity;

import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;

class QuizFinishCallbackAlt implements GamificationUtils.OkCallback {
    QuizView quizView;
    @Override
    public void onOkClicked() {
        if (quizView.inPlaylist) {
            PlaylistActivity.instance.navigateToPosition(quizView.playlistIndex + 1, true, false);
            ((Activity) quizView.getContext()).finish();
        } else {
            quizView.onBackPressed();
        }
    }
}
