package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.styleable: each attribute set and the index of each of its attributes, for
 * obtainStyledAttributes and the TypedArray getters.
 */
public final class Styleable {
    public static final int[] MyCoursesView = R.styleable.MyCoursesView;
    public static final int MyCoursesView_courseType = R.styleable.MyCoursesView_courseType;
    public static final int[] RecyclerViewFeed = R.styleable.RecyclerViewFeed;
    public static final int RecyclerViewFeed_classificationType = R.styleable.RecyclerViewFeed_classificationType;
}
