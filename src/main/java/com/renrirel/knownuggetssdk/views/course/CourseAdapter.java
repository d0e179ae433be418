/*
 * Keeps two lists: courses, the full set, and filtered, the one shown. setCourseDetailList points
 * both at the same list. The filter builds a new list from courses and swaps it into filtered when
 * it publishes. Each bind of the last shown row reports the shown count to the bottom-reached
 * listener, and a row tap hands its course to the click listener.
 */
package com.renrirel.knownuggetssdk.views.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesView;

import java.util.ArrayList;

/**
 * The course cards of My courses: title and completed/total, a tap opens the course. The filter
 * keeps the courses whose title contains the typed text; binding a position reports it to the
 * bottom-reached listener.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> implements Filterable {

    private final Context context;
    private final OnCourseClickListener listener;
    private final String courseType;
    private ArrayList<CourseDetail> courses = new ArrayList<>();
    private ArrayList<CourseDetail> filtered = new ArrayList<>();
    private MyCoursesView.OnBottomReachedListener bottomReachedListener;

    public CourseAdapter(Context context, OnCourseClickListener listener, String courseType) {
        this.context = context;
        this.listener = listener;
        this.courseType = courseType;
    }

    /**
     * This does not notify the adapter, so the caller must refresh it. Until a filter runs, both
     * fields are the same list object.
     */
    public void setCourseDetailList(ArrayList<CourseDetail> courseDetailList) {
        courses = courseDetailList;
        filtered = courseDetailList;
    }

    public void setBottomReachedListener(MyCoursesView.OnBottomReachedListener bottomReachedListener) {
        this.bottomReachedListener = bottomReachedListener;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(context).inflate(LayoutIds.row_course, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        // Positions index the filtered list, not the full one.
        final CourseDetail course = filtered.get(position);
        holder.title.setText(course.getTitle());
        // Shows completed over total, for example "3/10".
        holder.progress.setText(course.getCompletedSubCourse() + "/" + course.getTotalSubCourse());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course is captured at bind time, so a tap reports the course bound to that
                // row.
                if (listener != null) listener.onCourseClicked(course);
            }
        });
        // Fires each time the last row is bound, including when scrolling back to it, so it can
        // repeat. With 20 shown rows it reports 20.
        if (bottomReachedListener != null && position == filtered.size() - 1) {
            bottomReachedListener.onBottomReached(position + 1);
        }
    }

    @Override
    public int getItemCount() {
        // A null list from setCourseDetailList counts as empty.
        return filtered == null ? 0 : filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<CourseDetail> result = new ArrayList<>();
                // Lowercased with the default locale on both sides, so the match ignores case.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                // Always starts from the full list, so each new text replaces the previous filter
                // instead of narrowing it.
                for (CourseDetail course : courses) {
                    // Empty text keeps every course. Otherwise a course with a null title is
                    // dropped, and "math" matches "Applied Maths".
                    if (text.isEmpty() || (course.getTitle() != null && course.getTitle().toLowerCase().contains(text))) {
                        result.add(course);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Publishing runs on the main thread and replaces the shown list as a whole.
                // courses stays unchanged.
                filtered = (ArrayList<CourseDetail>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView progress;

        CourseViewHolder(View itemView) {
            super(itemView);
            // The progress text goes into the view with the tvStatus id.
            title = itemView.findViewById(ViewIds.tvTitle);
            progress = itemView.findViewById(ViewIds.tvStatus);
        }
    }
}
