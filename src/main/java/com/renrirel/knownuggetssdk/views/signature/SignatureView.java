/*
 * Collects finger strokes into one Path and draws it with a black, round-capped paint. A touch
 * down starts a new stroke, and each move and the lift extend it with a straight segment, then
 * trigger a redraw. The empty flag records whether any segment has been added, and clearCanvas
 * resets the path and the flag together. getSignatureBitmap draws the same path with the same
 * paint onto a white bitmap of the view's current size, so it holds every stroke since the last
 * clear.
 */
package com.renrirel.knownuggetssdk.views.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger: each stroke is drawn as a black line; the signature is given as
 * a bitmap on white.
 */
public class SignatureView extends View {

    /**
     * Holds every stroke since the last clear; each moveTo on touch down starts a separate
     * contour, so strokes are not joined to one another.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean empty = true;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                // Returning true claims the gesture, which is what makes the MOVE and UP events of
                // the same touch reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // UP also adds a segment, so a single tap with no movement already counts as
                // drawing and clears the empty flag.
                empty = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    public void clearCanvas() {
        path.reset();
        empty = true;
        invalidate();
    }

    /**
     * True until a stroke is drawn, and again after clearCanvas.
     */
    public boolean isBitmapEmpty() {
        return empty;
    }

    public Bitmap getSignatureBitmap() {
        // Before layout the width and height are 0, which Bitmap.createBitmap rejects, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
