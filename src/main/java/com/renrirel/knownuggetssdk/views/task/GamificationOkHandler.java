/*
 * Forwards a gamification OK click to the view's openShareScreen, which closes this screen and
 * opens sharing.
 */
package com.renrirel.knownuggetssdk.views.task;

import com.renrirel.knownuggetssdk.utils.GamificationUtils;

class GamificationOkHandler implements GamificationUtils.OkCallback {

    NewTaskView view;

    @Override
    public void onOkClicked() {
        view.openShareScreen();
    }

}
