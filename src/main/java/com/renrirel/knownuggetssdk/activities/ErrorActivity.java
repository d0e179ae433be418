package com.renrirel.knownuggetssdk.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;

/**
 * The crash screen that CrashHandler opens: shows the report it passes in the "error" extra.
 */
public class ErrorActivity extends ThemedToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_error);
        TextView errorText = (TextView) findViewById(ViewIds.tvError);
        errorText.setText(getIntent().getStringExtra("error"));
    }
}
