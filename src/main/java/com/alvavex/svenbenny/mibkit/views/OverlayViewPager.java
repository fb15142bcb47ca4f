/*
 * A ViewPager overlay that never handles touches itself. When its tower or deck child is showing
 * content, it forwards intercepted gestures to the IssueViewPager found two parents up. A static
 * flag hands a gesture to the children when, on ACTION_DOWN, the tower and deck do not both allow
 * a swipe. The hand-off lasts until that gesture ends.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.utils.Logger;

public class OverlayViewPager extends ViewPager {
    private static final String tag = OverlayViewPager.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. It is false only while a gesture is left to the
     * children.
     */
    private static boolean stealingTouches = true;

    public OverlayViewPager(Context context) {
        this(context, null);
    }

    public OverlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false means this pager never consumes or pages on touches of its own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both views must exist under this pager, since they are dereferenced without null checks.
        TowerScrollView towerScrollView = (TowerScrollView) findViewById(IdResources.TowerView);
        DeckViewPager deckScrollView = (DeckViewPager) findViewById(IdResources.deckViewPager);

        if ((towerScrollView.getVisibility() == View.VISIBLE && towerScrollView.getChildCount() != 0) || deckScrollView.getVisibility() == View.VISIBLE && deckScrollView.getChildCount() != 0) {
            final int action = event.getAction() & MotionEvent.ACTION_MASK;

            // During a hand-off, moves stay with the children and ACTION_UP ends the hand-off. Any
            // other action ends it and falls through.
            if (!stealingTouches) {
                if (action == MotionEvent.ACTION_MOVE) {
                    Logger.log(tag, "Steal " + event.getAction()+" finished " + stealingTouches);
                    return false;
                }
                if (action == MotionEvent.ACTION_UP) {
                    stealingTouches = true;
                    Logger.log(tag, "Steal " + event.getAction()+" finished " + stealingTouches);
                    return false;
                }
                stealingTouches = true;
                Logger.log(tag, "Reset, finished " + stealingTouches);
            }

            // The raw getAction is compared here, not the masked action.
            if(stealingTouches && !(towerScrollView.shouldInterceptTouch(event) && deckScrollView.allowsSwipe(event))&& event.getAction() == MotionEvent.ACTION_DOWN) {
                stealingTouches = false;
                Logger.log(tag, "First down, Steal " + event.getAction()+" finished " + stealingTouches);

                return false;
            }

            Logger.log(tag, "Send along " + event.getAction()+" finished " + stealingTouches);
            // Returning true intercepts the gesture from the children, and the event goes to the
            // issue pager instead.
            IssueViewPager issueViewPager = (IssueViewPager) ((View) getParent().getParent()).findViewById(IdResources.pager);

            issueViewPager.onTouchEvent(event);
            return true;

        }

        Logger.log(tag, "overlay has neither tower or deck");
        return false;
    }
}
