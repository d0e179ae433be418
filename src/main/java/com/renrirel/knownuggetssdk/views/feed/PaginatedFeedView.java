/*
 * Inflates the paginated feed layout into this RelativeLayout when the view is constructed. Each
 * of the three constructors calls initView, which attaches the layout's children directly to this
 * view.
 */
package com.renrirel.knownuggetssdk.views.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.renrirel.knownuggetssdk.LayoutIds;

public class PaginatedFeedView extends RelativeLayout {

    public PaginatedFeedView(Context context) {
        super(context);
        initView(context, null);
    }

    public PaginatedFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
    }

    public PaginatedFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
    }

    /**
     * The layout is inflated with this view as its parent and attached at once, so the inflated
     * children become direct children of this view; the attrs argument is not read.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(LayoutIds.view_feed_paginated, this);
    }
}
