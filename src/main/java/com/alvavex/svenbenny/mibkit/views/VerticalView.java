/*
 * A FrameLayout that splits touch gestures between a DeckViewPager and a TowerScrollView, both
 * found by id among its children. onInterceptTouchEvent feeds every event to a tap detector. When
 * the tower is visible, has children and wants the touch, it sets intercepted, unless the touch is
 * on the bookmark icon or the tower is scrolling. A down on an interactive view in the deck pager
 * is intercepted with pagerTouching set, so onTouchEvent forwards the gesture to the pager. When
 * the pager stops consuming, onTouchEvent cancels the gesture there and restarts it in the tower.
 * All flags reset on each ACTION_DOWN.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.R;

/**
 * Root view responsible for the wiring of touch events between the tower
 * and the DeckViewPager.
 */
public class VerticalView extends FrameLayout {
    private GestureDetector gestureDetector;
    /**
     * Set once the tower accepts a touch outside the bookmark while not scrolling; cleared on each
     * down.
     */
    boolean intercepted;
    // whether the current gesture is forwarded to the pager or to the tower
    private boolean pagerTouching = false;
    private boolean towerTouching = false;

    /**
     * Constructs a new Instance of the Class
     */
    public VerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new DeckTapListener(this, (byte) 0));
    }

    /**
     * Constructs a new Instance of the Class
     */
    public VerticalView(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructs a new Instance of the Class
     */
    public VerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    static final String tag = VerticalView.class.getSimpleName();

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking strips the pointer-index bits so multi-touch actions compare equal to the plain
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (pagerTouching) {
            DeckViewPager pager = (DeckViewPager) findViewById(R.id.deckViewPager);

            // Events stay with the pager while it consumes them or while the gesture is ending.
            // When the pager refuses a move, it is sent a cancel, and the same event object,
            // relabelled as a down, starts a fresh gesture in the tower. From then on
            // towerTouching routes events to the tower until it stops consuming. The event's
            // action is left altered.
            if (!pager.dispatchTouchIgnoringSlides(event)
                    && action != MotionEvent.ACTION_CANCEL
                    && action != MotionEvent.ACTION_UP) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                pager.dispatchTouchEvent(event);

                TowerScrollView tower = (TowerScrollView) findViewById(R.id.TowerView);
                event.setAction(MotionEvent.ACTION_DOWN);
                towerTouching = tower.dispatchTouchEvent(event);
                pagerTouching = false;
            }

        } else if (towerTouching) {
            TowerScrollView tower = (TowerScrollView) findViewById(R.id.TowerView);
            towerTouching = tower.dispatchTouchEvent(event);
        }

        // Always consume the event
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A new gesture clears all three flags so the previous gesture's routing cannot carry
        // over.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            intercepted = false;
            pagerTouching = false;
            towerTouching = false;
        }

        // The detector sees every event that passes, whoever ends up receiving the gesture.
        gestureDetector.onTouchEvent(event);

        TowerScrollView towerView = (TowerScrollView) findViewById(R.id.TowerView);

        /* Touches on the bookmark icon are not intercepted,
           so that the bookmark receives them.
         */

        boolean isBookmark = false;
        if (towerView != null && towerView.getVisibility() == View.VISIBLE
                && towerView.getChildCount() != 0
                && towerView.shouldInterceptTouch(event)) {

            ImageView bookmarkImage = (ImageView) this.findViewById(R.id.bookmarkIcon);
            if (bookmarkImage != null) {
                // Both the icon bounds (from getLocationOnScreen) and the touch (from
                // getRawX/getRawY) are in screen coordinates, so this layout's own offset doesn't
                // matter. For example, a 48x48 icon at (400,50) contains a raw touch at (420,70).
                int[] coord = new int[2];
                bookmarkImage.getLocationOnScreen(coord);
                Rect pos = new Rect(coord[0], coord[1], coord[0] + bookmarkImage.getWidth(),
                        coord[1] + bookmarkImage.getHeight());

                int touchX = (int) event.getRawX();
                int touchY = (int) event.getRawY();
                isBookmark = pos.contains(touchX, touchY);
            }

            if (!isBookmark && !towerView.scrolling) {
                DeckViewPager dvp = (DeckViewPager) this.findViewById(R.id.deckViewPager);

                // Only a down can choose the pager. Returning true makes this view intercept, so
                // this down and the rest of the gesture reach onTouchEvent.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (dvp.touchesInteractiveView(event)) {
                        pagerTouching = true;
                        return true;
                    }
                }

                intercepted = true;
            }
        }

        // In every other case FrameLayout's default result is returned.
        return super.onInterceptTouchEvent(event);
    }

}
