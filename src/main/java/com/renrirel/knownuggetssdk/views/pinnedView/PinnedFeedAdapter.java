package com.renrirel.knownuggetssdk.views.pinnedView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.feed.FeedAdapter;

/**
 * The rows of the pinned-nuggets strip: feed cards that, laid out side by side, each take most of
 * the strip's width so the next one peeks in.
 */
public class PinnedFeedAdapter extends FeedAdapter {

    private final boolean horizontal;

    public PinnedFeedAdapter(Context context, boolean horizontal) {
        super(context);
        this.horizontal = horizontal;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (horizontal && parent.getWidth() > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = parent.getWidth() * 85 / 100;
            holder.itemView.setLayoutParams(params);
        }
        return holder;
    }
}
