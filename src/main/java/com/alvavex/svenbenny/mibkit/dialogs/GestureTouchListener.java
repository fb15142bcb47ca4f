package com.alvavex.svenbenny.mibkit.dialogs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that passes touch events on to the gesture detector.
 */
final class GestureTouchListener implements View.OnTouchListener {
    final VerticalFragment owner;

    GestureTouchListener(VerticalFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Returning true consumes every touch, so the view itself never handles the events. Only
        // the gesture detector sees them.
        owner.gestureDetector.onTouchEvent(event);
        return true;
    }
}
