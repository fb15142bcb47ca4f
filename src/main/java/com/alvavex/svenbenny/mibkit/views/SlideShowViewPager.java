/*
 * ViewPager for slide shows that can move forward on a timer and ignore user scrolling unless
 * userCanScroll is turned on. Auto-play posts autoPlayRunnable on the handler; the runnable
 * switches the pager's private scroller to a fixed-duration one through reflection and moves one
 * page forward. onPageScrolled and the internal listener post the next step whenever a page
 * settles, which keeps the show running. stopAutoPlay clears the pending step and restores the
 * scroller captured at construction.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.alvavex.svenbenny.mibkit.adapters.BlockLoopPagerAdapter;
import com.alvavex.svenbenny.mibkit.utils.FixedDurationScroller;
import com.viewpagerindicator.PageIndicator;

import java.lang.reflect.Field;

public class SlideShowViewPager extends GesturePager {
    static String tag = SlideShowViewPager.class.getSimpleName();
    /**
     * Gets every touch event, even while user scrolling is blocked.
     */
    private GestureDetector gestureDetector2;
    /**
     * False by default, so the pager ignores user gestures until setUserCanScroll(true) is called.
     */
    boolean userCanScroll = false;

    private PageIndicator pageIndicator = null;

    /**
     * Created by setUserCanScroll and null before that. It posts the next step after a selection
     * and tracks the drag state.
     */
    private ViewPager.OnPageChangeListener internalPageListener = null;
    /**
     * The pager's own scroller, captured at construction so stopAutoPlay can put it back.
     */
    Scroller scroller;

    /**
     * Scroller used for auto-play steps; its duration field is set by setAutoScrollDuration.
     */
    FixedDurationScroller autoScroller;

    /**
     * The scroller now stored in the pager's private field, kept so the field is only written when
     * the scroller actually changes.
     */
    Scroller autoPlayScroller;
    private Field scrollerField;

    /**
     * Created with the constructing thread's looper, so auto-play steps run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Lowest allowed delay between steps, in milliseconds, as used by postDelayed.
     */
    private static int minAutoPlayInterval = 50;

    public int autoPlayInterval = minAutoPlayInterval;
    public boolean autoPlay = false;
    boolean smoothScroll = true;

    /**
     * True while the user drags the pages.
     */
    boolean dragging = false;

    /**
     * Whether a touch stops the running slide show's pending step.
     */
    boolean stopOnTouch = true;

    public Runnable autoPlayRunnable = new Runnable(){

        @Override
        public void run() {

            int currentItem = getCurrentItem();
            // Folding the position keeps ++currentItem from overflowing. Example: real count 4
            // makes MAX_VALUE become 3, so the next item is 4.
            if (currentItem == Integer.MAX_VALUE) {
                currentItem = currentItem % ((BlockLoopPagerAdapter)getAdapter()).getRealCount();
            }

            // The fixed-duration scroller is only installed for timed steps; user scrolls keep the
            // original until stopAutoPlay restores it.
            if(autoPlayScroller!= autoScroller) setScroller(autoScroller);
            setCurrentItem(++currentItem, smoothScroll);

        }
    };

    public SlideShowViewPager(Context context) {
        this(context, null);
    }

    public SlideShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector2 = new GestureDetector(context, new SlideShowGestureListener(this, (byte) 0));

        try {
            // Private scroller and interpolator fields of ViewPager, looked up by name
            this.scrollerField = ViewPager.class.getDeclaredField("mScroller");
            this.scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            this.autoScroller = new FixedDurationScroller(getContext(),
                                                          (Interpolator)interpolatorField.get(null));

            this.scroller = (Scroller)scrollerField.get(this);
            autoPlayScroller = scroller;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    final void setScroller(Scroller scroller){
        try {
            // Replaces the scroller the pager uses for later smooth scrolls and records which one
            // is in place.
            scrollerField.set(this, scroller);
            autoPlayScroller = scroller;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    public void setPageIndicator(PageIndicator pageIndicator) {
        this.pageIndicator = pageIndicator;
        if (this.pageIndicator != null) {
            // The indicator owns the pager's listener slot and forwards callbacks, so the internal
            // listener has to sit on the indicator.
            this.pageIndicator.setOnPageChangeListener(internalPageListener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is blocked, touches are never intercepted, so child views and parents
        // still get them.
        if (!userCanScroll) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees the event before the scroll check, so its gestures work even while
        // user scrolling is blocked.
        gestureDetector2.onTouchEvent(ev);

        if (userCanScroll) return super.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports the pager as not scrollable so parents do not leave horizontal drags to it.
        if (!userCanScroll) return false;
        return super.canScrollHorizontally(direction);
    }

    @Override
    protected final boolean canScroll(View viewParam, boolean canScroll, int offsetX, int screenLeftX, int screenTopY) {
        if (!userCanScroll) return false;
        return super.canScroll(viewParam, canScroll, offsetX, screenLeftX, screenTopY);
    }

    @Override
    protected final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // An offset of 0 means a page has settled. Removing the callback first keeps only one step
        // pending, and each settle schedules the next one.
        if (autoPlay && positionOffset == 0) {
            handler.removeCallbacks(autoPlayRunnable);
            handler.postDelayed(autoPlayRunnable, autoPlayInterval);
        }
    }

    public void setUserCanScroll(boolean flag) {
        userCanScroll = flag;

        // A new listener replaces the old one on each call, so only one of them is active.
        internalPageListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position)
            {
                if (autoPlay)
                {
                    // Restarts the wait after every selection, so a page chosen by hand is shown
                    // for a full interval.
                    handler.removeCallbacks(autoPlayRunnable);
                    handler.postDelayed(autoPlayRunnable, autoPlayInterval);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // The pager is in a user drag until the state moves on to settling or idle.
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }


        };

        // Without an indicator, the listener takes the pager's single listener slot directly.
        if (pageIndicator != null) {
            pageIndicator.setOnPageChangeListener(internalPageListener);
        }
        else setOnPageChangeListener(internalPageListener);
    }

    public void setAutoScrollDuration(int autoScrollDuration)
    {
        // Needs the constructor's reflection to have created the fixed-duration scroller.
        autoScroller.duration = autoScrollDuration;
    }

    public void setAutoPlayInterval(int interval){
        // Example: 20 is raised to 50, and 200 stays 200.
        autoPlayInterval = Math.max(interval, minAutoPlayInterval);
    }

    public void setAutoPlay(boolean autoPlay){
        // Only sets the flag; steps start on the next settled page or through startAutoPlay.
        this.autoPlay = autoPlay;
    }

    public void setSmoothScroll(boolean smoothScroll){
        this.smoothScroll = smoothScroll;
    }

    /**
     * Starts the slide show: the next slide comes after the auto-play interval.
     */
    public void startAutoPlay() {
        autoPlay = true;
        // Removing first means repeated calls leave only one pending step.
        handler.removeCallbacks(autoPlayRunnable);
        handler.postDelayed(autoPlayRunnable, autoPlayInterval);
    }

    /**
     * Stops the slide show and puts the user scroller back.
     */
    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(autoPlayRunnable);
        // The scroller is restored only if auto-play installed a different one.
        if (autoPlayScroller != scroller) setScroller(scroller);
    }

}
