package com.renrirel.knownuggetssdk.activities.form;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.views.forms.myresponses.ResponsesDetailListView;

/**
 * The responses of one form (ResponsesDetailListView), started by the sent and received forms
 * lists with the form in "user_form" and "isReceivedForm". The form page that a response or a new
 * one would open (FormViewActivity with FormView) is not in the build yet, so those taps end here.
 */
public class ResponsesFormsListActivity extends AppCompatActivity implements ResponsesDetailListView.EditFormsViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ResponsesDetailListView(this));
    }

    @Override
    public void onSubmitNewFormClicked(UserForm form) {
    }

    @Override
    public void onEditFormClicked(String formKey, String timeStamp, String formName, String userId) {
    }
}
