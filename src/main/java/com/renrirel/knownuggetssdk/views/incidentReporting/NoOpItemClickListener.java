/*
 * Implements RecyclerItemClickListener.OnItemClickListener with empty click and long-click
 * handlers, for places that need a listener but should react to nothing.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.view.View;

import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;

//No-op implementation of OnItemClickListener
class NoOpItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    @Override
    public void onClick(View view, int position) {
    }

    @Override
    public void onLongClick(View view, int position) {
    }
}
