/*
 * When run, hides the progress bar of the SentFormView it holds and shows the
 * could-not-reach-server message there; view must be assigned first.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import com.renrirel.knownuggetssdk.StringResources;

class ServerTimeoutRunnable implements Runnable {
    SentFormView view;

    @Override
    public void run() {
        view.hideProgress();
        view.setNoForms(StringResources.couldnot_reach_server_msg);
    }
}
