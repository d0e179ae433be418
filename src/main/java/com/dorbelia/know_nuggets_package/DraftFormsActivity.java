package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.forms.draft.DraftFormsView;

/**
 * Host of the SDK screen "draftForms" (the drafts of the forms shared with the user): shows
 * DraftFormsView, which opens a tapped draft in the form page itself.
 */
public class DraftFormsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new DraftFormsView(this));
    }
}
