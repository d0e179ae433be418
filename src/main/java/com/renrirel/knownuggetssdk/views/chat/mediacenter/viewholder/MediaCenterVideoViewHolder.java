/*
 * Binds one video thumbnail cell in the chat media center. It loads the thumbnail from the
 * message's image URL and forwards taps by position to the adapter's listener, which
 * MediaCenterVideoView uses to open the player.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterVideoAdapter;

public class MediaCenterVideoViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView imageView;
    public MediaCenterVideoViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(ViewIds.chat_media_center_sdv);
    }

    public void setData(final ChatMessage message, Context context, final MediaCenterVideoAdapter.OnImageClickListener clickListener){
        // The thumbnail comes from getImgURL, not the video URL.
        if(!message.getImgURL().isEmpty() && !message.isDeleted()){
            FrescoImageLoader.loadWithListener(imageView, message.getImgURL());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // The position is read at tap time, so it stays correct after list
                        // changes; MediaCenterVideoView uses it to index its messages list.
                        clickListener.onImageClicked(getAdapterPosition());
                    }
                }
            });
        } else {
            // Clearing both the image and the click listener keeps a recycled cell from showing or
            // opening a previous message's video.
            imageView.setImageURI((String) null);
            imageView.setOnClickListener(null);
        }
    }
}
