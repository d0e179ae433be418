/*
 * Fills row_leaderboard rows for an ArrayAdapter of leaderboard items and exposes two
 * package-level helpers that the other leaderboard adapters share. bindUser writes rank, name,
 * designation and avatar into any such row, and loadAvatar loads or clears one avatar view.
 * getView only recycles or inflates the row and hands it to bindUser.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;

import java.util.List;

/**
 * Rows of the master leaderboard: rank, avatar, name and designation of each user.
 */
public class LeaderBoardUserAdapter extends ArrayAdapter<LeaderboardItem> {

    public LeaderBoardUserAdapter(Context context, int resource, List<LeaderboardItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(LayoutIds.row_leaderboard, parent, false);
        bindUser(row, position, getItem(position).getUser());
        return row;
    }

    /**
     * The rank is the list position plus one, so position 0 shows "1"; it is not read from the
     * user.
     */
    static void bindUser(View row, int position, User user) {
        ((TextView) row.findViewById(ViewIds.LeaderSerial)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(ViewIds.LeaderAvatarName)).setText(user.getFullName());
        ((TextView) row.findViewById(ViewIds.LeaderAvatarDesignation)).setText(user.getDesignation());
        loadAvatar((SimpleDraweeView) row.findViewById(ViewIds.LeaderAvatar), user.getAvatar());
    }

    static void loadAvatar(SimpleDraweeView avatar, String url) {
        // A null or empty URL clears the image instead of leaving it, so a recycled row never
        // keeps the previous user's avatar.
        if (url != null && !url.isEmpty()) {
            FrescoImageLoader.loadSmall(avatar, url);
        } else {
            avatar.setImageURI((Uri) null);
        }
    }
}
