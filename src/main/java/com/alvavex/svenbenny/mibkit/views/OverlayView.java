package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An image that can be zoomed with a pinch or a double tap and panned with a drag or a fling,
 * within a minimum and maximum zoom. A single tap and a long press go to the view's click and
 * long click listeners.
 */
public class OverlayView extends ImageView {

    // A pinch may pass the zoom limits by this much; the zoom springs back when it ends.
    private static final float OVERSCALE_MIN = .75f;
    /**
     * For example, maxScale 3 lets a pinch reach 3.75, and minScale 1 lets it shrink to 0.75.
     */
    private static final float OVERSCALE_MAX = 1.25f;

    /**
     * Zoom relative to the image fitted to the view by the scale type; 1 is the fitted size.
     */
    float currentScale = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    /**
     * These are recomputed only in setMinZoom and setMaxZoom. Assigning minScale or maxScale
     * directly leaves them stale.
     */
    private float stretchedMinScale = OVERSCALE_MIN * minScale;
    private float stretchedMaxScale = OVERSCALE_MAX * maxScale;

    Matrix matrix = new Matrix();
    /**
     * Scratch array for the matrix values, shared by every method that reads the matrix.
     */
    private final float[] values = new float[9];

    TouchState state = TouchState.IDLE;
    Fling activeAnimation;

    private ImageView.ScaleType fitScaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean drawReady;
    private ViewState pendingZoom;

    int viewWidth;
    int viewHeight;
    // Size of the image at zoom 1.
    private float fittedWidth;
    private float fittedHeight;

    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    View.OnTouchListener userTouchListener;

