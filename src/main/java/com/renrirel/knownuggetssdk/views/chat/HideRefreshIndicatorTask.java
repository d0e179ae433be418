/*
 * Runnable that cancels the view's pending handler callbacks and hides its pull-to-refresh
 * indicator.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.view.View;

class HideRefreshIndicatorTask implements Runnable {

    GroupMemberListView view;
    @Override
    public void run() {
        view.cancelPendingCallbacks();
        if (view.refreshIndicator != null) {
            view.refreshIndicator.setVisibility(View.GONE);
        }
    }

}
