/*
 * Turns confirmed single taps and long presses into events posted through c_2.a().d. A tap is
 * mapped to a touch region using the screen metrics and the owner's hotzone margin, issue border
 * and compact flag.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;

import b.a.a.c_2;

/**
 * Gesture listener for the Reader
 */
final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
    final VerticalFragment owner;

    ReaderGestureListener(VerticalFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        owner.C.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // getTouchRegion takes the tap position and these owner settings, and its result goes into
        // the event's mZone unchanged.
        int touchZone = CommonUtils.getTouchRegion(e, displayMetrics, owner.hotzoneMargin, owner.issueBorder, owner.compact);

        // Notify that the user touched a hotzone.
        HotZoneEvent event = new HotZoneEvent();
        event.mZone = touchZone;
        c_2.a().d(event);
        // Returning true marks the tap as consumed.
        return true;
    }

    @Override
    public final void onLongPress(final MotionEvent e) {
        // Send long press event to bus.
        c_2.a().d(new LongPressEvent());
    }

}
