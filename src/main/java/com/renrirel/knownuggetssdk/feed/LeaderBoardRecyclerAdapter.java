/*
 * Binds a list of LeaderBoardResult entries into row_leaderboard rows held by RowHolder, which
 * looks up the avatar, name and score views once per created row. Each bind writes the name, the
 * overall points and the avatar. The avatar goes through LeaderBoardUserAdapter.loadAvatar, so an
 * entry without an avatar clears the recycled image.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the live leaderboard below its toppers: avatar, name and overall points.
 */
public class LeaderBoardRecyclerAdapter extends RecyclerView.Adapter<LeaderBoardRecyclerAdapter.RowHolder> {

    private List<LeaderBoardResult> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy, so getItemCount and binds read whatever
     * it holds at that time.
     */
    public void setItems(List<LeaderBoardResult> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_leaderboard, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        LeaderBoardResult result = items.get(position);
        holder.name.setText(result.getName());
        // An entry with no points object shows "0" rather than failing on getOverall; otherwise
        // the overall value is printed as is, e.g. 42 becomes "42".
        holder.score.setText(result.getPoints() == null ? "0" : String.valueOf(result.getPoints().getOverall()));
        LeaderBoardUserAdapter.loadAvatar(holder.avatar, result.getAvatar());
    }

    static class RowHolder extends BaseViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView score;

        RowHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ViewIds.LeaderAvatar);
            name = itemView.findViewById(ViewIds.LeaderAvatarName);
            score = itemView.findViewById(ViewIds.LeaderBoardScore);
        }
    }
}
