/*
 * Gesture listener for GesturePager whose onScroll is true only when horizontal movement exceeds
 * vertical (for example dx=12, dy=4). GesturePager uses that result to keep its parent from
 * intercepting.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

    final GesturePager pager;

    /**
     * Constructor
     */
    private ScrollDirectionListener(GesturePager pager) {
        super();
        this.pager = pager;
    }

    ScrollDirectionListener(GesturePager pager, byte unused) {
        this(pager);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceX) > Math.abs(distanceY);
    }
}
