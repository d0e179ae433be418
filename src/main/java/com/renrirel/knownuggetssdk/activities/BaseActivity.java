package com.renrirel.knownuggetssdk.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The parent of the SDK's chat screens: an AppCompat activity that sets its own toolbar as the
 * action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
