/*
 * Handles taps on rows of a ResponsesDetailListView list by fetching the DraftForm at the tapped
 * position from that view's adapter, returning early when there is no draft there; long taps do
 * nothing, and listView must be assigned before the first tap arrives.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import android.view.View;

import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;
import com.renrirel.knownuggetssdk.views.forms.draft.DraftForm;

class FormClickListener implements RecyclerItemClickListener.OnItemClickListener {
    ResponsesDetailListView listView;


    @Override
    public void onClick(View view, int position) {
        if (listView.adapter != null) {

            DraftForm draft = listView.adapter.getItem(position);

            if (draft == null) {
                return;
            }

            ResponsesDetailListView.EditFormsViewListener listener = listView.listener;
        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
