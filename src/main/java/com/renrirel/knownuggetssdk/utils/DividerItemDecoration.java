/*
 * Draws a horizontal divider over the RecyclerView below each visible row, reusing the one
 * drawable loaded in the constructor for every row.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.DrawableResources;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  private Drawable divider;

  /**
   * Default divider will be used
   */
  public DividerItemDecoration(Context context) {

    divider = context.getResources().getDrawable(DrawableResources.line_divider);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

    // The divider spans the parent's width minus its left and right padding, so it lines up with
    // the padded content area.
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Each divider starts below the child's bottom margin and is as tall as the drawable's
      // intrinsic height; the last visible child gets one too.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
}
