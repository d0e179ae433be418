/*
 * Forwards a tap on a list row to the owning MyNuggetsView's listener, first logging a nugget-open
 * event, with the row's data read from the owner's adapter at the tapped position; long presses do
 * nothing.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import android.view.View;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;

class FeedItemClickListener implements RecyclerItemClickListener.OnItemClickListener {

    MyNuggetsView owner;

    @Override
    public void onClick(View view, int position) {
        // owner must be assigned before the first tap. The item is fetched again by position on
        // each call, so it reflects whatever the adapter holds at that moment.
        if (owner.adapter != null && owner.adapter.getItem(position) != null && owner.listener != null) {
            Helper.recordNuggetOpenEvent(owner.getContext(), owner.adapter.getItem(position).getNugget().getKey(), "MyNugget");
            owner.listener.nuggetSelected(owner.adapter.getItem(position).getNugget(),
                    owner.adapter.getItem(position).getAuthor(), owner.adapter.getItem(position).isBookmarked(), owner.adapter.getItem(position).isLiked());
        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
