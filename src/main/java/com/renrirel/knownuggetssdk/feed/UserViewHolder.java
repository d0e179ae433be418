/*
 * Displays one User row with the full name, the designation and a small avatar, and reports a tap
 * anywhere on the row to the UserListener given at construction. bind stores the user, so a row
 * click sends the user now shown rather than the one the view first displayed.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView nameText;
    private TextView detailText;
    private SimpleDraweeView avatarView;
    private User user;
    private UserAdapter.UserListener listener;

    public UserViewHolder(View itemView, UserAdapter.UserListener userListener) {
        super(itemView);
        bindViews(itemView);
        listener = userListener;
        // The whole row gets its own anonymous listener, so row taps are handled there and not by
        // this class's onClick.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onUserItemClicked(user);
            }
        });

    }

    private void bindViews(View view) {
        nameText = view.findViewById(R.id.tvUserName);
        detailText = view.findViewById(R.id.tvUserDetail);
        avatarView = view.findViewById(R.id.ivUser);
    }

    public void bind(User user, Context context) {
        this.user = user;
        this.nameText.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        // String.format writes a null designation as the text "null".
        this.detailText.setText(String.format("%s", user.getDesignation()));
        try {
            // Avatar load errors are caught and printed, and the name and detail set just above
            // are kept.
            FrescoImageLoader.loadSmall(avatarView, user.getAvatar());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the name view's id triggers the callback; clicks from any other view are ignored.
        if (R.id.tvUserName == id) {
            if (listener != null)
                listener.onUserItemClicked(user);
        }
    }
}
