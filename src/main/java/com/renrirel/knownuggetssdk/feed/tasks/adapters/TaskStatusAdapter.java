/*
 * Shows each TaskStatus as a two-line row of the platform's simple_list_item_2 layout, with the
 * user name on the first line and the status text on the second. The holder finds both views once
 * per created row.
 */
package com.renrirel.knownuggetssdk.feed.tasks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;

import java.util.List;

/**
 * The status tab of a shared task: one row a user, his name and the state he left the task in.
 */
public class TaskStatusAdapter extends RecyclerView.Adapter<TaskStatusAdapter.StatusHolder> {

    private List<TaskStatus> taskStatuses;

    /**
     * Keeps the caller's list itself, not a copy; no rows are redrawn here.
     */
    public void setTaskStatuses(List<TaskStatus> taskStatuses) {
        this.taskStatuses = taskStatuses;
    }

    @NonNull
    @Override
    public StatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new StatusHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusHolder holder, int position) {
        TaskStatus status = taskStatuses.get(position);
        holder.nameText.setText(status.getUserName());
        holder.statusText.setText(status.getStatus());
    }

    @Override
    public int getItemCount() {
        // Until a list is set, or when it is null, the adapter reports no rows, so binds never
        // read a missing list.
        return taskStatuses != null ? taskStatuses.size() : 0;
    }

    static class StatusHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView statusText;

        StatusHolder(View itemView) {
            super(itemView);
            // text1 and text2 are the two lines of simple_list_item_2.
            nameText = itemView.findViewById(android.R.id.text1);
            statusText = itemView.findViewById(android.R.id.text2);
        }
    }
}
