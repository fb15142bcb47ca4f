/*
 * Draws one circle per slide and a filled circle for the current slide, for a bound ViewPager,
 * laid out in a row or a column. The pager's scroll callbacks come here first through
 * setViewPager, update currentPage, positionOffset and lastSettledPage, and are then passed on to
 * the listener given to setOnPageChangeListener. For a BlockLoopPagerAdapter, every pager position
 * is reduced modulo the adapter's real count, so the circles match the real slides rather than the
 * pager's position. Drags and taps on this view move the bound pager, and only the current page
 * survives a save and restore.
 */
package com.alvavex.svenbenny.mibkit.views;

import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.ColorResources;
import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.IntegerResources;
import com.alvavex.svenbenny.mibkit.StyleableRes;
import com.alvavex.svenbenny.mibkit.adapters.BlockLoopPagerAdapter;
import com.viewpagerindicator.PageIndicator;

public class SlideShowPageIndicator extends View implements PageIndicator
{
    /**
     * Fraction of the way from currentPage toward the next page, as reported by onPageScrolled; it
     * shifts the filled circle unless snap is on.
     */
    private float positionOffset;
    /**
     * Page shown by the filled circle; with a looping adapter it is already reduced modulo the
     * real count, so it can be used directly as a circle index.
     */
    private int currentPage;
    /**
     * Last pager scroll state, kept so onPageSelected can tell a settled selection from one that
     * arrives mid-scroll.
     */
    private int scrollState;
    /**
     * Page the filled circle sits on in snap mode; it changes only in onPageSelected and on
     * restore, not during a scroll.
     */
    private int lastSettledPage;
    private ViewPager viewPager;
    /**
     * Becomes true once a move on this view passes touchSlop, and is cleared on up or cancel.
     */
    private boolean dragging;

    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;
    /**
     * Radius of every circle; neighbouring circle centres are 3 radii apart.
     */
    private float radius;

    /**
     * X of the active pointer at the last point used for drag deltas; -1 until the first touch.
     */
    private float lastTouchX = -1;
    /**
     * Pointer whose moves drive the fake drag; -1 when no gesture is running.
     */
    private int activePointerId = -1;

    /**
     * Listener of the app; this view takes the pager's single listener slot, so every pager
     * callback is forwarded here after the circles are updated.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    // When centered, the circles are drawn in the middle of this view.
    // Whether width or height is used depends on the orientation.
    private boolean centered;

    /**
     * Holds LinearLayout.HORIZONTAL or VERTICAL and decides which axis the circles run along in
     * both drawing and measuring.
     */
    private int orientation;
    /**
     * When true, the filled circle jumps between settled pages instead of following the scroll.
     */
    private boolean snap;

    /**
     * Paging touch slop in pixels for this device; a move must go further than this before it
     * counts as a drag.
     */
    private int touchSlop;

    public SlideShowPageIndicator(Context context) {
        this(context, null);
    }

    public SlideShowPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The paints are already created, so in the layout editor the view can still be drawn with
        // default paints and a zero radius, without reading library resources.
        if(this.isInEditMode()) return;

        //Load defaults
        final Resources res = getResources();
        final int defaultPageColor = res.getColor(ColorResources.default_slideShowIndicator_pageColor);
        final int defaultFillColor = res.getColor(ColorResources.default_slideShowIndicator_fillColor);
        final int defaultOrientation = res.getInteger(IntegerResources.default_slideShowIndicator_orientation);
        final int defaultStrokeColor = res.getColor(ColorResources.default_slideShowIndicator_strokeColor);
        final float defaultStrokeWidth = res.getDimension(DimenResources.default_slideShowIndicator_strokeWidth);
        final float defaultRadius = res.getDimension(DimenResources.default_slideShowIndicator_radius);
        final boolean defaultCentered = res.getBoolean(BoolResources.default_slideShowIndicator_centered);
        final boolean defaultSnap = res.getBoolean(BoolResources.default_slideShowIndicator_snap);

        //Retrieve styles attributes
        TypedArray attributes =
            context.obtainStyledAttributes(attrs, StyleableRes.SlideShowPageIndicator, defStyle, 0);

