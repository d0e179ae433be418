/*
 * Shows a badge popup: initBadgeView fills in the image, title and message, and tapping the
 * dismiss label calls back to the hosting context. The context must implement
 * OnInteractionListener, which is checked when the view is inflated from XML.
 */
package com.renrirel.knownuggetssdk.views.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

public class BadgeDialogView extends RelativeLayout {

    private OnInteractionListener listener;
    private SimpleDraweeView badgeImage;
    private TextView messageView, titleView, dismissView;

    /**
     * Callback the host Context implements in order to close the dialog.
     */
    public interface OnInteractionListener {
        void badgeDismiss();
    }

    public BadgeDialogView(Context context) {
        super(context);
    }

    public BadgeDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fails during inflation, rather than at the first dismiss click, when the context lacks
        // the callback.
        if(!(context instanceof OnInteractionListener)){
            throw  new RuntimeException(context.toString() + " must implement OnFeedInteractionListener");
        }

        listener = (OnInteractionListener) context;
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_badgedialog,this,true);
        badgeImage = findViewById(ViewIds.badge_imgView);
        messageView = findViewById(ViewIds.badge_messageLabel);
        titleView = findViewById(ViewIds.badge_textLabel);
        dismissView = findViewById(ViewIds.dismissLabel);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.badgeDismiss();
            }
        });
    }

    /**
     * Needs the attribute constructor to have bound the views; loading the url is handed to
     * FrescoImageLoader.
     */
    public void initBadgeView(String url, String message, String title){
        FrescoImageLoader.loadDefault(badgeImage,url);
        titleView.setText(title);
        messageView.setText(message);
    }
}
