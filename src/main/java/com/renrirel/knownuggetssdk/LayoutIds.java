package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.layout ids, for setContentView and LayoutInflater.inflate.
 */
public final class LayoutIds {
    public static final int feed_list_item_v1 = R.layout.feed_list_item_v1;
    public static final int incident_list_item = R.layout.incident_list_item;
    public static final int item_pinned_nuggets = R.layout.item_pinned_nuggets;
    public static final int activity_carousel = R.layout.activity_carousel;
    public static final int activity_error = R.layout.activity_error;
    public static final int activity_pdf_render = R.layout.activity_pdf_render;
}
