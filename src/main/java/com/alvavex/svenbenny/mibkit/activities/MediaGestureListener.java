/*
 * Gesture listener for MediaActivity whose single-tap callbacks both return true, so the
 * activity's detector reports a tap and the activity closes.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Class to handle gesture events
 */

final class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MediaActivity activity;

    MediaGestureListener(MediaActivity frag) {
        activity = frag;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
