package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.views.forms.EditedFormsView;

/**
 * Host of the saved entries of one form (EditedFormsView), started from the forms lists with the
 * form in the extra "user_form". The form page that editing or a new entry would open
 * (FormViewActivity with FormView) is not in the build yet, so those taps end here.
 */
public class EditedFormsActivity extends AppCompatActivity implements EditedFormsView.EditFormsViewListener {

    static final String USER_FORM = "user_form";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new EditedFormsView(this));
    }

    @Override
    public void onEditFormClicked(String formKey, String timeStamp, String formName) {
    }

    @Override
    public void onSubmitNewFormClicked(UserForm form) {
    }
}
