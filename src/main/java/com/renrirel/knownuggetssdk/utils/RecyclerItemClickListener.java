/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. A GestureDetector
 * decides which gesture happened, and the listener receives the child under the touch point and
 * its adapter position.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

  private OnItemClickListener listener;
  private GestureDetector gestureDetector;

  public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
    this.listener = listener;

    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      // Returning true makes the detector report the finger-up of a single tap, which
      // onInterceptTouchEvent turns into onClick.
      @Override public boolean onSingleTapUp(MotionEvent e) {
        return true;
      }

      @Override public void onLongPress(MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if(childView!=null && listener!=null){
          listener.onLongClick(childView, recyclerView.getChildAdapterPosition(childView));
        }

      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {

    View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());

    // The detector sees only events over a child while a listener is set, because the check
    // short-circuits before it.
    if(childView!=null  && listener!=null && gestureDetector.onTouchEvent(event)){
      listener.onClick(childView,recyclerView.getChildAdapterPosition(childView));
    }

    // Returning false never takes the gesture, so the rows and scrolling still receive every
    // event.
    return false;
  }

  @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }


  public interface OnItemClickListener{
    public void onClick(View childView, int position);
    public void onLongClick(View childView, int position);
  }
}
