package com.renrirel.knownuggetssdk.activities.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.task.TaskRemarkAddView;

/**
 * Adds a remark, a progress and (on shared tasks) pictures to a task (TaskRemarkAddView), from
 * the extras "user", "nugget", "taskTitle", "url" and "index"; it hands the view its results and
 * the back key.
 */
public class TaskRemarkAddActivity extends AppCompatActivity implements TaskRemarkAddView.TaskRemarkAddListener {

    private TaskRemarkAddView remarkAddView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_task_remark_add);
        remarkAddView = findViewById(ViewIds.taskRemarkAddView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        remarkAddView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        remarkAddView.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
