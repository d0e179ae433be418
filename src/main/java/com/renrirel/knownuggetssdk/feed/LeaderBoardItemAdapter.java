/*
 * Renders each row of an ArrayAdapter-backed list of leaderboard items. The shared bindUser fills
 * in rank, name, designation and avatar, and this adapter adds the item's score text. A recycled
 * convertView is reused instead of inflating row_leaderboard again.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;

import java.util.List;

/**
 * Rows of a badge's leaderboard: rank, avatar, name and designation of each user, with his score.
 */
public class LeaderBoardItemAdapter extends ArrayAdapter<LeaderboardItem> {

    public LeaderBoardItemAdapter(Context context, int resource, List<LeaderboardItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false lets the list attach the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(LayoutIds.row_leaderboard, parent, false);
        LeaderboardItem item = getItem(position);
        LeaderBoardUserAdapter.bindUser(row, position, item.getUser());
        ((TextView) row.findViewById(ViewIds.LeaderBoardScore)).setText(String.valueOf(item.getScore()));
        return row;
    }
}
