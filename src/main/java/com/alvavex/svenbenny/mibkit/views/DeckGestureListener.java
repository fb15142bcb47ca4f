/*
 * Turns gestures on a DeckViewPager into bus events and click handling. Outside tocMode, a long
 * press posts LongPressEvent and a double tap posts DoubleTapEvent carrying the pager's
 * verticalPosition, both on the default EventBus. Double and single taps that land on an
 * OverlayView are left unhandled. Other single taps go to the pager's handleClickEvent. onScroll
 * claims only mostly vertical movement.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.DoubleTapEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

/**
 * Gesture listener for DeckViewPager
 */
final class DeckGestureListener extends GestureDetector.SimpleOnGestureListener {

    final DeckViewPager pager;

    /**
     * Constructs a new Instance of the Class
     * @param pager Instance of a DeckViewPager
     */
    private DeckGestureListener(DeckViewPager pager) {
        this.pager= pager;
    }

    DeckGestureListener(DeckViewPager pager, byte unused) {
        this(pager);
    }

    @Override
    public final void onLongPress (MotionEvent e) {
        if (!this.pager.tocMode) {
            Logger.debug(DeckViewPager.TAG, "longPress!");

            // If a slideshow pager is taking the touch, it gets this event relabelled as a cancel
            // so it drops the gesture. The original action is then restored because the same
            // MotionEvent object goes on to the super call. Clearing slideShowPager and
            // slideShowConsumed stops later events being routed there.
            if (pager.slideShowPager != null) {
                int action = e.getAction();
                e.setAction(MotionEvent.ACTION_CANCEL);
                pager.slideShowPager.dispatchTouchEvent(e);
                e.setAction(action);

                pager.slideShowPager = null;

                pager.slideShowConsumed = false;
            }

            EventBus.getDefault().post(new LongPressEvent());
            super.onLongPress(e);
        }
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {

        // Stays true only outside tocMode with no OverlayView under the touch. Returning false
        // leaves the double tap unconsumed.
        boolean shouldHandleEvents = true;

        if (!this.pager.tocMode) {
            // test if the touch is over an OverlayView and if so, don't detect the double tap.
            OverlayView touchedOverlay = CommonUtils.findTouchedView(pager, e, OverlayView.class);
            if (touchedOverlay != null)
                shouldHandleEvents = false;
        } else
            shouldHandleEvents = false;


        if (shouldHandleEvents) {
            Logger.debug(DeckViewPager.TAG, "DoubleTap!");
            DoubleTapEvent ev = new DoubleTapEvent();
            ev.mPosition = this.pager.verticalPosition;
            EventBus.getDefault().post(ev);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        Logger.debug(DeckViewPager.TAG, "singletap!");

        // if touch is over overlay view, don't handle it.
        OverlayView touchedOverlay = CommonUtils.findTouchedView(pager, e, OverlayView.class);
        if (touchedOverlay != null)
            return false;
        else
            return pager.handleClickEvent(e);

    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // True only when vertical distance exceeds horizontal. For example, dx=3, dy=10 gives
        // true, and equal distances give false.
        return Math.abs(distanceX) < Math.abs(distanceY);
    }

}
