/*
 * A ViewPager that runs each touch through a ScrollDirectionListener detector. Once that detector
 * reports a mostly horizontal scroll, the pager asks its parent not to intercept touches until the
 * finger lifts.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GesturePager extends ViewPager {

    private GestureDetector mDetector;
    boolean intercept = false;

    /**
     * Constructor
     */
    public GesturePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new ScrollDirectionListener(this, (byte) 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // intercept latches on the first horizontal scroll and is cleared only by ACTION_UP. Its
        // current value is pushed to the parent on every event.
        if (!intercept)
            intercept = mDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP)
            intercept = false;

        getParent().requestDisallowInterceptTouchEvent(intercept);

        return super.onTouchEvent(event);
    }
}
