/*
 * Feeds a RecyclerView with Media items, inflating either a grid cell or a list row and leaving
 * binding and clicks to MediaViewHolder. The remove, play and grid flags are read when each holder
 * is created. They must therefore be set before rows are built, and later changes affect only new
 * holders. setItems only swaps the list reference and sends no change notification, so the caller
 * must refresh the RecyclerView after calling it.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Media;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {

    private MediaListener listener;
    private List<Media> items;
    private boolean showRemoveOption;
    private boolean showPlayOption;
    private boolean gridMode;

    /**
     * Grid mode selects media_list_grid and otherwise media_list_item. The holder gets the same
     * flags either way and uses gridMode to decide whether play controls exist.
     */
    public MediaViewHolder createMediaViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (gridMode) {
            View mediaView = inflater.inflate(R.layout.media_list_grid, parent, false);
            return new MediaViewHolder(mediaView, showRemoveOption, showPlayOption, gridMode);
        } else {
            View mediaView = inflater.inflate(R.layout.media_list_item, parent, false);
            return new MediaViewHolder(mediaView, showRemoveOption, showPlayOption, gridMode);
        }
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public interface MediaListener {
        void onMediaItemClicked(Media media, int position);

        void onMediaRemoveEditClicked(Media media, int position);
    }

    /**
     * The current listener is handed to the holder on each bind, so a listener set later reaches
     * rows as they are rebound.
     */
    public void bindMediaViewHolder(@NonNull MediaViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position), listener);
    }

    public void setItems(List<Media> items) {
        this.items = items;
    }

    public void setShowRemoveOption(boolean showRemoveOption) {
        this.showRemoveOption = showRemoveOption;
    }

    public void setShowPlayOption(boolean showPlayOption) {
        this.showPlayOption = showPlayOption;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind runs before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from
        // createMediaViewHolder.
        bindMediaViewHolder((MediaViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }
}
