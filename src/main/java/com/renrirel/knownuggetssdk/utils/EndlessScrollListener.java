/*
 * Asks a subclass for the next page when a RecyclerView scrolls to its last item. It reads
 * positions from the given LinearLayoutManager and checks the subclass's loading and last-page
 * flags so that no duplicate requests are made.
 */
package com.renrirel.knownuggetssdk.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

  private LinearLayoutManager layoutManager;

  protected EndlessScrollListener(LinearLayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  public abstract void onLoadMore();

  public abstract boolean isLoading();

  public abstract boolean isLastPage();

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    int visibleItemCount = layoutManager.getChildCount();
    int totalItemCount = layoutManager.getItemCount();
    int firstVisibleItemPostion = layoutManager.findFirstVisibleItemPosition();

    if (!isLoading() && !isLastPage()) {
      // For example 5 visible rows starting at position 15 of 20 gives 20 >= 20, so more is
      // loaded; position -1 means no visible item.
      if ((visibleItemCount + firstVisibleItemPostion >= totalItemCount) && firstVisibleItemPostion >= 0) {
        onLoadMore();
      }
    }

  }
}
