/*
 * Backs a vertical list of document chat messages. The host view hands it a whole list through
 * setMediaDocData, and each row binds one ChatMessage through MediaCenterDocViewHolder. Binding
 * the last row reports the item count to an optional OnBottomReachListener, so the host can load
 * the next page.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder.MediaCenterDocViewHolder;

import java.util.ArrayList;

public class MediaCenterDocAdapter extends RecyclerView.Adapter<MediaCenterDocViewHolder> {

    /**
     * Optional. When it is null, binding the last row does nothing extra.
     */
    OnBottomReachListener bottomReachListener;
    ArrayList<ChatMessage> docMessages = new ArrayList<>();

    @Override
    public int getItemCount() {
        return docMessages.size();
    }

    @Override
    public void onBindViewHolder(MediaCenterDocViewHolder holder, int position) {
        // Binding the last row passes position + 1, which equals the item count. With 20 items,
        // binding position 19 reports 20. This fires again whenever that row is rebound.
        if (position == docMessages.size()-1 ) {
            if (bottomReachListener != null) {
                bottomReachListener.onBottomReached(position + 1);
            }
        }
        holder.setMediaData(docMessages.get(position));
    }

    @Override
    public MediaCenterDocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_media_doc, parent, false);
        return new MediaCenterDocViewHolder(view);
    }

    /**
     * Keeps the caller's list object itself and redraws every row.
     */
    public void setMediaDocData(ArrayList<ChatMessage> docMessages) {
        this.docMessages = docMessages;
        notifyDataSetChanged();
    }

    public void setOnBottomReachListener(MediaCenterDocAdapter.OnBottomReachListener bottomReachListener) {
        this.bottomReachListener = bottomReachListener;
    }

    public interface OnBottomReachListener {
        void onBottomReached(int position);
    }

}
