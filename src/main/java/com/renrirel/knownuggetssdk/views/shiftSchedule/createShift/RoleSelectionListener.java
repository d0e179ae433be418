/*
 * Forwards role choices from a string search dialog to a CreateShiftView: clearing resets the role
 * label, and picking sets it.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.createShift;

import com.renrirel.knownuggetssdk.dialogHelper.StringSearchDialog;

class RoleSelectionListener implements StringSearchDialog.StringListener {

    CreateShiftView view;

    @Override
    public void onClearSelectionClicked() {
        view.resetRole();
    }

    @Override
    public void onItemSelected(String item) {
        view.setRole(item);
    }
}
