/*
 * Holds the placeholder row that the survey adapter shows for a question whose type matches none
 * of the types it knows.
 */
package com.renrirel.knownuggetssdk.survey.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