        // Attribute indices of the styleable array; each value falls back to the matching library
        // default when the layout does not set it.
        centered = attributes.getBoolean(2, defaultCentered);
        orientation = attributes.getInt(0, defaultOrientation);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(attributes.getColor(5, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(attributes.getColor(8, defaultStrokeColor));
        strokePaint.setStrokeWidth(attributes.getDimension(3, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(attributes.getColor(4, defaultFillColor));
        radius = attributes.getDimension(6, defaultRadius);
        this.snap = attributes.getBoolean(7, defaultSnap);

        Drawable background = attributes.getDrawable(1);
        if (background != null) {
            // setBackground only exists from Jelly Bean on, so older platforms need the older
            // setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(background);
            } else {
                setBackground(background);
            }
        }

        // Every attribute has been read by now; the TypedArray must not be used after it is
        // recycled.
        attributes.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop is used rather than the plain touch slop, so this view starts dragging
        // at the same distance as a ViewPager would.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public void setCentered(boolean centered)
    {
        this.centered = centered;
        invalidate();
    }

    public void setPageColor(int pageColor)
    {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getPageColor()
    {
        return pagePaint.getColor();
    }

    public void setFillColor(int fillColor)
    {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getFillColor()
    {
        return fillPaint.getColor();
    }

    public void setOrientation(int orientation)
    {
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                // Orientation swaps the measured width and height, so a new layout pass is needed
                // and a redraw alone is not enough.
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation()
    {
        return orientation;
    }

    public void setStrokeColor(int strokeColor)
    {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public int getStrokeColor()
    {
        return strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth)
    {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth()
    {
        return strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
        invalidate();
    }

    public float getRadius()
    {
        return radius;
    }

    public void setSnap(boolean snap)
    {
        this.snap = snap;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        final PagerAdapter adapter = viewPager.getAdapter();
        // The pager count is checked before any folding, so a pager with no pages draws nothing.
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }

        if(BlockLoopPagerAdapter.class.isInstance(adapter)){
            BlockLoopPagerAdapter loopPagerAdapter = (BlockLoopPagerAdapter)adapter;
            count = loopPagerAdapter.getRealCount();
            // The pager position may be far past the real count; folding it keeps the filled
            // circle on one of the drawn circles.
            this.currentPage %= count;
        }

        //Make sure we're on a page that still exists
        if (currentPage >= count) {
            // Moves the pager and currentPage to the last page; setCurrentItem calls invalidate,
            // so the next pass draws the corrected state.
            setCurrentItem(count - 1);
            return;
        }

        // Size and paddings along the orientation, plus the padding before the row on the other axis
        int longSize;
        int paddingBefore;
        int paddingAfter;
        int paddingSide;
        if (orientation == HORIZONTAL) {
            longSize = getWidth();
            paddingBefore = getPaddingLeft();
            paddingAfter = getPaddingRight();
            paddingSide = getPaddingTop();
        } else {
            longSize = getHeight();
            paddingBefore = getPaddingTop();
            paddingAfter = getPaddingBottom();
            paddingSide = getPaddingLeft();
        }

        final float threeRadius = radius * 3;
        final float shortOffset = paddingSide + radius;
        float longOffset = paddingBefore + radius;
        if (centered) {
            // Moves the row so its midpoint lands at the middle of the free space. Example: width
            // 200, no padding, radius 5, 4 pages: 5 + 100 - 30 gives 75, so the centres are at 75,
            // 90, 105 and 120.
            longOffset += (longSize - paddingBefore - paddingAfter) / 2.0f - ((count * threeRadius) / 2.0f);
        }

        float dX;
        float dY;

        float pageFillRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            // Shrinks the page fill so it ends at the middle of the stroke. Example: radius 5 and
            // stroke width 2 give a fill radius of 4.
            pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw the empty filler circles, one per page
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = longOffset + (iLoop * threeRadius);
            if (orientation == HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }

            //Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            //Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius)
            {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        //Draw the filled circle according to the current scroll
        float cx = snap ? lastSettledPage * threeRadius : currentPage * threeRadius;
        if (!snap) {
            cx += positionOffset * threeRadius;
        }
        dX = longOffset + cx;
        dY = shortOffset;
        if (orientation == HORIZONTAL) {
            canvas.drawCircle(dX, dY, radius, fillPaint);
        } else {
            // In a column, the long-axis value is the y coordinate, so the two values are passed
            // in swapped order.
            canvas.drawCircle(dY, dX, radius, fillPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // If the base View already consumed the event, for example through a click listener, no
        // paging logic runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                // The delta is measured against the tracked pointer only, so a second finger does
                // not cause a jump.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastTouchX;

                // Until dragging starts, lastTouchX stays at the down point, so the slop test
                // measures the total travel from where the finger landed.
                if (!dragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        dragging = true;
                    }
                }

                if (dragging) {
                    lastTouchX = x;
                    // A fake drag is started on the first move that needs one and reused
                    // afterwards; if the pager refuses to start one, that move is dropped.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    // A tap on either outer side advances to the next page
                    if (ev.getX() < halfWidth - sixthWidth) {
                        // A cancelled gesture still returns in the side bands but does not change
                        // the page.
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                        return true;
                    } else if (ev.getX() > halfWidth + sixthWidth) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                        return true;
                    }
                }

                dragging = false;
                activePointerId = -1;
                // Ends the fake drag so the pager settles on a page; without this it would stay
                // between pages.
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // The new pointer takes over, and its own x becomes the reference, so the next
                // delta starts from zero.
                lastTouchX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, the other of the first two pointers takes
                    // over. lastTouchX is then reset from the tracked pointer, so the next move
                    // does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        // The event is consumed even when no case matched, so this view keeps getting the rest of
        // the gesture.
        return true;
    }

    @Override
    public void setViewPager(ViewPager view)
    {
        // Binding the same pager again does nothing, which keeps the listener and the state as
        // they are.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            //Clear us from the old pager.
            viewPager.setOnPageChangeListener(null);
        }
        // The new pager needs an adapter before binding, because drawing, measuring and touch all
        // read its count.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        // Takes the pager's single listener slot. Any listener set on the pager before this is
        // replaced, which is why the app listener goes through setOnPageChangeListener here.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item)
    {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The pager is moved first and its callbacks can change currentPage; the requested item is
        // then set directly so the circles show it right away.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // The stored state decides in onPageSelected whether a selection updates the circles.
        scrollState = state;

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        PagerAdapter adapter = viewPager.getAdapter();
        if(BlockLoopPagerAdapter.class.isInstance(adapter)){
            BlockLoopPagerAdapter loopPagerAdapter = (BlockLoopPagerAdapter)adapter;
            // The page is folded for drawing, but the listener still receives the unfolded
            // position. A slideshow without images, scrolled once at its first layout, stays on 0.
            final int realCount = loopPagerAdapter.getRealCount();
            // Example: real count 5 and pager position 12 give page 2.
            currentPage = realCount > 0 ? position % realCount : 0;
        }
        else currentPage = position;
        // Stored even when snap is on, but onDraw only uses it when snap is off.
        this.positionOffset = positionOffset;
        invalidate();

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // During a user scroll, onPageScrolled already moves the circles; a selection only takes
        // effect here when snap is on or the pager is idle, as it is after a programmatic
        // setCurrentItem.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            PagerAdapter adapter = viewPager.getAdapter();
            if(BlockLoopPagerAdapter.class.isInstance(adapter)){
                BlockLoopPagerAdapter loopPagerAdapter = (BlockLoopPagerAdapter)adapter;
                // Example: real count 3 and position 7 give page 1.
                currentPage = position % loopPagerAdapter.getRealCount();
            }
            else currentPage = position;
            // Snap drawing reads only this field, so it must follow every accepted selection.
            lastSettledPage = currentPage;
            invalidate();
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.pageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == HORIZONTAL) {
            // Along the orientation, the size follows the number of circles; across it, the size
            // is one circle plus padding.
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            // In a column, the height spec is measured by the along-axis rule and the width spec
            // by the across-axis rule.
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }


    /**
     * Determines the size of this view along its orientation
     * @param measureSpec A measureSpec packed into an int
     * @return The size of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // With no pager bound there is no count yet, so the size from the spec is taken as it is.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the size according the views count
            final PagerAdapter adapter = viewPager.getAdapter();
            final int count = BlockLoopPagerAdapter.class.isInstance(adapter)
                    ? ((BlockLoopPagerAdapter)adapter).getRealCount() : adapter.getCount();
            // Example: 4 pages with radius 5 give 40 + 15 + 1, so 56 pixels plus the horizontal
            // padding.
            result = (int)(getPaddingLeft() + getPaddingRight()
                           + (count * 2 * radius) + (count - 1) * radius + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the size of this view across its orientation
     * @param measureSpec A measureSpec packed into an int
     * @return The size of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the size
            result = (int)(2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The cast works only for a state made by this class's onSaveInstanceState.
        SlideShowPageIndicator.SavedState savedState = (SlideShowPageIndicator.SavedState)state;

        super.onRestoreInstanceState(savedState.getSuperState());

        currentPage = savedState.currentPage;
        // Restoring both fields lets snap and non-snap drawing start from the same saved page.
        lastSettledPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SlideShowPageIndicator.SavedState savedState = new SlideShowPageIndicator.SavedState(superState);
        // Only the current page is saved; the pager binding, colours and size are set up again by
        // the owning code.
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * Parcel form of this view's state, which adds the current page to the base View state.
     */
    static class SavedState extends BaseSavedState
    {
        int currentPage;

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in)
        {
            super(in);
            // Reads the value in the same order writeToParcel writes it, after the base state.
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        /**
         * Required by Parcelable so the framework can rebuild the saved state from a parcel.
         */
        public static final Parcelable.Creator<SlideShowPageIndicator.SavedState> CREATOR = new Parcelable.Creator<SlideShowPageIndicator.SavedState>()
        {
            @Override
            public SlideShowPageIndicator.SavedState createFromParcel(Parcel in)
            {
                return new SlideShowPageIndicator.SavedState(in);
            }

            @Override
            public SlideShowPageIndicator.SavedState[] newArray(int size)
            {
                return new SlideShowPageIndicator.SavedState[size];
            }
        };
    }
}
