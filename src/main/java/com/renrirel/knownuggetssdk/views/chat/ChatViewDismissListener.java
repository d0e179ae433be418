/*
 * Dismiss listener for dialogs that does nothing when a dialog closes.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.content.DialogInterface;

class ChatViewDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

}
