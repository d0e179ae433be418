package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.views.forms.FormsListView;

/**
 * Host of the SDK screen "forms" (the forms shared with the user): shows FormsListView. A tap
 * opens the form page (FormViewActivity) for a new entry; the info icon, or a tap on a form with
 * drafts, shows its saved entries.
 */
public class FormsListActivity extends AppCompatActivity implements FormsListView.FormsListViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FormsListView(this));
    }

    @Override
    public void onFormClicked(UserForm form) {
        startActivity(new Intent(this, FormViewActivity.class).putExtra("user_form", form).putExtra("form_id", form.getKey()));
    }

    @Override
    public void onInfoIconClicked(UserForm form) {
        startActivity(new Intent(this, EditedFormsActivity.class).putExtra(EditedFormsActivity.USER_FORM, form));
    }
}
