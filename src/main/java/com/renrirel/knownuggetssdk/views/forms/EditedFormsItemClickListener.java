/*
 * Receives item taps from an EditedFormsView's recycler list and looks up the tapped item in that
 * view's adapter. formsView must be assigned before the first click, because it is dereferenced
 * without a null check.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.view.View;

import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;

class EditedFormsItemClickListener implements RecyclerItemClickListener.OnItemClickListener{
    EditedFormsView formsView;
    @Override
    public void onClick(View view, int position) {
        if(formsView.adapter != null){
            Object object = formsView.adapter.getItem(position);
            if(object != null){
                if(formsView.listener != null){

                }
            }
        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
