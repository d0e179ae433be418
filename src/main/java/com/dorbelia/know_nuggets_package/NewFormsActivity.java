package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.forms.NewFormListView;

/**
 * Host of the SDK screen "newForms" (the forms shared with the user, kept up to date): shows
 * NewFormListView, which opens a tapped form's page itself.
 */
public class NewFormsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new NewFormListView(this));
    }
}
