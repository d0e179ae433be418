/*
 * Shows a paged leaderboard in a RecyclerView with two view types: user rows bound through
 * LeaderBoardUserAdapter.bindUser, and one optional loading row placed after them. The
 * loadingFooter flag is the only state behind that extra row, so item count, view type and the add
 * and remove calls all read it.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the paged master leaderboard (rank, avatar, name, designation), with a loading row at
 * the end while more pages may follow.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ROW = 0;
    private static final int LOADING = 1;

    private List<LeaderboardItem> items = new ArrayList<>();
    private boolean loadingFooter;

    public void setItems(List<LeaderboardItem> items) {
        this.items = items;
    }

    public void updateItems(List<LeaderboardItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only the first call inserts. The footer sits right after the rows, e.g. with 20 rows it
     * becomes position 20 and the count becomes 21.
     */
    public void addLoadingFooter() {
        if (!loadingFooter) {
            loadingFooter = true;
            notifyItemInserted(items.size());
        }
    }

    public void removeLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadingFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last user row is the footer.
        return position < items.size() ? ROW : LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ROW ? LayoutIds.row_leaderboard : LayoutIds.row_loading;
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (getItemViewType(position) == ROW) {
            LeaderBoardUserAdapter.bindUser(holder.itemView, position, items.get(position).getUser());
        }
    }
}
