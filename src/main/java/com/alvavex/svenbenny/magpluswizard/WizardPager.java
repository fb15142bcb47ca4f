package com.alvavex.svenbenny.magpluswizard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The wizard's pager. It moves only through goToPage (the Back and Next buttons), never on a
 * swipe, so a required page cannot be skipped.
 */
public class WizardPager extends ViewPager {
    public WizardPager(Context context) {
        super(context);
    }

    public WizardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The only way to change page, because both touch handlers below refuse every event.
     */
    public void goToPage(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    /**
     * Returning false from both handlers means a swipe never scrolls the pager, though
     * setCurrentItem still works.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
