/*
 * Binds one image thumbnail cell in the chat media center, loading it through Fresco and reporting
 * taps to the adapter's click listener by position.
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
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterImageAdapter;

public class MediaCenterImageViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView imageView;

    public MediaCenterImageViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(ViewIds.chat_media_center_sdv);
    }

    /**
     * Binds only non-deleted messages with an image URL. The context argument is not used.
     */
    public void setData(final ChatMessage message, Context context, final MediaCenterImageAdapter.OnImageClickListener clickListener) {
        if (!message.getImageURL().isEmpty() && !message.isDeleted()) {
            FrescoImageLoader.loadThumbnail(imageView, message.getImageURL());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // The adapter position is read when the tap happens, so it reflects the
                        // item's current place even if the list shifted after binding.
                        clickListener.onImageClicked(getAdapterPosition());
                    }
                }
            });
        }
    }


}
