package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.utils.Logger;

/**
 * Gesture listener for SlideShowViewPager
 */
final class SlideShowGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SlideShowViewPager pager;


    private SlideShowGestureListener(SlideShowViewPager pager) {
        super();
        this.pager = pager;
    }

    SlideShowGestureListener(SlideShowViewPager pager, byte unused) {
        this(pager);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {

        Logger.debug (SlideShowViewPager.TAG, "SingleTap detected!");
        if (this.pager.slideShowRunning) {
            // A tap during a running slide show cancels the pending timed advance and moves to the
            // next slide immediately.
            pager.handler.removeCallbacks(pager.nextSlideRunnable);
            pager.nextSlideRunnable.run();
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent ev) {
        if (this.pager.slideShowRunning) {
            if (this.pager.stopOnTouch) {
                // Switch back to the default scroller and cancel the pending slide change
                if (pager.currentScroller == pager.slideShowScroller) {
                    pager.setScroller(pager.defaultScroller);
                }
                pager.handler.removeCallbacks(pager.nextSlideRunnable);
            }
        }
        // Returns false so that the touch does not count as consumed.
        return false;
    }
}
