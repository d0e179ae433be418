/*
 * Shows the SDK credits view, built in code with a null AttributeSet. This screen has no callbacks
 * and reads no extras.
 */
package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.views.credit.CreditView;

/**
 * Host of the SDK screen "credits": shows CreditView.
 */
public class CreditsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CreditView(this, null));
    }
}
