package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.Checklist;
import com.renrirel.knownuggetssdk.views.checklist.ChecklistView;

/**
 * Shows one checklist (ChecklistView), the one in the extra "checklist", as ChecklistsActivity
 * opens it.
 */
public class ChecklistActivity extends AppCompatActivity {

    static final String CHECKLIST = "checklist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChecklistView view = new ChecklistView(this, null);
        setContentView(view);
        view.initialize((Checklist) getIntent().getSerializableExtra(CHECKLIST));
    }
}
