/*
 * Holds one media list row or grid cell: a thumbnail loaded through Fresco, a remove icon and, in
 * list mode, a play button inside a play area. Construction finds the views and routes their
 * clicks to onClick. onClick reports either a media click or a remove click, with the current
 * adapter position, to the listener last passed to bind. Grid mode must be known before the views
 * are looked up, because the play views are fetched only when it is false.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

public class MediaViewHolder extends BaseViewHolder implements View.OnClickListener {
    private MediaAdapter.MediaListener listener;
    private SimpleDraweeView thumbnail;
    private ImageButton playButton;
    private ImageView removeButton;
    private Media media;
    private RelativeLayout playLayout;
    private boolean showRemove;
    private boolean gridMode;


    public MediaViewHolder(View itemView, boolean showRemoveOption, boolean showPlay, boolean gridMode) {
        super(itemView);
        // Assigned before bindViews because that method reads it to skip the play views.
        this.gridMode = gridMode;
        bindViews(itemView);
        this.showRemove = showPlay;
        // The constructor only ever makes the remove icon visible and never hides it; otherwise
        // the icon keeps its state from the layout until bindMedia changes it.
        if (showRemoveOption || showRemove) {
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View itemView) {
        thumbnail = itemView.findViewById(R.id.ivThumbnail);
        removeButton = itemView.findViewById(R.id.ivRemove);

        // Play controls only exist in the list layout, not in the grid layout.
        if (!gridMode) {
            playButton = itemView.findViewById(R.id.ibPlay);
            playLayout = itemView.findViewById(R.id.rlPlay);
            playButton.setOnClickListener(this);
            playLayout.setOnClickListener(this);
        }

        thumbnail.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    private void bindMedia(Media media) {
        boolean isVideo = media.getMediaType().equalsIgnoreCase("video");
        // Loader failures are caught and printed, so a bad URI leaves the thumbnail unloaded
        // instead of stopping the bind.
        try {
            if (isVideo) {
                FrescoImageLoader.loadUri(media.getUri(), thumbnail);
            } else {
                FrescoImageLoader.loadUri(media.getUri(), thumbnail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (showRemove) {
            // Video and PDF items hide the remove icon and all other types show it. The comparison
            // ignores case, so a type of "PDF" also hides it.
            removeButton.setVisibility(media.getMediaType().equalsIgnoreCase("video") || media.getMediaType().equalsIgnoreCase("pdf") ? View.GONE : View.VISIBLE);
        }

    }

    public void bind(final Media media, MediaAdapter.MediaListener listener) {
        this.media = media;
        this.listener = listener;
        bindMedia(media);

    }

    @Override
    public void onClick(View v) {
        // The thumbnail, the play area and the play button all count as a media click. In grid
        // mode the play views are never looked up or registered, so only the thumbnail reaches
        // this branch.
        if (v.getId() == R.id.ivThumbnail || v.getId() == R.id.rlPlay || v.getId() == R.id.ibPlay) {
            onMediaClicked();
        } else if (v.getId() == R.id.ivRemove) {
            onRemoveClicked();
        }
    }

    public void onMediaClicked() {
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and the listener receives that value unchanged.
            listener.onMediaItemClicked(media, getAdapterPosition());
        }
    }

    public void onRemoveClicked() {
        if (listener != null) {
            listener.onMediaRemoveEditClicked(media, getAdapterPosition());
        }
    }
}
