/*
 * Shows an image loaded in the background from a gallery URI or a file path, lets the user draw
 * strokes over it while draw mode is on, and returns to the caller with a result saying whether an
 * edited copy was saved. Loading and saving both run as Bolts tasks: the work runs in the
 * background, then a continuation on the UI thread updates views and hides the progress overlay.
 * The inner DrawView keeps finished strokes on an undo stack and undone ones on a redo stack, and
 * repaints from the undo stack on every draw. The activity and DrawView share the paint field and
 * the drawMode flag, so the color picker and draw button act on the view directly.
 */
package com.renrirel.knownuggetssdk.imageAnnotation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.ColorPickerAdapter;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.views.CircleView;

import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * Lets the user draw on an image and save the result.
 */

public class ImageAnnotationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton, drawButton, undoButton, redoButton, clearButton, saveButton;
    private TextView loadingText;
    /**
     * Assigned only in the gallery branch of onCreate, so for images loaded from a path it stays
     * null and finishWithResult returns a null orig_img_uri.
     */
    private Uri imageUri;
    /**
     * Read by DrawView.onTouchEvent; while false, touches are not consumed and no strokes are
     * drawn.
     */
    private boolean drawMode = false;
    private DrawView drawView;
    private CircleView circleView;
    private Bitmap bitmap;
    /**
     * Destination file for the saved drawing, taken from the launching intent and carried across
     * instance-state saves.
     */
    private String editImagePath;
    private FrameLayout progressLayout;
    /**
     * Created and owned by DrawView.initDrawing, so it is null until an image has loaded; the
     * color picker listener and finished strokes both work from this one object.
     */
    private Paint paint;
    private RecyclerView colorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_image_annotation);
        initViews();
        // saveImage later writes the annotated bitmap to this path.
        editImagePath = getIntent().getStringExtra("edited_image_path");
        // Both branches show the same progress text and hand their result to handleImageLoaded;
        // they differ only in whether the source is a content URI or a file path.
        if (getIntent().getBooleanExtra("is_gallery_img", false)) {
            showProgress(StringResources.loading_text);
            imageUri = getIntent().getParcelableExtra("image_uri");
            // Decoding runs off the UI thread, while the continuation uses Task.UI_THREAD_EXECUTOR
            // because handleImageLoaded adds views.
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return ImageUtils.getBitmapFromUri(ImageAnnotationActivity.this, imageUri);
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) {
                    handleImageLoaded(task);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            showProgress(StringResources.loading_text);
            final String imagePath = getIntent().getStringExtra("image_path");
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return ImageUtils.getBitmapFromPath(imagePath);
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) {
                    handleImageLoaded(task);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Handle the result of a image load attempt.
     *
     * @param task The task result.
     */
    private void handleImageLoaded(Task<Bitmap> task) {
        // The overlay is hidden first so it disappears on success and on every failure path.
        hideProgress();
        String errMsg = null;
        if (task.isCancelled()) {
            errMsg = "Task is cancelled";
        } else if (task.isFaulted()) {
            errMsg = "Task is faulted";
        } else {
            bitmap = task.getResult();
            // A null bitmap from a task that neither faulted nor was cancelled leaves errMsg null,
            // so only the toast is shown and nothing is logged.
            if (bitmap != null) {
                // DrawView exists only once a bitmap has loaded, so drawView stays null while
                // loading and after a failure; the null checks in the undo, redo, clear and save
                // paths depend on this.
                drawView = new DrawView(ImageAnnotationActivity.this);
                drawView.setAdjustViewBounds(true);
                drawView.setImageBitmap(bitmap);
                ((LinearLayout) findViewById(ViewIds.llDrawing)).addView(drawView);
                return;
            }
        }
        if (errMsg != null) {
            Logger.logError("ImageAnnotationActivity", errMsg);
        }
        showToast(StringResources.error_loading_image);
    }

    /**
     * Inits all views.
     */
    private void initViews() {
        progressLayout = findViewById(ViewIds.flProgress);
        loadingText = findViewById(ViewIds.tvLoadingText);
        backButton = findViewById(ViewIds.ivBack);
        drawButton = findViewById(ViewIds.ivDraw);
        clearButton = findViewById(ViewIds.ivClear);
        undoButton = findViewById(ViewIds.ivUndo);
        redoButton = findViewById(ViewIds.ivRedo);
        saveButton = findViewById(ViewIds.ivSave);
        colorPicker = findViewById(ViewIds.rvColorPicker);
        circleView = findViewById(ViewIds.cvDraw);
        backButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        setupColorPicker();
    }

    /**
     * Handle the result of a save attempt.
     *
     * @param task The task result.
     */
    private void handleSaveResult(Task<Bitmap> task) {
        // Second step of the save chain started by saveImage: the blank bitmap arrives here on the
        // UI thread, and the file write is then handed to handleSaveComplete.
        String errMsg = null;
        if (task.isCancelled()) {
            errMsg = "Task is cancelled";
            hideProgress();
        } else if (task.isFaulted()) {
            errMsg = "Task is faulted";
            hideProgress();
        } else {
            Bitmap newBitmap = task.getResult();
            if (newBitmap != null) {
                // Renders the view, image plus strokes, onto the blank bitmap sized to the view.
                final Canvas newBitmapCanvas = new Canvas(newBitmap);
                drawView.draw(newBitmapCanvas);
                if (drawView != null) {
                    // saveImage turned the cache off before the save started, so enabling it here
                    // makes getDrawingCache build a fresh capture of the view's current content;
                    // that capture is what gets written.
                    drawView.setDrawingCacheEnabled(true);
                    final Bitmap drawingCache = drawView.getDrawingCache();
                    // Only on this path does the progress overlay stay up; handleSaveComplete
                    // hides it after the write finishes.
                    Task.callInBackground(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return (ImageUtils.saveBitmap(editImagePath, drawingCache));
                        }
                    }).continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) {
                            handleSaveComplete(task);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                    return;
                }
            }
            // Reached when the background step returned a null bitmap; nothing is logged, but the
            // overlay is hidden and the error toast is shown.
            hideProgress();
        }
        if (errMsg != null) {
            Logger.logError("ImageAnnotationActivity", errMsg);
        }
        showToast(StringResources.error_saving_image);
    }

    /**
     * Inits colors picker view
     */
    private void setupColorPicker() {
        // Horizontal, non-reversed list so the colors form a single row.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorPicker.setLayoutManager(manager);
        colorPicker.setHasFixedSize(true);
        ColorPickerAdapter adapter = new ColorPickerAdapter(this);
        adapter.setColorSelectListener(new ColorPickerAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                // paint is null until DrawView is constructed, so picking a color before the image
                // loads changes only the indicator circle.
                if (paint != null) {
                    paint.setColor(color);
                }
                // The circle shown in draw mode acts as a preview of the selected stroke color.
                circleView.setCircleColor(color);
            }
        });
        colorPicker.setAdapter(adapter);
    }

    /**
     * Handle the result of a save attempt.
     *
     * @param task The task result.
     */
    private void handleSaveComplete(Task<Boolean> task) {
        // Final step of the save chain; it hides the overlay for every outcome.
        hideProgress();
        String errMsg = null;
        if (task.isCancelled()) {
            errMsg = "Task is cancelled";
        } else if (task.isFaulted()) {
            errMsg = "Task is faulted";
        } else {
            boolean result = task.getResult();
            // Only a true result finishes the activity; false, a cancelled task or a faulted task
            // keeps the user on screen with an error toast.
            if (result) {
                finishWithResult(true);
                return;
            }
        }
        if (errMsg != null) {
            Logger.logError("ImageAnnotationActivity", errMsg);
        }
        showToast(StringResources.error_saving_image);
    }

    /**
     * Shows the loading progress view with the given text.
     */
    private void showProgress(int id) {
        progressLayout.setVisibility(View.VISIBLE);
        loadingText.setText(id);
    }

    /**
     * Hides the system status bar.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Display a toast with the given message
     *
     * @param messageId Message to be displayed
     */
    private void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancel all editing and exit the activity.
     */
    private void cancelAndExit() {
        finishWithResult(false);
    }

    /**
     * Clear a drawn images.
     */
    private void clearDrawing() {
        clearAllStrokes();
    }

    /**
     * Finish the activity with the given result.
     *
     * @param isEdited True if the original image was edited false otherwise.
     */
    private void finishWithResult(boolean isEdited) {
        Intent intent = new Intent();
        intent.putExtra("is_edited", isEdited);
        intent.putExtra("orig_img_uri", imageUri);
        // RESULT_OK is sent for both saved and unsaved exits, so callers must read the is_edited
        // extra to know whether the file at edited_image_path was written.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Clear all strokes in DrawView.
     */
    private void clearAllStrokes() {
        if (drawView != null) {
            // Both stacks are emptied, so a clear cannot be undone or redone, and onSaveClicked
            // then treats the image as unedited.
            drawView.undoStack.clear();
            drawView.redoStack.clear();
            drawView.bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawView.invalidate();
        }
    }

    /**
     * Undo last stroke in DrawView.
     */
    private void undoStroke() {
        if (drawView != null) {
            drawView.undo();
        }
    }

    /**
     * Redo last stroke in DrawView.
     */
    private void redoStroke() {
        if (drawView != null) {
            drawView.redo();
        }
    }

    /**
     * Toggle drawing aka allow touch
     */
    private void toggleDrawMode() {
        drawMode = !drawMode;
        if (drawMode) {
            // The color row is made INVISIBLE and keeps its layout space, while the circle is made
            // GONE and gives its space up.
            circleView.setVisibility(View.VISIBLE);
            colorPicker.setVisibility(View.VISIBLE);
        } else {
            circleView.setVisibility(View.GONE);
            colorPicker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * First step of saving: it creates a blank bitmap the size of the view in the background, then
     * passes it to handleSaveResult on the UI thread. If no image has loaded, it only shows a
     * toast.
     */
    private void saveImage() {
        if (drawView != null) {
            showProgress(StringResources.crop__saving);
            // Drops any earlier drawing cache so handleSaveResult captures the strokes as they are
            // now.
            drawView.setDrawingCacheEnabled(false);
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return ImageUtils.createBitmap(drawView.getWidth(), drawView.getHeight());
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) {
                    handleSaveResult(task);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            showToast(StringResources.something_went_wrong);
        }
    }

    /**
     * Hides the loading progress view.
     */
    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Called when user clicks on Save
     * If any changes are made then called file saving
     * If no changes are made then return to previous screen
     */
    public void onSaveClicked() {
        // An empty undo stack counts as no edit, including when every stroke was undone and sits
        // only on the redo stack. A null drawView falls through to saveImage, which shows the
        // error toast.
        if (drawView != null && drawView.undoStack.isEmpty()) {
            // No edit made
            finishWithResult(false);
        } else {
            saveImage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the back button: RESULT_OK with is_edited false, not RESULT_CANCELED.
        finishWithResult(false);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id through an if chain, and clicks on any other view are ignored.
        if (view.getId() == ViewIds.ivBack) {
            cancelAndExit();
        } else if (view.getId() == ViewIds.ivClear) {
            clearDrawing();
        } else if (view.getId() == ViewIds.ivUndo) {
            undoStroke();
        } else if (view.getId() == ViewIds.ivRedo) {
            redoStroke();
        } else if (view.getId() == ViewIds.ivDraw) {
            toggleDrawMode();
        } else if (view.getId() == ViewIds.ivSave) {
            onSaveClicked();
        }
    }

    /**
     * Non-static inner view, so it reads the activity's drawMode and replaces the activity's paint
     * field when created. A stroke in progress lives in currentPath, and finished strokes are
     * copied into Stroke objects on the stacks.
     */
    public class DrawView extends AppCompatImageView {
        private Path currentPath;
        private float lastX, lastY;
        /**
         * Top of the stack is the newest visible stroke; undo moves it to redoStack, and a new
         * stroke clears redoStack.
         */
        private Stack<Stroke> undoStack = new Stack<>();
        private Stack<Stroke> redoStack = new Stack<>();
        /**
         * Created without a backing bitmap; endStroke and clearAllStrokes draw on it, but onDraw
         * repaints strokes only from undoStack.
         */
        private Canvas bitmapCanvas;

        public DrawView(Context context) {
            this(context, null);
        }

        public DrawView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initDrawing();
        }

        private void initDrawing() {
            setAdjustViewBounds(true);
            setScaleType(ScaleType.CENTER_INSIDE);
            currentPath = new Path();
            // Replaces the shared activity paint with red, width 10, round caps and joins, so
            // every new DrawView resets the color choice.
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(10);
            bitmapCanvas = new Canvas();
        }

        private void startStroke(float x, float y) {
            // Starting a new stroke discards the redo history, as in usual undo/redo behavior.
            redoStack.clear();
            currentPath.reset();
            currentPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        private void moveStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under 4 pixels on both axes are ignored and do not update the last point. From
            // (0,0), a move to (2,3) is skipped, while a move to (10,2) adds a quadratic curve
            // with control point (0,0) ending at the midpoint (5,1), and (10,2) becomes the last
            // point.
            if (dx >= 4 || dy >= 4) {
                // Curving through midpoints, with the previous touch point as control, smooths the
                // line compared with joining raw touch points.
                currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
        }

        private void endStroke() {
            // Extends the path from the last midpoint to the last accepted touch point, so the
            // stroke ends where the finger last registered.
            currentPath.lineTo(lastX, lastY);
            bitmapCanvas.drawPath(currentPath, paint);
            // Stroke copies the path and paint, so the reset below and later color changes do not
            // alter strokes already on the stack.
            undoStack.push(new Stroke(currentPath, paint));
            currentPath.reset();
        }

        public void undo() {
            // An empty stack makes undo a no-op; redo follows the same rule with redoStack.
            if (!undoStack.empty()) {
                Stroke lastStroke = undoStack.pop();
                redoStack.push(lastStroke);
                invalidate();
            }
        }

        public void redo() {
            if (!redoStack.empty()) {
                Stroke lastStroke = redoStack.pop();
                undoStack.push(lastStroke);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Stack iterates from its bottom, so strokes paint oldest first and newer strokes
            // cover older ones; undone strokes vanish because only undoStack is drawn.
            for (Stroke stroke : undoStack) {
                canvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
            // Draws the stroke still in progress with the current paint, which is empty after
            // reset between strokes.
            canvas.drawPath(currentPath, paint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets the touch pass to other handlers when draw mode is off.
            if(!drawMode){
                return false;
            }
            float x = event.getX();
            float y = event.getY();

            // Other actions, such as cancel, leave the path unchanged but still trigger a redraw
            // and consume the event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveStroke(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    break;
            }
            invalidate();
            return true;
        }

        /**
         * Snapshot of one finished stroke: a copied path and a copied paint, so its color and
         * shape are fixed when it is pushed.
         */
        private class Stroke {
            private Path path;
            private Paint paint;

            Stroke(Path path, Paint paint) {
                this.paint = new Paint(paint);
                this.path = new Path(path);
            }

            Paint getPaint() {
                return paint;
            }

            Path getPath() {
                return path;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // Current field values act as defaults, so missing keys keep what onCreate read from
            // the intent.
            editImagePath = state.getString("editImagePath", editImagePath);
            drawMode = state.getBoolean("isDrawMode", drawMode);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle toSave, PersistableBundle pb) {
        // Writes the same keys that onRestoreInstanceState reads.
        toSave.putString("editImagePath", editImagePath);
        toSave.putBoolean("isDrawMode", drawMode);
        super.onSaveInstanceState(toSave, pb);
    }
}
