/*
 * The nugget list and the consumeInSequence flag are set together. At bind time each row is
 * checked against every row before it, and a locked row is dimmed, disabled and ignores clicks. An
 * open row's tap passes the whole list, its current position and courseType as the tracking tag.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;

import java.util.ArrayList;

/**
 * The nuggets of one course with their progress. A tap hands the whole list and the position to
 * the listener. A course consumed in sequence opens a nugget only when every nugget before it is
 * completed.
 */
public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailAdapter.NuggetViewHolder> {

    private final Context context;
    private final CourseNuggetClickListener listener;
    private final String courseType;
    private ArrayList<CourseDetailNugget> nuggets = new ArrayList<>();
    private boolean consumeInSequence;

    public CourseDetailAdapter(Context context, CourseNuggetClickListener listener, String courseType) {
        this.context = context;
        this.listener = listener;
        this.courseType = courseType;
    }

    /**
     * This does not notify the adapter, so the caller must refresh it after changing the list or
     * the flag.
     */
    public void setCourseDetailNuggetList(ArrayList<CourseDetailNugget> nuggets, boolean consumeInSequence) {
        this.nuggets = nuggets;
        this.consumeInSequence = consumeInSequence;
    }

    private static boolean isCompleted(CourseDetailNugget nugget) {
        // Compares the status with "completed" ignoring case. A null progress or null status
        // counts as not completed.
        return nugget.getProgress() != null && "completed".equalsIgnoreCase(nugget.getProgress().getStatus());
    }

    /**
     * For statuses completed, in progress, none, positions 0 and 1 are open and 2 is locked,
     * because one earlier row is incomplete. Each call scans every earlier row.
     */
    private boolean isOpen(int position) {
        if (!consumeInSequence) return true;
        for (int i = 0; i < position; i++) {
            if (!isCompleted(nuggets.get(i))) return false;
        }
        return true;
    }

    @Override
    public NuggetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NuggetViewHolder(LayoutInflater.from(context).inflate(LayoutIds.row_course_nugget, parent, false));
    }

    @Override
    public void onBindViewHolder(final NuggetViewHolder holder, int position) {
        CourseDetailNugget item = nuggets.get(position);
        // Falls back to the key when the nugget details are missing.
        holder.title.setText(item.getNugget() != null ? item.getNugget().getName() : item.getKey());
        holder.status.setText(item.getProgress() != null && item.getProgress().getStatus() != null ? item.getProgress().getStatus() : "");
        // Openness is fixed when the row is bound. A later progress change needs a rebind before
        // it unlocks the row.
        final boolean open = isOpen(position);
        holder.itemView.setEnabled(open);
        holder.itemView.setAlpha(open ? 1f : 0.4f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open && listener != null) {
                    // Reads the holder's current adapter position rather than the bound one, so it
                    // stays right if rows move after binding.
                    listener.onCourseNuggetClicked(nuggets, holder.getAdapterPosition(), courseType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return nuggets == null ? 0 : nuggets.size();
    }

    static class NuggetViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;

        NuggetViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.tvTitle);
            status = itemView.findViewById(ViewIds.tvStatus);
        }
    }
}
