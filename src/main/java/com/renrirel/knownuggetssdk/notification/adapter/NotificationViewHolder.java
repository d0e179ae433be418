/*
 * Binds one notification to a card that shows the sender, the message and a formatted date, and
 * forwards a tap on the card with the bound item and its adapter position. bind stores the item
 * and the listener for onClick to use. Each time an unread item is bound, bind also passes its key
 * to Helper.markNotificationAsRead.
 */
package com.renrirel.knownuggetssdk.notification.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.notification.adapter.NotificationAdapter.NotificationItemListener;

import java.util.Calendar;
import java.util.Locale;

public class NotificationViewHolder extends BaseViewHolder implements View.OnClickListener {

    private NotificationListItem item;
    private TextView dateView;
    private NotificationItemListener listener;
    private TextView authorView;
    private TextView messageView;
    private Context context;
    private CardView cardView;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        bindViews(itemView);
    }

    private void bindViews(View v) {
        cardView = v.findViewById(ViewIds.cvItem);
        authorView = v.findViewById(ViewIds.authorName);
        messageView = v.findViewById(ViewIds.message_items);
        dateView = v.findViewById(ViewIds.datetime);
        cardView.setOnClickListener(this);
    }

    private void showDate(NotificationListItem notificationItem) {
        try {
            // The patterns give day, abbreviated month and four-digit year, then 12-hour time with
            // the am/pm marker upper-cased. Any failure is printed and leaves the date view's text
            // unchanged.
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(notificationItem.getNotification().getCreatedAt());
            String date = DateFormat.format("dd MMM yyyy", cal).toString();
            String time = DateFormat.format("hh:mm a", cal).toString().replace("am", "AM").replace("pm", "PM");
            dateView.setText(String.format("%s at %s", date, time));
        } catch (Exception i) {
            i.printStackTrace();
        }
    }

    public void bind(NotificationListItem item, NotificationItemListener listener) {
        this.item = item;
        this.listener = listener;

        if(!item.getNotification().getRead())
            Helper.markNotificationAsRead(context,item.getNotification().getKey());

        // A name appears only when the sender exists with a non-empty first name and a non-null
        // last name; otherwise the view is cleared, so a recycled card shows no stale sender.
        if (item.getSender() != null && item.getSender().getFirstName() != null &&
                !item.getSender().getFirstName().isEmpty() && item.getSender().getLastName() != null) {
            authorView.setText(item.getSender().getFirstName() + " " + item.getSender().getLastName());
        } else {
            authorView.setText("");
        }

        // The literal prefix "New nugget:" in the message is replaced by the localized new_message
        // string plus a colon; the rest of the text is kept.
        messageView.setText(item.getNotification().getMessage().replace("New nugget:", getContext().getString(StringResources.new_message) + ":"));
        showDate(item);
    }

    @Override
    public void onClick(View v) {
        // Only the card registers this holder as its click listener, so this id check matches taps
        // on the card.
        if (v.getId() == ViewIds.cvItem) {
            if (listener != null) {
                listener.onNotificationItemClicked(item, getAdapterPosition());
            }
        }
    }
}
