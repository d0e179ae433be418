package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.views.forms.FormsListView;

/**
 * Host of the SDK screen "forms" (the forms shared with the user): shows FormsListView. The form
 * page a tap would open (FormViewActivity with FormView) is not in the build yet, so that tap ends
 * here; the info icon, or a tap on a form with drafts, shows its saved entries.
 */
public class FormsListActivity extends AppCompatActivity implements FormsListView.FormsListViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FormsListView(this));
    }

    @Override
    public void onFormClicked(UserForm form) {
    }

    @Override
    public void onInfoIconClicked(UserForm form) {
        startActivity(new Intent(this, EditedFormsActivity.class).putExtra(EditedFormsActivity.USER_FORM, form));
    }
}
