package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.forms.myresponses.SentFormView;

/**
 * Host of the SDK screen "sentForms" (the forms the user has sent): shows SentFormView, which opens the
 * responses of a form itself.
 */
public class SentFormsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SentFormView(this));
    }
}
