/*
 * Links touches on a SlideShowViewPager to its autoplay. While autoPlay is set, a confirmed single
 * tap cancels the pending autoPlayRunnable and runs it at once instead of after its delay. With
 * stopOnTouch also set, any down cancels the pending run and restores the regular scroller.
 */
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

        Logger.debug (SlideShowViewPager.tag, "SingleTap detected!");
        if (this.pager.autoPlay) {
            pager.handler.removeCallbacks(pager.autoPlayRunnable);
            pager.autoPlayRunnable.run();
        }
        // The tap counts as consumed even when autoplay is off.
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent ev) {
        if (this.pager.autoPlay) {
            if (this.pager.stopOnTouch) {
                // Switch back to the default scroller and cancel the pending slide change
                if (pager.autoPlayScroller == pager.autoScroller) {
                    pager.setScroller(pager.scroller);
                }
                pager.handler.removeCallbacks(pager.autoPlayRunnable);
            }
        }
        // Returning false means the detector does not report the down itself as handled.
        return false;
    }
}
