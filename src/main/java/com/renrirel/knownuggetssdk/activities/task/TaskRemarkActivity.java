package com.renrirel.knownuggetssdk.activities.task;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.views.task.TaskRemarkView;

/**
 * Shows the remark and percentage of one task of a task list (TaskRemarkView); the task comes in
 * the extras "user", "nugget", "taskTitle", "url" and "index". Saving or cancelling closes it.
 */
public class TaskRemarkActivity extends AppCompatActivity implements TaskRemarkView.OnSaveCancelButtonClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_task_remark);
    }

    @Override
    public void OnSaveButtonIsClicked() {
        finish();
    }

    @Override
    public void OnCancelButtonIsClicked() {
        finish();
    }
}
