/*
 * Reacts to the OK button of a gamification prompt. For a new or edited form, it sets RESULT_OK on
 * the hosting activity and finishes it, or does nothing when no activity is available. Any other
 * form is handled as a back press.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.app.Activity;

import com.renrirel.knownuggetssdk.utils.GamificationUtils;

class FormViewOkClickCallback implements GamificationUtils.OkCallback{
    FormView formView;

    @Override
    public void onOkClicked() {
        if(formView.isNew){
            if (formView.getAppCompactActivity() == null) {
                return;
            }
        } else if (formView.isEdit){
            if (formView.getAppCompactActivity() == null) {
                return;
            }
        } else {
            formView.onBackPressed();
            return;
        }
        // The isNew and isEdit branches both reach this point only after checking that the
        // activity is not null.
        formView.getAppCompactActivity().setResult(Activity.RESULT_OK);
        formView.getAppCompactActivity().finish();
    }
}
