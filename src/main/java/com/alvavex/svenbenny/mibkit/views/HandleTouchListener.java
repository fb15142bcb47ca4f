/*
 * Highlights the scrubber drawer's handle while a finger is down on the scrubber and clears it on
 * lift.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.MotionEvent;
import android.view.View;

final class HandleTouchListener implements View.OnTouchListener {

    final ScrubberDrawer drawer;

    HandleTouchListener(ScrubberDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            drawer.setHandleHighlight(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            drawer.setHandleHighlight(false);
        }
        // Returning false leaves the event unconsumed, so the scrubber still handles the touch
        // itself.
        return false;
    }
}
