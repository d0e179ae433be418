/*
 * Lists Project names in one-line rows of the platform's simple_list_item_1 layout. The adapter
 * owns its list and copies the given projects into it, and getItem lets callers map a clicked
 * position back to a project.
 */
package com.renrirel.knownuggetssdk.feed.projects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.renrirel.knownuggetssdk.modelClasses.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the search dialog: one line of text per project, its name.
 */
public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {

    private final List<Project> items = new ArrayList<>();

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list don't show.
     * The argument must not be null, since addAll reads it. Every call redraws all rows.
     */
    public void setProjects(List<Project> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void updateProjects(List<Project> items) {
        setProjects(items);
    }

    /**
     * The item at the given position, or null outside the list.
     */
    public Project getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is shown; a null name leaves the row blank.
        holder.text.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
