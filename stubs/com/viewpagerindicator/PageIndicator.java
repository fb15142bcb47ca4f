// Stand-in for ViewPagerIndicator's com.viewpagerindicator.PageIndicator (not served): the page
// indicator contract that the app's indicators implement, with the members the app calls.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds the indicator to a pager; the indicator becomes the pager's page change listener.
     */
    void setViewPager(ViewPager view);

    /**
     * Sets the listener that the indicator passes every page change callback on to.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
