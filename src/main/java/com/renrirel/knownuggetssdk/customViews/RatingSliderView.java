/*
 * Builds a tappable rating scale in code from plain setters. The setters only store values;
 * nothing appears until refresh runs. refresh clears the layout, adds a row of equal-width steps,
 * one per integer from minValue to maxValue, and then a row with the two end labels. A tap stores
 * the step's text as userRating, rebuilds the whole view so the highlight moves, and reports the
 * value with its zero-based position.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rating scale from the minimum to the maximum value, one tappable step each, with the labels
 * of both ends beneath it. The chosen step is highlighted and reported to the listener as its
 * value and its position on the scale.
 */
public class RatingSliderView extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChanged(String currentValue, int currentPosition);
    }

    private int minValue;
    private int maxValue;
    private String minLabelValue;
    private String maxLabelValue;
    /**
     * Compared as text with each step's number, so "7" selects step 7, while "07" or null selects
     * none.
     */
    private String userRating;
    private OnRatingChangeListener listener;

    public RatingSliderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RatingSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinLabelValue(String minLabelValue) {
        this.minLabelValue = minLabelValue;
    }

    public void setMaxLabelValue(String maxLabelValue) {
        this.maxLabelValue = maxLabelValue;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public void setListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the scale from the values set.
     */
    public void refresh() {
        removeAllViews();
        LinearLayout steps = new LinearLayout(getContext());
        steps.setOrientation(HORIZONTAL);
        // Both ends are included, so min 1 and max 5 give five steps. When min exceeds max, no
        // steps are added but the label row still appears.
        for (int value = minValue; value <= maxValue; value++) {
            final String text = String.valueOf(value);
            // Position counts from zero at the minimum. With min 1, tapping 7 gives position 6;
            // with min 0, it gives 7.
            final int position = value - minValue;
            TextView step = new TextView(getContext());
            step.setText(text);
            step.setGravity(Gravity.CENTER);
            step.setPadding(0, 24, 0, 24);
            boolean selected = text.equals(userRating);
            step.setSelected(selected);
            step.setBackgroundColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#EEEEEE"));
            step.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
            step.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    userRating = text;
                    // Rebuilding before notifying means the listener is called with the new choice
                    // already highlighted.
                    refresh();
                    if (listener != null) listener.onRatingChanged(text, position);
                }
            });
            // Zero width with weight 1 shares the row evenly among the steps.
            steps.addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(steps, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout labels = new LinearLayout(getContext());
        labels.setOrientation(HORIZONTAL);
        TextView min = new TextView(getContext());
        min.setText(minLabelValue);
        TextView max = new TextView(getContext());
        max.setText(maxLabelValue);
        // The max label is aligned to the end of its half of the row, while the min label keeps
        // the default start alignment.
        max.setGravity(Gravity.END);
        labels.addView(min, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        labels.addView(max, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(labels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
