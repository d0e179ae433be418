/*
 * Runnable that hides the list's spinner and shows the could-not-reach-server message.
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.renrirel.knownuggetssdk.StringResources;

class ServerTimeoutTask implements Runnable {
    NewFormListView view;

    @Override
    public void run() {
        view.hideProgress();
        view.setNoForms(StringResources.couldnot_reach_server_msg);
    }

}
