/*
 * Turns touch events on a view into four-direction swipe callbacks by feeding them to a
 * GestureDetector and classifying each fling by its dominant axis.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeGestureListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new FlingDetector());
    }


    private final class FlingDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement picks the axis, and both its distance and velocity must
                // exceed 100; e.g. dx 150, dy 40, vx 300 calls onSwipeRight, while dx 80 calls
                // nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
                // True whenever the checks ran, even if no threshold was met; an exception from
                // them or from a swipe callback is printed and the fling is reported as unhandled.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer becomes the touch result, so the view keeps receiving the gesture
        // only while the detector consumes it.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
        throw new NullPointerException();
    }

    public void onSwipeLeft() {
        throw new NullPointerException();
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
