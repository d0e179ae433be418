package com.renrirel.knownuggetssdk.activities.form;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.views.forms.myresponses.ResponsesDetailListView;

/**
 * The responses of one form (ResponsesDetailListView), started by the sent and received forms
 * lists with the form in "user_form" and "isReceivedForm". A response opens read-only in the form
 * page (FormViewActivity), a new one for filling; the View closes this screen once the form page
 * ends with RESULT_OK.
 */
public class ResponsesFormsListActivity extends AppCompatActivity implements ResponsesDetailListView.EditFormsViewListener {

    private ResponsesDetailListView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new ResponsesDetailListView(this);
        setContentView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        view.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSubmitNewFormClicked(UserForm form) {
        startActivityForResult(new Intent(this, FormViewActivity.class).putExtra("user_form", form).putExtra("form_id", form.getKey())
                .putExtra("is_new", true), 116);
    }

    @Override
    public void onEditFormClicked(String formKey, String timeStamp, String formName, String userId) {
        startActivityForResult(new Intent(this, FormViewActivity.class).putExtra("is_edit", true).putExtra("is_my_responses", true)
                .putExtra("form_id", formKey).putExtra("form_timestamp", timeStamp).putExtra("form_name", formName)
                .putExtra("userId", userId), 115);
    }
}
