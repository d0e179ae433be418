/*
 * Binds chat rows through two view types. Positions inside the message list are message rows,
 * bound by the inner MessageViewHolder. The single position past the list's end is the loading
 * footer while it is shown. The footer is not an element of the list: only the loadingFooterShown
 * flag records it, and getItemCount, getItemViewType and the notify calls in showLoadingFooter and
 * hideLoadingFooter all derive its place from that flag and items.size(). Binding the last message
 * triggers onLoadMore. Clicks and long clicks on a message go to the listener with the data each
 * one needs.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one chat, newest first (the list is drawn reversed, so the newest sits at the
 * bottom). It shows the list it is given, not a copy, so the chat inserts and replaces messages
 * in place and notifies. A message is text, an image, a video (its thumbnail), a PDF or an audio
 * clip; the signed-in user's own messages lean right and may be deleted. With load-more on,
 * reaching the oldest message asks for older ones; the loading footer sits above it meanwhile.
 */
public class ChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Held by reference, because the chat changes it in place and notifies. It is never null,
     * since setItems turns null into an empty list.
     */
    private List<ChatMessage> items = new ArrayList<>();
    private ChatMessagesAdapterListener listener;
    /**
     * Gates the onLoadMore request made when the last message is bound.
     */
    private boolean loadMoreEnabled;
    /**
     * True while the footer occupies position items.size(), which is the extra row getItemCount
     * adds.
     */
    private boolean loadingFooterShown;

    public interface ChatMessagesAdapterListener {
        void onItemClicked(ChatMessage chatMessage);

        void onItemLongClicked(ChatMessage chatMessage, boolean canDelete, boolean isDeleted, int adapterPosition);

        void onImageClicked(List<String> urls, int position);

        void onLoadMore();
    }

    public void setListener(ChatMessagesAdapterListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ChatMessage> items) {
        this.items = items == null ? new ArrayList<ChatMessage>() : items;
        notifyDataSetChanged();
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    public void showLoadingFooter() {
        if (loadingFooterShown) return;
        loadingFooterShown = true;
        // The footer goes one past the last message. For example, with 20 messages it is inserted
        // at 20 and the count becomes 21.
        notifyItemInserted(items.size());
    }

    public void hideLoadingFooter() {
        if (!loadingFooterShown) return;
        loadingFooterShown = false;
        // Notifies at items.size(), the footer's position for the current message count.
        notifyItemRemoved(items.size());
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadingFooterShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of the messages is the footer. At most one such position
        // exists, and only while the footer is shown.
        return position < items.size() ? TYPE_MESSAGE : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new BaseViewHolder(inflater.inflate(LayoutIds.row_chat_loading, parent, false));
        }
        return new MessageViewHolder(inflater.inflate(LayoutIds.row_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is a plain BaseViewHolder with nothing to bind.
        if (!(holder instanceof MessageViewHolder)) return;
        ((MessageViewHolder) holder).bind(items.get(position));
        // Only the last index, the oldest message, asks for more, and not while the footer already
        // shows or when no listener is set. For example, with 20 messages, binding position 19
        // posts onLoadMore.
        if (position == items.size() - 1 && loadMoreEnabled && !loadingFooterShown && listener != null) {
            // Posted: the chat shows the loading footer, which may not change the list mid-layout.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again because it may be cleared before the posted
                    // run executes.
                    if (listener != null) listener.onLoadMore();
                }
            });
        }
    }

    private static boolean has(String value) {
        // Null and empty strings both count as absent.
        return value != null && !value.isEmpty();
    }

    /**
     * The URLs of the shown image messages, in list order.
     */
    private ArrayList<String> imageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (ChatMessage message : items) {
            // Deleted messages are skipped, just as bind shows no image for them.
            if (!message.isDeleted() && has(message.getImageURL())) urls.add(message.getImageURL());
        }
        return urls;
    }

    class MessageViewHolder extends BaseViewHolder {
        final LinearLayout bubble;
        final TextView text;
        final SimpleDraweeView image;
        final View playIcon;
        final View pdfLayout;
        final TextView pdfName;
        final TextView pdfSize;
        final ChatAudioPlayerView audio;
        final TextView time;

        MessageViewHolder(View itemView) {
            super(itemView);
            bubble = itemView.findViewById(ViewIds.llMessage);
            text = itemView.findViewById(ViewIds.tvMessage);
            image = itemView.findViewById(ViewIds.ivImage);
            playIcon = itemView.findViewById(ViewIds.ivPlayIcon);
            pdfLayout = itemView.findViewById(ViewIds.rlPdfAttachmentLayout);
            pdfName = itemView.findViewById(ViewIds.tvPdfName);
            pdfSize = itemView.findViewById(ViewIds.tvPdfSize);
            audio = itemView.findViewById(ViewIds.llAudio);
            time = itemView.findViewById(ViewIds.tvTime);
        }

        void bind(final ChatMessage message) {
            User me = Helper.getUser(getContext());
            // A message is the user's own only when the signed-in user and the sender id both
            // exist and match. That flag picks the bubble side and is passed as canDelete on a
            // long press.
            final boolean mine = me != null && message.getFrom() != null && message.getFrom().equals(me.getUid());
            final boolean deleted = message.isDeleted();
            ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity = mine ? Gravity.END : Gravity.START;

            // A deleted message shows none of its attachments, only its text if it has any.
            boolean isImage = !deleted && has(message.getImageURL());
            boolean isVideo = !deleted && has(message.getVideoURL());
            boolean isPdf = !deleted && has(message.getPdfURL());
            boolean isAudio = !deleted && has(message.getAudioURL());

            text.setVisibility(has(message.getMessage()) ? View.VISIBLE : View.GONE);
            text.setText(message.getMessage());
            // Videos reuse the image view for their thumbnail.
            image.setVisibility(isImage || isVideo ? View.VISIBLE : View.GONE);
            if (isImage) {
                FrescoImageLoader.loadThumbnail(image, message.getImageURL());
            } else if (isVideo && has(message.getImgURL())) {
                FrescoImageLoader.loadThumbnail(image, message.getImgURL());
            } else {
                image.setController(null);
            }
            playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            pdfLayout.setVisibility(isPdf ? View.VISIBLE : View.GONE);
            pdfName.setText(isPdf ? message.getPdfTitle() : "");
            // The size is shown only when positive, formatted by AppUtils.formatFileSize.
            pdfSize.setText(isPdf && message.getSize() > 0 ? AppUtils.formatFileSize(message.getSize()) : "");
            audio.setVisibility(isAudio ? View.VISIBLE : View.GONE);
            if (isAudio) audio.setAudio(message.getAudioURL(), message.getLength());
            time.setText(DateTimeUtils.formatDateMonthTime(message.getTimestamp()));

            // Tapping the PDF block reports the message as a plain item click.
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClicked(message);
                }
            };
            pdfLayout.setOnClickListener(open);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    // A tapped image opens the list of every shown image at this one's index in
                    // imageUrls. For example, the third image message in list order gives index 2.
                    // A video thumbnail has no image URL, so it falls back to onItemClicked.
                    if (has(message.getImageURL())) {
                        ArrayList<String> urls = imageUrls();
                        listener.onImageClicked(urls, urls.indexOf(message.getImageURL()));
                    } else {
                        listener.onItemClicked(message);
                    }
                }
            });
            View.OnLongClickListener longClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // canDelete is the mine flag. getAdapterPosition is read at the press, not at
                    // bind, so it reflects inserts made since.
                    if (listener != null) listener.onItemLongClicked(message, mine, deleted, getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            };
            // Set on both the bubble and the text so that a long press on either reaches the
            // listener.
            bubble.setOnLongClickListener(longClick);
            text.setOnLongClickListener(longClick);
        }
    }
}
