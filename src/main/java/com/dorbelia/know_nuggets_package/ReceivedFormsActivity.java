package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.forms.received.ReceivedFormView;

/**
 * Host of the SDK screen "receivedForms" (the forms others have shared with the user): shows ReceivedFormView, which opens the
 * responses of a form itself.
 */
public class ReceivedFormsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ReceivedFormView(this));
    }
}
