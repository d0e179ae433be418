/*
 * Lists checklists. A picked one starts ChecklistActivity with the whole Checklist as a
 * Serializable extra under ChecklistActivity.CHECKLIST, which that screen casts back and passes to
 * its view.
 */
package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.modelClasses.Checklist;
import com.renrirel.knownuggetssdk.views.checklist.ChecklistsView;

/**
 * Host of the SDK screen "checklists": shows ChecklistsView and opens the picked checklist in
 * ChecklistActivity.
 */
public class ChecklistsActivity extends AppCompatActivity implements ChecklistsView.OnChecklistsInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ChecklistsView(this, null));
    }

    @Override
    public void checklistSelected(Checklist checklist) {
        // Using ChecklistActivity's constant keeps the writer and the reader on one key.
        startActivity(new Intent(this, ChecklistActivity.class).putExtra(ChecklistActivity.CHECKLIST, checklist));
    }
}
