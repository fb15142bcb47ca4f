package com.alvavex.svenbenny.mibkit.views;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animates the zoom of an {@link OverlayView} to a target scale around a fixed focus point, one
 * step per animation frame.
 */
final class ZoomAnimation implements Runnable {

    private static final float DURATION = 300f; // ms

    final OverlayView owner;
    private final long startTime;
    private final float startScale;
    private final float targetScale;
    private final float focusX;
    private final float focusY;
    private final boolean stretchToBounds;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * @param stretchToBounds true lets the scale pass the zoom limits by the overscroll margin
     */
    ZoomAnimation(OverlayView owner, float targetScale, float focusX, float focusY, boolean stretchToBounds) {
        this.owner = owner;
        owner.setState(TouchState.ANIMATE_ZOOM);
        this.startTime = System.currentTimeMillis();
        this.startScale = owner.currentScale;
        this.targetScale = targetScale;
        this.focusX = focusX;
        this.focusY = focusY;
        this.stretchToBounds = stretchToBounds;
    }

    @Override
    public void run() {
        // The fraction is capped at 1 so the last frame lands exactly on targetScale even when the
        // frame runs late; at 150 ms it is 0.5.
        final float elapsed = Math.min(1f, (System.currentTimeMillis() - startTime) / DURATION);
        final float t = interpolator.getInterpolation(elapsed);
        // With start 1, target 3 and t 0.5 this frame's scale is 2; from a current scale of 1.6
        // the step factor is 1.25.
        final float scale = startScale + t * (targetScale - startScale);
        // The step is the factor from the current scale to this frame's scale.
        owner.adjustScaleAtFocusPoint(scale / owner.currentScale, focusX, focusY, stretchToBounds);
        owner.setImageMatrix(owner.matrix);
        // Frames are re-posted until the full duration has passed, and only the last one returns
        // the state to IDLE.
        if (elapsed < 1f) {
            owner.runAnimation(this);
        } else {
            owner.setState(TouchState.IDLE);
        }
    }
}