    public OverlayView(Context context) {
        super(context);
        // The super calls reach ImageView directly. The overrides of setScaleType and
        // setOnTouchListener below would only store the value.
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, (byte) 0));
        gestureDetector = new GestureDetector(context, new GestureListener());
        setImageMatrix(matrix);
        // The view always draws through its matrix; other scale types are kept as the fit mode.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        // Registered through super, because the override only stores a user listener.
        super.setOnTouchListener(new TouchListener(this, (byte) 0));
    }

    /**
     * The listener sees every touch first; zoom and pan run after it whatever it returns.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        userTouchListener = listener;
    }

    /**
     * Sets how the image is fitted to the view at zoom 1; the view itself always draws through
     * its matrix.
     */
    @Override
    public void setScaleType(ImageView.ScaleType type) {
        // MATRIX goes to ImageView. Any other type becomes the fit mode, and is applied at once
        // only after the first ready draw.
        if (type == ImageView.ScaleType.MATRIX) {
            super.setScaleType(type);
        } else {
            fitScaleType = type;
            if (drawReady) {
                fitImageToView();
            }
        }
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        // Reports the fit mode, not the MATRIX type the view draws with.
        return fitScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refits at the current zoom. Nothing happens while the view has no size.
        fitImageToView();
    }

    void setState(TouchState state) {
        this.state = state;
    }

    public void setMaxZoom(float max) {
        maxScale = max;
        stretchedMaxScale = OVERSCALE_MAX * maxScale;
    }

    public void setMinZoom(float min) {
        minScale = min;
        stretchedMinScale = OVERSCALE_MIN * minScale;
    }

    /**
     * Zooms to scale with the given point of the image in the middle of the view.
     *
     * @param focusXRatio x of the point as a fraction of the image width
     * @param focusYRatio y of the point as a fraction of the image height
     */
    public void setZoom(float scale, float focusXRatio, float focusYRatio) {
        if (!drawReady) {
            // Without a size and an image the zoom cannot be placed yet; it is applied at the
            // first draw that has both.
            pendingZoom = new ViewState(this, scale, focusXRatio, focusYRatio, fitScaleType);
            return;
        }
        // Starting from the fitted image at zoom 1 makes scale absolute rather than multiplied
        // onto the old zoom.
        currentScale = 1f;
        fitImageToView();
        // Stretch is true, so scale may go past minScale and maxScale up to the pinch limits.
        adjustScaleAtFocusPoint(scale, viewWidth / 2f, viewHeight / 2f, true);
        matrix.getValues(values);
        // This puts the focus point at the view centre. For example, ratio 0.5 of a 2000 px wide
        // image in a 1000 px view gives a translation of -(1000 - 500) = -500.
        values[Matrix.MTRANS_X] = -((focusXRatio * getImageWidth()) - (viewWidth * 0.5f));
        values[Matrix.MTRANS_Y] = -((focusYRatio * getImageHeight()) - (viewHeight * 0.5f));
        matrix.setValues(values);
        // Clamping can move a point near an image edge away from the exact centre.
        fixTranslation();
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The image is refitted to the new size and keeps its zoom.
        fitImageToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is loaded later than the view is laid out, so the zoom waits for both.
        if (getDrawable() != null && viewWidth > 0 && viewHeight > 0) {
            drawReady = true;
            if (pendingZoom != null) {
                // Cleared before the call, so the stored zoom is applied once.
                final ViewState zoom = pendingZoom;
                pendingZoom = null;
                // The fit mode in force when setZoom was called is restored before the zoom is
                // applied.
                fitScaleType = zoom.scaleType;
                setZoom(zoom.scale, zoom.focusX, zoom.focusY);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Fits the image into the view by the scale type, at the current zoom and centred.
     */
    private void fitImageToView() {
        final Drawable drawable = getDrawable();
        // No image, an image without intrinsic size, or an unsized view leaves the matrix as it
        // is.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();
        float scaleX = (float) viewWidth / drawableWidth;
        float scaleY = (float) viewHeight / drawableHeight;
        // Scales per axis. For example, a 1000x500 view and a 500x500 image give 2 and 1. FIT_XY
        // keeps both, CENTER_CROP takes 2, and the default case takes 1.
        switch (fitScaleType) {
            case CENTER:
                scaleX = scaleY = 1f;
                break;
            case CENTER_CROP:
                scaleX = scaleY = Math.max(scaleX, scaleY);
                break;
            case CENTER_INSIDE:
                // CENTER_INSIDE never enlarges, because the fit is capped at 1.
                scaleX = scaleY = Math.min(1f, Math.min(scaleX, scaleY));
                break;
            case FIT_XY:
                break;
            default:
                scaleX = scaleY = Math.min(scaleX, scaleY);
                break;
        }
        // The fitted size excludes the zoom; getImageWidth and getImageHeight multiply it back in.
        fittedWidth = scaleX * drawableWidth;
        fittedHeight = scaleY * drawableHeight;

        matrix.setScale(scaleX * currentScale, scaleY * currentScale);
        // The zoomed image is centred first, then clamped.
        matrix.postTranslate((viewWidth - getImageWidth()) / 2f, (viewHeight - getImageHeight()) / 2f);
        fixTranslation();
        setImageMatrix(matrix);
    }

    float getImageWidth() {
        return fittedWidth * currentScale;
    }

    float getImageHeight() {
        return fittedHeight * currentScale;
    }

    /**
     * Multiplies the zoom by factor around the focus point (view coordinates), within the zoom
     * limits; stretch allows the wider limits of a pinch.
     */
    void adjustScaleAtFocusPoint(float factor, float focusX, float focusY, boolean stretch) {
        final float lowerScale = stretch ? stretchedMinScale : minScale;
        final float upperScale = stretch ? stretchedMaxScale : maxScale;

        final float origScale = currentScale;
        // The zoom is clamped and factor recomputed, so the matrix gets only the allowed change.
        // For example, at zoom 3 with a limit of 3.75, factor 2 becomes 1.25.
        currentScale *= factor;
        if (currentScale > upperScale) {
            currentScale = upperScale;
            factor = upperScale / origScale;
        } else if (currentScale < lowerScale) {
            currentScale = lowerScale;
            factor = lowerScale / origScale;
        }

        // Scaling about the focus keeps that point of the image in place on screen.
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        // An image smaller than the view is kept centred.
        matrix.getValues(values);
        if (getImageWidth() < viewWidth) {
            values[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2f;
        }
        if (getImageHeight() < viewHeight) {
            values[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2f;
        }
        matrix.setValues(values);
    }

    /**
     * Moves the image back so that no gap shows at an edge while it is larger than the view, and
     * so that it stays inside the view while it is smaller.
     */
    void fixTranslation() {
        matrix.getValues(values);
        final float fixX = getFixTranslation(values[Matrix.MTRANS_X], viewWidth, getImageWidth());
        final float fixY = getFixTranslation(values[Matrix.MTRANS_Y], viewHeight, getImageHeight());
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /**
     * Returns the shift that brings trans back into range. For content 1500 in a view of 1000 the
     * range is -500..0, so trans 40 gives -40.
     */
    private float getFixTranslation(float trans, float viewSize, float contentSize) {
        final float minTrans;
        final float maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    /**
     * A drag only moves the image along an axis where it is larger than the view.
     */
    float getDragTranslation(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    void runAnimation(Runnable animation) {
        // The runnable runs on the next animation frame. Fling posts itself again this way each
        // frame.
        ViewCompat.postOnAnimation(this, animation);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(values);
        final float x = values[Matrix.MTRANS_X];
        if (getImageWidth() < viewWidth) {
            return false;
        } else if (x >= -1 && direction < 0) {
            return false;
        } else if (Math.abs(x) + viewWidth + 1 >= getImageWidth() && direction > 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        matrix.getValues(values);
        final float y = values[Matrix.MTRANS_Y];
        if (getImageHeight() < viewHeight) {
            return false;
        } else if (y >= -1 && direction < 0) {
            return false;
        } else if (Math.abs(y) + viewHeight + 1 >= getImageHeight() && direction > 0) {
            return false;
        }
        return true;
    }

    /**
     * Taps, long presses, double taps and flings on the image.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap is confirmed only after the double-tap timeout, so a double tap is
            // never also a click.
            return performClick();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only one fling runs at a time; a new one stops the last.
            if (activeAnimation != null) {
                activeAnimation.cancel();
            }
            activeAnimation = new Fling((int) velocityX, (int) velocityY);
            runAnimation(activeAnimation);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Ignored unless no other gesture or fling is running.
            if (state != TouchState.IDLE) {
                return false;
            }
            // A double tap switches between the minimum and the maximum zoom.
            final float target = currentScale == minScale ? maxScale : minScale;
            runAnimation(new ZoomAnimation(OverlayView.this, target, e.getX(), e.getY(), false));
            return true;
        }
    }

    /**
     * Keeps the image moving after a fling, slowing down, until it stops or reaches an edge.
     */
    final class Fling implements Runnable {

        private final OverScroller scroller;
        private int currX;
        private int currY;

        Fling(int velocityX, int velocityY) {
            // The state is FLING from creation on, so double taps are ignored until the fling ends
            // or is cancelled.
            setState(TouchState.FLING);
            scroller = new OverScroller(getContext());
            matrix.getValues(values);
            final int startX = (int) values[Matrix.MTRANS_X];
            final int startY = (int) values[Matrix.MTRANS_Y];
            final int minX;
            final int maxX;
            final int minY;
            final int maxY;
            // On an axis where the image fits, min and max equal the start, so the fling cannot
            // move it along that axis.
            if (getImageWidth() > viewWidth) {
                // For example, image 1500 and view 1000 let the translation run from -500 to 0.
                minX = viewWidth - (int) getImageWidth();
                maxX = 0;
            } else {
                minX = maxX = startX;
            }
            if (getImageHeight() > viewHeight) {
                minY = viewHeight - (int) getImageHeight();
                maxY = 0;
            } else {
                minY = maxY = startY;
            }
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
            currX = startX;
            currY = startY;
        }

        void cancel() {
            setState(TouchState.IDLE);
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // A cancelled fling stops posting itself.
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                final int newX = scroller.getCurrX();
                final int newY = scroller.getCurrY();
                // The scroller gives absolute positions, but only the step since the last frame is
                // applied, because fixTranslation may have moved the matrix.
                matrix.postTranslate(newX - currX, newY - currY);
                currX = newX;
                currY = newY;
                fixTranslation();
                setImageMatrix(matrix);
                runAnimation(this);
            } else {
                // The state returns to IDLE when the scroller ends, so double taps work again.
                setState(TouchState.IDLE);
            }
        }
    }
}
