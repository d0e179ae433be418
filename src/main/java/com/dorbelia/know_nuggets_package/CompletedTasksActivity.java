/*
 * Lists completed tasks. A tapped one starts NuggetActivity with the nugget, its author and two
 * flags, isTaskViewOnly and isFromCompletedTask, both true.
 */
package com.dorbelia.know_nuggets_package;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.task.CompletedTasksView;

/**
 * Host of the SDK screen "completed tasks": shows CompletedTasksView; a picked list opens in
 * NuggetActivity to be viewed only.
 */
public class CompletedTasksActivity extends AppCompatActivity implements CompletedTasksView.CompletedTaskViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new CompletedTasksView(this));
    }

    @Override
    public void onCompleteTaskClicked(Nugget nugget, User author) {
        // No classificationType extra is sent here, unlike the bookmark hosts. The two booleans
        // are what mark this kind of open.
        startActivity(new Intent(this, NuggetActivity.class)
                .putExtra("nugget", nugget)
                .putExtra("author", author)
                .putExtra("isTaskViewOnly", true)
                .putExtra("isFromCompletedTask", true));
    }
}
