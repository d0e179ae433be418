/*
 * Builds a row for each comment item held by the base ArrayAdapter, inflating one only when no
 * recycled row is given. Every row is fully reset from its item. A missing item or comment blanks
 * all text and shows the default avatar. Otherwise the row gets the user's name, the comment text
 * and a relative time from TimeAgo, and the avatar is loaded from its URL or falls back to the
 * default.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

import java.util.List;

/**
 * The comments of a nugget, one row each: the commenter's avatar and name, the comment and how
 * long ago it was posted.
 */
public class CommentListAdapter extends ArrayAdapter<CommentListItem> {

    public CommentListAdapter(@NonNull Context context, int resource, @NonNull List<CommentListItem> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(LayoutIds.comment_list_item, parent, false);
        CommentListItem item = getItem(position);
        TextView name = row.findViewById(ViewIds.tvUserName);
        TextView comment = row.findViewById(ViewIds.tvComment);
        TextView time = row.findViewById(ViewIds.tvTime);
        SimpleDraweeView avatar = row.findViewById(ViewIds.ivUser);
        // All four views are reset here too, so a recycled row never keeps the previous comment's
        // text or picture.
        if (item == null || item.getComment() == null) {
            name.setText("");
            comment.setText("");
            time.setText("");
            FrescoImageLoader.setImageResource(avatar, DrawableResources.ic_user_avatar_1);
            return row;
        }
        User user = item.getUser();
        // A comment without a user keeps its text and time but shows no name.
        name.setText(user == null ? "" : user.getFullName());
        comment.setText(item.getComment().getComment());
        time.setText(TimeAgo.getTimeAgo(getContext(), item.getComment().getCreatedAt()));
        // A null or empty avatar URL falls back to the bundled default image instead of loading.
        if (user != null && user.getAvatar() != null && !user.getAvatar().isEmpty()) {
            FrescoImageLoader.loadThumbnail(avatar, user.getAvatar());
        } else {
            FrescoImageLoader.setImageResource(avatar, DrawableResources.ic_user_avatar_1);
        }
        return row;
    }
}
