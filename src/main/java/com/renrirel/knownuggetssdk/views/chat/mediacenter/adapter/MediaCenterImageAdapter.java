/*
 * Feeds image chat messages to MediaCenterImageViewHolder rows in a grid. The host replaces the
 * whole list through setMediaCenterData. On each bind the adapter forwards its Context and the
 * optional image click listener, so the holder can load the image and report taps. Binding the
 * last row tells an optional bottom listener the current item count, which the host uses to ask
 * for a larger page.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder.MediaCenterImageViewHolder;

import java.util.ArrayList;

public class MediaCenterImageAdapter extends RecyclerView.Adapter<MediaCenterImageViewHolder> {

    ArrayList<ChatMessage> messages = new ArrayList<>();
    OnBottomReachListener bottomReachListener;
    /**
     * Given at construction and passed to each holder on bind, rather than taken from the parent
     * view.
     */
    Context context;
    /**
     * May be null; it is handed to the holder unchanged.
     */
    OnImageClickListener imageClickListener;

    public MediaCenterImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MediaCenterImageViewHolder holder, int position) {
        // Reports position + 1, which is the item count. For example, 10 items reach here at
        // position 9 and report 10. When the listener is null, nothing is reported.
        if (position == messages.size() - 1) {
            if (bottomReachListener != null) {
                bottomReachListener.onBottomReached(position + 1);
            }
        }
        holder.setData(messages.get(position), context, imageClickListener);
    }

    @Override
    public MediaCenterImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_media_center_image, parent, false);
        return new MediaCenterImageViewHolder(view);
    }

    /**
     * Stores the caller's list object itself and notifies a full data change, so every visible
     * cell rebinds.
     */
    public void setMediaCenterData(ArrayList<ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void setOnBottomReachListner(OnBottomReachListener bottomReachListener) {
        this.bottomReachListener = bottomReachListener;
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public interface OnBottomReachListener {
        void onBottomReached(int position);
    }

    public interface OnImageClickListener {
        void onImageClicked(int position);
    }
}
