package com.renrirel.knownuggetssdk.activities.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ThemedToolbarActivity;
import com.renrirel.knownuggetssdk.views.forms.FormView;

/**
 * Hosts a FormView (the form page) and passes back presses, activity results and listener
 * callbacks through to it. Started with the extras FormView reads: a new form with "user_form",
 * a saved entry with "is_edit", "form_id", "form_timestamp" and "form_name".
 */
public class FormViewActivity extends ThemedToolbarActivity implements FormView.FormViewListener {

    private FormView formView;
    private boolean isEdit, isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_form_view);
        formView = findViewById(ViewIds.formView);

        Intent intent = getIntent();
        if (intent != null) {
            isEdit = intent.getBooleanExtra("is_edit", false);
            isFromNotification = intent.getBooleanExtra("is_from_notification", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (formView != null) {
            formView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The focused field is pushed first. An edit closes at once; a new form asks about a draft.
     */
    @Override
    public void onBackPressed() {
        if (formView == null) {
            super.onBackPressed();
            return;
        }
        formView.submitLastInputFieldResponse();
        if (isEdit) {
            super.onBackPressed();
        } else {
            formView.promptDialogAndFinish(isFromNotification);
        }
    }

    @Override
    public void onSubmitted(long timeParam) {
    }

    @Override
    public void openFormsListPage() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onShareClicked() {
    }
}
