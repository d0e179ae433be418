package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.views.forms.EditedFormsView;

/**
 * Host of the saved entries of one form (EditedFormsView), started from the forms lists with the
 * form in the extra "user_form". An entry, or a new one, opens in the form page
 * (FormViewActivity); its result goes back to the View, which closes this screen once the form
 * page ends with RESULT_OK.
 */
public class EditedFormsActivity extends AppCompatActivity implements EditedFormsView.EditFormsViewListener {

    static final String USER_FORM = "user_form";

    private EditedFormsView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new EditedFormsView(this);
        setContentView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        view.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEditFormClicked(String formKey, String timeStamp, String formName) {
        startActivityForResult(new Intent(this, FormViewActivity.class).putExtra("is_edit", true).putExtra("form_id", formKey)
                .putExtra("form_timestamp", timeStamp).putExtra("form_name", formName), 115);
    }

    @Override
    public void onSubmitNewFormClicked(UserForm form) {
        startActivityForResult(new Intent(this, FormViewActivity.class).putExtra(USER_FORM, form).putExtra("form_id", form.getKey())
                .putExtra("is_new", true), 116);
    }
}
