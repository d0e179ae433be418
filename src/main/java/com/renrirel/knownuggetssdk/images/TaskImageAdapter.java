/*
 * Feeds a grid of task images to CapturedImageAdapter.TaskImageHolder rows. Each holder gets the
 * configured column width when it is created and the click listener when it is bound. The image
 * list is the caller's own reference, so setImages, getImages and prependImage all act on that one
 * list.
 */
package com.renrirel.knownuggetssdk.images;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;

import java.util.ArrayList;
import java.util.List;

public class TaskImageAdapter extends RecyclerView.Adapter<CapturedImageAdapter.TaskImageHolder> {

    private List<TaskImage> images;
    private ImageClickListener clickListener;
    private int columnWidth;

    @Override
    public void onBindViewHolder(CapturedImageAdapter.TaskImageHolder holder, int position) {
        holder.bind(images.get(position), clickListener);
    }

    @Override
    public CapturedImageAdapter.TaskImageHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(LayoutIds.task_image_grid, parent, false);

        // The column width is read only when a holder is made, so setColumnWidth must be called
        // before rows are created; holders built earlier keep the width they started with.
        return new CapturedImageAdapter.TaskImageHolder(view, columnWidth);
    }

    @Override
    public int getItemCount() {
        return (images != null) ? images.size() : 0;
    }

    public void setClickListener(ImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setImages(List<TaskImage> images) {
        // Keeps the given reference without copying it and without notifying; the caller triggers
        // any refresh.
        this.images = images;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Nullable
    public List<TaskImage> getImages() {
        return images;
    }

    /**
     * Creates the list on first use, inserts the image at index 0 and notifies row 0, so existing
     * rows shift down by one.
     */
    public void prependImage(TaskImage image) {
        if (images == null) {
            images = new ArrayList<>();
        }

        images.add(0, image);

        notifyItemInserted(0);
    }

    public interface ImageClickListener {

        void onImageClicked(@NonNull TaskImage image, int itemIndex);
    }
}
