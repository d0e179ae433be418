package com.renrirel.knownuggetssdk.activities.task;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.views.task.TaskLaborAddView;

/**
 * Records the labour given to a task on a day (TaskLaborAddView), from the extras "user",
 * "nugget", "taskTitle", "url" and "index". Saving or cancelling closes it.
 */
public class TaskLaborAddActivity extends AppCompatActivity implements TaskLaborAddView.TaskLaborAddListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_task_labor_add);
    }

    @Override
    public void onSaveBtnClicked() {
        finish();
    }

    @Override
    public void onCancelBtnClicked() {
        finish();
    }
}
