/*
 * Lays out the pages of a PagerAdapter one above another and moves between them by vertical drags,
 * flings and calls to setCurrentItem. Loaded pages are tracked as ItemInfo records in items,
 * sorted by adapter position. populate creates and destroys pages around currentItem, and
 * calculatePageOffsets gives each page an offset in page heights, which onLayout turns into pixel
 * tops and scrolling turns into scrollY. A touch runs from onInterceptTouchEvent or onTouchEvent
 * through performDrag, then determineTargetPage and setCurrentItemInternal hand the settle to the
 * Scroller that computeScroll drives, and completeScroll with endScrollRunnable returns the pager
 * to idle and repopulates it. firstLayout defers scrolling until onLayout runs, and state restored
 * before an adapter exists is held until setAdapter.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Pager that flips through the pages of a {@link PagerAdapter} vertically: the counterpart of
 * {@link ViewPager}, with pages stacked top to bottom and dragged up and down. It uses the
 * ViewPager listener and transformer types, so the same listeners serve both.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * With the default of 1 and full-height pages, populate keeps exactly one page loaded on each
     * side of the current one.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 1;
    /**
     * Upper bound in milliseconds for any settle that smoothScrollTo starts, whatever the distance
     * or velocity.
     */
    private static final int MAX_SETTLE_DURATION = 600; // ms
    /**
     * A release counts as a fling only if the finger moved farther than this and also faster than
     * MIN_FLING_VELOCITY; both are scaled by density in initViewPager, so at density 2 this is 50
     * px and 800 px/s.
     */
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
    private static final int MIN_FLING_VELOCITY = 400; // dips
    /**
     * A down during a settle that is no more than this many pixels from its end finishes the
     * settle instead of catching the page.
     */
    private static final int CLOSE_ENOUGH = 2; // dips
    private static final int INVALID_POINTER = -1;

    /**
     * DEFAULT leaves the framework's drawing order; FORWARD and REVERSE are used only while a page
     * transformer is set, through getChildDrawingOrder.
     */
    private static final int DRAW_ORDER_DEFAULT = 0;
    private static final int DRAW_ORDER_FORWARD = 1;
    private static final int DRAW_ORDER_REVERSE = 2;

    /**
     * Attributes read into {@link VerticalLayoutParams}; index 0 is the child's gravity.
     */
    public static final int[] LAYOUT_ATTRS = new int[] {
            android.R.attr.layout_gravity
    };

    /**
     * Orders ItemInfo records by ascending adapter position; dataSetChanged uses it to restore the
     * sorted order of items after positions change.
     */
    private static final Comparator<ItemInfo> COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            return lhs.position - rhs.position;
        }
    };

    /**
     * Quintic ease-out for the Scroller: f(t) = (t - 1)^5 + 1, so f(0) = 0, f(1) = 1, and at half
     * the time f(0.5) = 0.96875, meaning most of the move happens early and the page slows into
     * place.
     */
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Sorts drawingOrderedChildren in sortChildDrawingOrder.
     */
    private static final ViewLayoutComparator POSITION_COMPARATOR = new ViewLayoutComparator();

    /**
     * Loaded pages, kept in ascending position order: populate inserts at computed indices and
     * dataSetChanged re-sorts. Its first and last entries bound drags and target pages.
     */
    final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    /**
     * Shared scratch record that infoForCurrentScrollPosition fills in for a page missing between
     * loaded pages; its fields are overwritten on the next call, so callers must not keep it.
     */
    private final ItemInfo tempItem = new ItemInfo();

    PagerAdapter adapter;
    int currentItem;
    /**
     * Position, adapter state and class loader from onRestoreInstanceState when no adapter was set
     * yet; -1 means nothing is pending, and setAdapter applies and clears them.
     */
    private int restoredCurItem = -1;
    private Parcelable restoredAdapterState = null;
    private ClassLoader restoredClassLoader = null;
    private Scroller scroller;
    private PagerDataSetObserver observer;

    /**
     * Scroll bounds in page heights: firstOffset is the offset of page 0 and lastOffset the offset
     * at which the last page's bottom meets the view's bottom. They stay at the float extremes
     * while those pages are not loaded, leaving that side unbounded.
     */
    float firstOffset = -Float.MAX_VALUE;
    float lastOffset = Float.MAX_VALUE;

    /**
     * Exact width spec for the pages from the last onMeasure.
     */
    private int childWidthMeasureSpec;
    /**
     * True only while onMeasure runs populate, so that addView and removeView take the in-layout
     * paths and do not request another layout.
     */
    private boolean inLayout;
    /**
     * Set when a drag is released so that populate leaves the pages alone during the settle;
     * completeScroll, a new down and setCurrentItem clear it.
     */
    boolean populatePending;
    private int offscreenPageLimit = DEFAULT_OFFSCREEN_PAGES;

    /**
     * Touch state shared by onInterceptTouchEvent, onTouchEvent and performDrag: initial positions
     * come from the down, last positions are moved on as the drag scrolls, and activePointerId
     * names the pointer the drag follows.
     */
    boolean beingDragged;
    private boolean unableToDrag;
    private int touchSlop;
    float lastMotionX;
    float lastMotionY;
    float initialMotionX;
    float initialMotionY;
    int activePointerId = INVALID_POINTER;
    VelocityTracker velocityTracker;
    /**
     * minimumVelocity and flingDistance feed determineTargetPage; closeEnough decides whether a
     * down catches a settle.
     */
    private int minimumVelocity;
    int maximumVelocity;
    private int flingDistance;
    private int closeEnough;

    /**
     * While true, onTouchEvent consumes every event without acting on it.
     */
    boolean fakeDragging;
    long fakeDragBeginTime;

    /**
     * True after attach and after setAdapter until onLayout has run; while it is true
     * setCurrentItemInternal only records the position and onLayout does the scroll.
     */
    private boolean firstLayout = true;

    private ViewPager.OnPageChangeListener onPageChangeListener;
    private ViewPager.PageTransformer pageTransformer;
    private int drawingOrder;
    private ArrayList<View> drawingOrderedChildren;

    /**
     * Finishes a scroll: reports idle and repopulates so pages kept for the scroll are released.
     * completeScroll posts it when called from computeScroll and runs it directly otherwise.
     */
    private final Runnable endScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            populate();
        }
    };

    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public VerticalViewPager(Context context) {
        super(context);
        initViewPager();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager();
    }

    /**
     * Sets up scrolling and touch thresholds from the device configuration. Example at density 2:
     * minimumVelocity 800 px/s, flingDistance 50 px and closeEnough 4 px, while touch slop and
     * maximum velocity come already scaled.
     */
    private void initViewPager() {
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        final Context context = getContext();
        scroller = new Scroller(context, INTERPOLATOR);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;

        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        closeEnough = (int) (CLOSE_ENOUGH * density);

        ViewCompat.setAccessibilityDelegate(this, new VerticalPagerAccessibilityDelegate(this));
        // The importance is raised only when it is still automatic, so a value set elsewhere is
        // kept.
        if (ViewCompat.getImportantForAccessibility(this) == ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Drops a posted end-of-scroll so populate does not run on a detached pager.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(endScrollRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Returns early on an unchanged state, so the listener hears each change once and layers are
     * switched only on real changes.
     */
    void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (pageTransformer != null) {
            // Pages are drawn from hardware layers while they move under a transformer.
            enableLayers(newState != ViewPager.SCROLL_STATE_IDLE);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    /**
     * Sets the adapter that supplies the pages; the pages of a previous adapter are destroyed.
     */
    public void setAdapter(PagerAdapter adapter) {
        // Tears down the old adapter's pages inside a startUpdate/finishUpdate pair, then removes
        // their views (decor views stay) and resets position and scroll.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                final ItemInfo ii = items.get(i);
                this.adapter.destroyItem(this, ii.position, ii.item);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            removeNonDecorViews();
            currentItem = 0;
            scrollTo(0, 0);
        }

        this.adapter = adapter;

        if (adapter != null) {
            // The observer is created once and re-registered on each new adapter.
            if (observer == null) {
                observer = new PagerDataSetObserver(this, (byte) 0);
            }
            adapter.registerDataSetObserver(observer);
            populatePending = false;
            // A pager that has already been laid out is populated right away; otherwise
            // requestLayout lets onMeasure populate it once it has a size.
            final boolean wasFirstLayout = firstLayout;
            firstLayout = true;
            if (restoredCurItem >= 0) {
                // State that arrived before the adapter is applied now.
                adapter.restoreState(restoredAdapterState, restoredClassLoader);
                setCurrentItemInternal(restoredCurItem, false, true);
                restoredCurItem = -1;
                restoredAdapterState = null;
                restoredClassLoader = null;
            } else if (!wasFirstLayout) {
                populate();
            } else {
                requestLayout();
            }
        }
    }

    /**
     * removeNonDecorViews: i is stepped back after a removal because the next child shifts into
     * the removed index.
     */
    private void removeNonDecorViews() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final VerticalLayoutParams lp = (VerticalLayoutParams) child.getLayoutParams();
            if (!lp.isDecor) {
                removeViewAt(i);
                i--;
            }
        }
    }

    /**
     * Height available to the pages: the measured height without the vertical padding.
     */
    int getClientHeight() {
        // Example: measured height 1000 with padding 20 on top and 30 on the bottom gives 950 px,
        // the height of one page with height factor 1.
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Moves to the given page, animated once the pager has been laid out.
     */
    public void setCurrentItem(int item) {
        populatePending = false;
        // The move is animated only after the first layout; before it there is no laid-out page to
        // scroll from.
        setCurrentItemInternal(item, !firstLayout, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        populatePending = false;
        setCurrentItemInternal(item, smoothScroll, false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * always forces the move even when item is already current; restores and data changes use it
     * to re-apply the position.
     */
    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        setCurrentItemInternal(item, smoothScroll, always, 0);
    }

    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        // Nothing happens without an adapter or with an empty one, and a request for the current
        // item is ignored unless forced or no pages are loaded yet.
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (!always && currentItem == item && items.size() != 0) {
            return;
        }

        // Clamps into range: with 5 pages, 7 becomes 4 and -2 becomes 0.
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getCount()) {
            item = adapter.getCount() - 1;
        }
        final int pageLimit = offscreenPageLimit;
        // Example with limit 1 and current 2: a jump to 5 marks every loaded page as scrolling, so
        // populate keeps them until completeScroll clears the marks.
        if (item > (currentItem + pageLimit) || item < (currentItem - pageLimit)) {
            // Pages far from the target are kept until the scroll ends, so the scroll passes over
            // loaded pages.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).scrolling = true;
            }
        }
        // Compared before populate changes currentItem, so onPageSelected fires only for a real
        // change.
        final boolean dispatchSelected = currentItem != item;

        if (firstLayout) {
            // Before the first layout only the position is stored; onLayout scrolls to it.
            currentItem = item;
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
            requestLayout();
        } else {
            // populate runs first so the target's ItemInfo and offsets exist before scrollToItem
            // reads them.
            populate(item);
            scrollToItem(item, smoothScroll, velocity, dispatchSelected);
        }
    }

    /**
     * Scrolls to the target page's offset clamped between firstOffset and lastOffset: with client
     * height 950, offset 2.0 and lastOffset 1.5, destY is 1425. An unloaded target scrolls to 0.
     * The animated path tells the listener at the start; the instant path first ends any running
     * settle, then jumps and reports the position through pageScrolled.
     */
    private void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        final ItemInfo curInfo = infoForPosition(item);
        int destY = 0;
        if (curInfo != null) {
            final int height = getClientHeight();
            destY = (int) (height * Math.max(firstOffset, Math.min(curInfo.offset, lastOffset)));
        }
        if (smoothScroll) {
            smoothScrollTo(0, destY, velocity);
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
        } else {
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
            completeScroll(false);
            scrollTo(0, destY);
            pageScrolled(destY);
        }
    }

    /**
     * Sets the single listener for page changes; null removes it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * Sets a transformer that is called for every page on each scroll step; null removes it.
     *
     * @param reverseDrawingOrder true draws the pages from last to first
     */
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        // populate runs only when a transformer is added or removed, which switches drawing order
        // on or off and needs the sorted child list rebuilt; swapping one transformer for another
        // skips it.
        final boolean hasTransformer = transformer != null;
        final boolean needsPopulate = hasTransformer != (pageTransformer != null);
        pageTransformer = transformer;
        setChildrenDrawingOrderEnabled(hasTransformer);
        if (hasTransformer) {
            drawingOrder = reverseDrawingOrder ? DRAW_ORDER_REVERSE : DRAW_ORDER_FORWARD;
        } else {
            drawingOrder = DRAW_ORDER_DEFAULT;
        }
        if (needsPopulate) {
            populate();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Maps drawing slot i to a child index: the sorted list from sortChildDrawingOrder is read
        // forward or backward, and each entry's childCount field holds the child index that
        // populate stored. The list is filled whenever drawing order is enabled, since both are
        // set from the transformer.
        final int index = drawingOrder == DRAW_ORDER_REVERSE ? childCount - 1 - i : i;
        return ((VerticalLayoutParams) drawingOrderedChildren.get(index).getLayoutParams()).childCount;
    }

    // Longer moves take longer, with a sine ease so that short moves are not too slow.
    private float distanceInfluenceForSnapDuration(float f) {
        // Maps a distance ratio in 0..1 to about -0.233..0.233: sin((f - 0.5) * 0.3 * PI / 2), so
        // a ratio of 1 gives sin(0.2356), about 0.233.
        f -= 0.5f;
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    void smoothScrollTo(int x, int y, int velocity) {
        // With no children there is nothing to scroll; with no distance the settle is finished at
        // once and the pager goes idle.
        if (getChildCount() == 0) {
            return;
        }
        final int sx = getScrollX();
        final int sy = getScrollY();
        final int dx = x - sx;
        final int dy = y - sy;
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            populate();
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            return;
        }

        setScrollState(ViewPager.SCROLL_STATE_SETTLING);

        // Duration rules, example with client height 1000 and dy 1000: distance = 500 + 500 *
        // 0.233, about 617. At 2000 px/s that gives 4 * round(308) = 1232 ms, capped to 600.
        // Without velocity and page height factor 1 it is (1 + 1) * 100 = 200 ms.
        final int height = getClientHeight();
        final int halfHeight = height / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dy) / height);
        final float distance = halfHeight + halfHeight * distanceInfluenceForSnapDuration(distanceRatio);

        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            // The adapter's page width is read as a fraction of the client height.
            final float pageHeight = height * adapter.getPageWidth(currentItem);
            final float pageDelta = (float) Math.abs(dy) / pageHeight;
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);

        scroller.startScroll(sx, sy, dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Instantiates the page through the adapter and inserts its record at index, appending when
     * index is out of range; callers pick the index that keeps items sorted.
     */
    private ItemInfo addNewItem(int position, int index) {
        final ItemInfo ii = new ItemInfo();
        ii.position = position;
        ii.item = adapter.instantiateItem(this, position);
        ii.heightFactor = adapter.getPageWidth(position);
        if (index < 0 || index >= items.size()) {
            items.add(ii);
        } else {
            items.add(index, ii);
        }
        return ii;
    }

    /**
     * Re-reads the adapter after it reported a change: moved pages follow their new positions and
     * removed ones are destroyed.
     */
    void dataSetChanged() {
        // Pages must be loaded if fewer than the window of 2 * limit + 1 are loaded and the
        // adapter has more: with limit 1, two loaded pages and five adapter pages it is true.
        final int adapterCount = adapter.getCount();
        boolean needPopulate = items.size() < offscreenPageLimit * 2 + 1 && items.size() < adapterCount;
        int newCurrItem = currentItem;

        boolean isUpdating = false;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = items.get(i);
            final int newPos = adapter.getItemPosition(ii.item);

            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }

            if (newPos == PagerAdapter.POSITION_NONE) {
                // i steps back because the next record shifts into the removed index; startUpdate
                // is called once, before the first destroyItem.
                items.remove(i);
                i--;

                if (!isUpdating) {
                    adapter.startUpdate(this);
                    isUpdating = true;
                }

                adapter.destroyItem(this, ii.position, ii.item);
                needPopulate = true;

                if (currentItem == ii.position) {
                    // Keep the current item within the new count.
                    newCurrItem = Math.max(0, Math.min(currentItem, adapterCount - 1));
                    needPopulate = true;
                }
                continue;
            }

            if (ii.position != newPos) {
                if (ii.position == currentItem) {
                    newCurrItem = newPos;
                }

                ii.position = newPos;
                needPopulate = true;
            }
        }

        if (isUpdating) {
            adapter.finishUpdate(this);
        }

        // Moved pages may now be out of order, and populate and the offset walks need sorted
        // items.
        Collections.sort(items, COMPARATOR);

        if (needPopulate) {
            // Reset the page heights so that populate reads them again.
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final VerticalLayoutParams lp = (VerticalLayoutParams) child.getLayoutParams();
                if (!lp.isDecor) {
                    // A weight of 0 makes populate copy the height factor and position into the
                    // layout params again.
                    lp.weight = 0.f;
                }
            }

            // Forced so that the pages are rebuilt and offsets recomputed even when the current
            // position did not change.
            setCurrentItemInternal(newCurrItem, false, true);
            requestLayout();
        }
    }

    void populate() {
        // Repopulates around the current item.
        populate(currentItem);
    }

    /**
     * Makes newCurrentItem the current page and keeps the pages around it loaded: the pages within
     * the offscreen limit, and above and below at least two pager heights of pages.
     */
    void populate(int newCurrentItem) {
        // The old current record is captured before currentItem changes so calculatePageOffsets
        // can place the new current page relative to it; focus moves down or up in the direction
        // of the change.
        ItemInfo oldCurInfo = null;
        int focusDirection = View.FOCUS_FORWARD;
        if (currentItem != newCurrentItem) {
            focusDirection = currentItem < newCurrentItem ? View.FOCUS_DOWN : View.FOCUS_UP;
            oldCurInfo = infoForPosition(currentItem);
            currentItem = newCurrentItem;
        }

        if (adapter == null) {
            sortChildDrawingOrder();
            return;
        }

        // While a fling settles the pages are left alone; populate runs again when it ends.
        if (populatePending) {
            sortChildDrawingOrder();
            return;
        }

        // Pages are only created once the pager is attached.
        if (getWindowToken() == null) {
            return;
        }

        adapter.startUpdate(this);

        final int pageLimit = offscreenPageLimit;
        // Example: current 3, limit 1, 10 pages gives the window 2..4; current 0 gives 0..1.
        final int startPos = Math.max(0, currentItem - pageLimit);
        final int n = adapter.getCount();
        final int endPos = Math.min(n - 1, currentItem + pageLimit);

        // Locate the currently focused item or add it if needed.
        int curIndex;
        ItemInfo curItem = null;
        // Stops at the first record at or past currentItem, so curIndex is either the current
        // page's index or where it must be inserted.
        for (curIndex = 0; curIndex < items.size(); curIndex++) {
            final ItemInfo ii = items.get(curIndex);
            if (ii.position >= currentItem) {
                if (ii.position == currentItem) {
                    curItem = ii;
                }
                break;
            }
        }

        // An empty adapter leaves curItem null, so no offsets are computed and the primary item is
        // null.
        if (curItem == null && n > 0) {
            curItem = addNewItem(currentItem, curIndex);
        }

        if (curItem != null) {
            float extraHeightAbove = 0.f;
            int itemIndex = curIndex - 1;
            ItemInfo ii = itemIndex >= 0 ? items.get(itemIndex) : null;
            final int clientHeight = getClientHeight();
            // Pages above are kept until their heights reach 2 minus the current page's factor
            // plus the top padding in page heights, and at least as far as startPos. Example with
            // full-height pages, no padding and limit 1: one page is needed above, so current - 1
            // is loaded and current - 2 is destroyed if loaded.
            final float aboveHeightNeeded = clientHeight <= 0 ? 0
                    : 2.f - curItem.heightFactor + (float) getPaddingTop() / (float) clientHeight;
            for (int pos = currentItem - 1; pos >= 0; pos--) {
                // Beyond both limits loaded pages are destroyed, except those marked scrolling;
                // curIndex drops because a record before the current one was removed.
                if (extraHeightAbove >= aboveHeightNeeded && pos < startPos) {
                    if (ii == null) {
                        break;
                    }
                    if (pos == ii.position && !ii.scrolling) {
                        items.remove(itemIndex);
                        adapter.destroyItem(this, pos, ii.item);
                        itemIndex--;
                        curIndex--;
                        ii = itemIndex >= 0 ? items.get(itemIndex) : null;
                    }
                } else if (ii != null && pos == ii.position) {
                    extraHeightAbove += ii.heightFactor;
                    itemIndex--;
                    ii = itemIndex >= 0 ? items.get(itemIndex) : null;
                } else {
                    // A missing page is created just after itemIndex, which shifts the current
                    // record down by one; itemIndex still points at the loaded page above.
                    ii = addNewItem(pos, itemIndex + 1);
                    extraHeightAbove += ii.heightFactor;
                    curIndex++;
                    ii = itemIndex >= 0 ? items.get(itemIndex) : null;
                }
            }

            // Counting starts with the current page's own height, so pages below are loaded only
            // while that is under 2. With full-height pages, no padding and limit 1, current + 1
            // is added and current + 2 is destroyed if loaded.
            float extraHeightBelow = curItem.heightFactor;
            itemIndex = curIndex + 1;
            if (extraHeightBelow < 2.f) {
                ii = itemIndex < items.size() ? items.get(itemIndex) : null;
                final float belowHeightNeeded = clientHeight <= 0 ? 0
                        : (float) getPaddingBottom() / (float) clientHeight + 2.f;
                for (int pos = currentItem + 1; pos < n; pos++) {
                    if (extraHeightBelow >= belowHeightNeeded && pos > endPos) {
                        if (ii == null) {
                            break;
                        }
                        if (pos == ii.position && !ii.scrolling) {
                            // itemIndex stays put after a removal because the next record shifts
                            // into it.
                            items.remove(itemIndex);
                            adapter.destroyItem(this, pos, ii.item);
                            ii = itemIndex < items.size() ? items.get(itemIndex) : null;
                        }
                    } else if (ii != null && pos == ii.position) {
                        extraHeightBelow += ii.heightFactor;
                        itemIndex++;
                        ii = itemIndex < items.size() ? items.get(itemIndex) : null;
                    } else {
                        ii = addNewItem(pos, itemIndex);
                        itemIndex++;
                        extraHeightBelow += ii.heightFactor;
                        ii = itemIndex < items.size() ? items.get(itemIndex) : null;
                    }
                }
            }

            calculatePageOffsets(curItem, curIndex, oldCurInfo);
        }

        // Tells the adapter which page object is current, or null when there is none.
        adapter.setPrimaryItem(this, currentItem, curItem != null ? curItem.item : null);

        adapter.finishUpdate(this);

        // New pages get their height factor and position; childCount holds the drawing index.
        final int childCount = getChildCount();
        // Every child's drawing slot is stored, and pages whose weight is 0 (new or reset by
        // dataSetChanged) get their height factor and position, which onMeasure and onLayout read.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final VerticalLayoutParams lp = (VerticalLayoutParams) child.getLayoutParams();
            lp.childCount = i;
            if (!lp.isDecor && lp.weight == 0.f) {
                final ItemInfo ii = infoForChild(child);
                if (ii != null) {
                    lp.weight = ii.heightFactor;
                    lp.childIndex = ii.position;
                }
            }
        }
        // Rebuilt after the children changed so getChildDrawingOrder sees the current set.
        sortChildDrawingOrder();

        if (hasFocus()) {
            // Focus moves to the current page if it was on a page that is no longer current.
            final View currentFocused = findFocus();
            // A focused view deep inside a page is traced up to its page; the first child of the
            // current page that accepts focus in the move direction takes it.
            ItemInfo ii = currentFocused != null ? infoForAnyChild(currentFocused) : null;
            if (ii == null || ii.position != currentItem) {
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    ii = infoForChild(child);
                    if (ii != null && ii.position == currentItem) {
                        if (child.requestFocus(focusDirection)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void sortChildDrawingOrder() {
        if (drawingOrder != DRAW_ORDER_DEFAULT) {
            if (drawingOrderedChildren == null) {
                drawingOrderedChildren = new ArrayList<View>();
            } else {
                drawingOrderedChildren.clear();
            }
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                drawingOrderedChildren.add(getChildAt(i));
            }
            Collections.sort(drawingOrderedChildren, POSITION_COMPARATOR);
        }
    }

    /**
     * Sets the offset (in page heights) of every loaded page, counted from the current page, and
     * the first and last offsets that bound the scroll.
     */
    private void calculatePageOffsets(ItemInfo curItem, int curIndex, ItemInfo oldCurInfo) {
        // When the current page changed, its offset is first derived from the old current page;
        // then the loaded pages above and below are placed from it. Example with full-height
        // pages: old current 2 at offset 2.0 and new current 4 gives offset 4.0, with unloaded
        // page 3 counted through the adapter's page width.
        final int n = adapter.getCount();
        if (oldCurInfo != null) {
            final int oldCurPosition = oldCurInfo.position;
            // Base the new current page's offset on the old current page.
            if (oldCurPosition < curItem.position) {
                int itemIndex = 0;
                ItemInfo ii;
                // Walking down, the new page starts where the old page ends; walking up, each page
                // is placed by subtracting its own height.
                float offset = oldCurInfo.offset + oldCurInfo.heightFactor;
                for (int pos = oldCurPosition + 1; pos <= curItem.position && itemIndex < items.size(); pos++) {
                    ii = items.get(itemIndex);
                    while (pos > ii.position && itemIndex < items.size() - 1) {
                        itemIndex++;
                        ii = items.get(itemIndex);
                    }
                    while (pos < ii.position) {
                        // Pages that are not loaded still take up their height.
                        offset += adapter.getPageWidth(pos);
                        pos++;
                    }
                    ii.offset = offset;
                    offset += ii.heightFactor;
                }
            } else if (oldCurPosition > curItem.position) {
                int itemIndex = items.size() - 1;
                ItemInfo ii;
                float offset = oldCurInfo.offset;
                for (int pos = oldCurPosition - 1; pos >= curItem.position && itemIndex >= 0; pos--) {
                    ii = items.get(itemIndex);
                    while (pos < ii.position && itemIndex > 0) {
                        itemIndex--;
                        ii = items.get(itemIndex);
                    }
                    while (pos > ii.position) {
                        offset -= adapter.getPageWidth(pos);
                        pos--;
                    }
                    offset -= ii.heightFactor;
                    ii.offset = offset;
                }
            }
        }

        // Offsets of the pages above and below the current one.
        final int itemCount = items.size();
        float offset = curItem.offset;
        int pos = curItem.position - 1;
        // firstOffset is set now if the current page is page 0 and otherwise found while walking
        // up; until then both bounds are open.
        firstOffset = curItem.position == 0 ? curItem.offset : -Float.MAX_VALUE;
        // Example: last page at offset 4.0 with factor 1 gives 4.0; with factor 0.5 it gives 3.5,
        // so the scroll stops where that page's bottom meets the view's bottom.
        lastOffset = curItem.position == n - 1 ? curItem.offset + curItem.heightFactor - 1 : Float.MAX_VALUE;
        for (int i = curIndex - 1; i >= 0; i--, pos--) {
            final ItemInfo ii = items.get(i);
            // Unloaded positions between loaded pages still take up their adapter height, so
            // offsets keep the full stack's geometry.
            while (pos > ii.position) {
                offset -= adapter.getPageWidth(pos--);
            }
            offset -= ii.heightFactor;
            ii.offset = offset;
            if (ii.position == 0) {
                firstOffset = offset;
            }
        }
        offset = curItem.offset + curItem.heightFactor;
        pos = curItem.position + 1;
        for (int i = curIndex + 1; i < itemCount; i++, pos++) {
            final ItemInfo ii = items.get(i);
            while (pos < ii.position) {
                offset += adapter.getPageWidth(pos++);
            }
            if (ii.position == n - 1) {
                lastOffset = offset + ii.heightFactor - 1;
            }
            ii.offset = offset;
            offset += ii.heightFactor;
        }
    }

    /**
     * State of the pager: the current page and the adapter's own state.
     */
    public static class SavedState extends View.BaseSavedState {
        /**
         * loader is not written to the parcel; it is filled from the class loader handed to the
         * creator.
         */
        int position;
        Parcelable adapterState;
        ClassLoader loader;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeParcelable(adapterState, flags);
        }

        /**
         * ParcelableCompat passes the caller's class loader through to the constructor, which the
         * adapter state needs to be read.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        });

        SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // Without a loader, the class loader of SavedState itself is used for the adapter
            // state.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            // Read in the order writeToParcel wrote.
            position = in.readInt();
            adapterState = in.readParcelable(loader);
            this.loader = loader;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The position is saved even without an adapter; adapterState then stays null.
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.position = currentItem;
        if (adapter != null) {
            ss.adapterState = adapter.saveState();
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state not made by this class is passed up whole.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // With an adapter the state is applied at once and the position forced; otherwise
        // setAdapter applies it later.
        if (adapter != null) {
            adapter.restoreState(ss.adapterState, ss.loader);
            setCurrentItemInternal(ss.position, false, true);
        } else {
            // Kept until an adapter is set.
            restoredCurItem = ss.position;
            restoredAdapterState = ss.adapterState;
            restoredClassLoader = ss.loader;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of another type are replaced by defaults; generateLayoutParams(p) ignores p, so
        // its values are dropped.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        final VerticalLayoutParams lp = (VerticalLayoutParams) params;
        // addViewInLayout adds the view without requesting another layout, which the adapter's
        // instantiateItem triggers during onMeasure.
        if (inLayout) {
            // Pages added while measuring are measured in onLayout.
            lp.needsMeasure = true;
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        // Pages destroyed while measuring are removed without requesting another layout.
        if (inLayout) {
            removeViewInLayout(view);
        } else {
            super.removeView(view);
        }
    }

    /**
     * Linear search that asks the adapter which record owns the view; decor views and views of
     * unloaded pages give null.
     */
    ItemInfo infoForChild(View child) {
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = items.get(i);
            if (adapter.isViewFromObject(child, ii.item)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Climbs parents until a direct child of this pager is found; a chain that ends or leaves the
     * view tree gives null.
     */
    ItemInfo infoForAnyChild(View child) {
        ViewParent parent;
        while ((parent = child.getParent()) != this) {
            if (parent == null || !(parent instanceof View)) {
                return null;
            }
            child = (View) parent;
        }
        return infoForChild(child);
    }

    /**
     * Returns null when that position is not loaded.
     */
    ItemInfo infoForPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = items.get(i);
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes the next onLayout snap the scroll to the current page.
        firstLayout = true;
    }

    /**
     * Pages get the full client width and client height times their weight: client height 950 and
     * weight 0.5 give 475 px. A child without layout params gets the full height, and decor
     * children are not measured here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes all the space it is offered.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        final int childWidthSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int childHeightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);

        // Make sure the pages exist before they are measured.
        inLayout = true;
        populate();
        inLayout = false;

        final int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final VerticalLayoutParams lp = (VerticalLayoutParams) child.getLayoutParams();
                if (lp == null || !lp.isDecor) {
                    final int heightSpec = MeasureSpec.makeMeasureSpec(
                            (int) (childHeightSize * (lp == null ? 1.f : lp.weight)), MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, heightSpec);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes matter, as pages move only vertically.
        if (h != oldh) {
            recomputeScrollPosition(h, oldh);
        }
    }

    // Keeps the same page in view when the pager height changes.
    private void recomputeScrollPosition(int height, int oldHeight) {
        // Keeps the same fraction of pages scrolled: old client height 1000 at scrollY 1500 is 1.5
        // pages, which at a new client height of 800 becomes 1200.
        if (oldHeight > 0 && !items.isEmpty()) {
            final int clientHeight = height - getPaddingTop() - getPaddingBottom();
            final int oldClientHeight = oldHeight - getPaddingTop() - getPaddingBottom();
            final int ypos = getScrollY();
            final float pageOffset = (float) ypos / oldClientHeight;
            final int newOffsetPixels = (int) (pageOffset * clientHeight);

            scrollTo(getScrollX(), newOffsetPixels);
            if (!scroller.isFinished()) {
                // A running scroll continues to the same page for the time it had left.
                final int newDuration = scroller.getDuration() - scroller.timePassed();
                final ItemInfo targetInfo = infoForPosition(currentItem);
                scroller.startScroll(0, newOffsetPixels, 0, (int) (targetInfo.offset * height), newDuration);
            }
        } else {
            // On the first size, or with no pages, the scroll goes straight to the current page's
            // offset, capped by lastOffset.
            final ItemInfo ii = infoForPosition(currentItem);
            final float scrollOffset = ii != null ? Math.min(ii.offset, lastOffset) : 0;
            final int scrollPos = (int) (scrollOffset * (height - getPaddingTop() - getPaddingBottom()));
            if (scrollPos != getScrollY()) {
                completeScroll(false);
                scrollTo(getScrollX(), scrollPos);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each page's top is paddingTop plus client height times its offset: client height 950 and
        // offset 2.0 put it 1900 px below the top padding, so the stack extends below the view and
        // scrollY selects the visible part. Decor children and views without a record are not
        // placed here.
        final int count = getChildCount();
        final int width = r - l;
        final int height = b - t;
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int childHeight = height - paddingTop - paddingBottom;
        // Pages are stacked by their offsets.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final VerticalLayoutParams lp = (VerticalLayoutParams) child.getLayoutParams();
                final ItemInfo ii;
                if (!lp.isDecor && (ii = infoForChild(child)) != null) {
                    final int toff = (int) (childHeight * ii.offset);
                    final int childLeft = paddingLeft;
                    final int childTop = paddingTop + toff;
                    if (lp.needsMeasure) {
                        // Added during layout, so it still needs its size.
                        lp.needsMeasure = false;
                        final int widthSpec = MeasureSpec.makeMeasureSpec(
                                width - paddingLeft - paddingRight, MeasureSpec.EXACTLY);
                        final int heightSpec = MeasureSpec.makeMeasureSpec(
                                (int) (childHeight * lp.weight), MeasureSpec.EXACTLY);
                        child.measure(widthSpec, heightSpec);
                    }
                    child.layout(childLeft, childTop,
                            childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
            }
        }

        // The first layout jumps to the current page without animation and without a selected
        // event, which setCurrentItemInternal already sent.
        if (firstLayout) {
            scrollToItem(currentItem, false, 0, false);
        }
        firstLayout = false;
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each step moves to the Scroller's position and
        // reports it, and the next frame is requested until the Scroller finishes.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                // With no pages loaded the animation is stopped and the scroll reset to 0.
                if (!pageScrolled(y)) {
                    scroller.abortAnimation();
                    scrollTo(x, 0);
                }
            }

            // Keep on drawing until the animation has finished.
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }

        // Done with scroll, clean up state.
        completeScroll(true);
    }

    /**
     * Reports the scroll position ypos as page and offset to onPageScrolled.
     *
     * @return false when there are no pages
     */
    boolean pageScrolled(int ypos) {
        // Example with client height 1000, scroll 2300 and the page at offset 2.0 with factor 1:
        // pageOffset is 0.3 and offsetPixels 300.
        if (items.size() == 0) {
            onPageScrolled(0, 0, 0);
            return false;
        }
        final ItemInfo ii = infoForCurrentScrollPosition();
        final int height = getClientHeight();
        final int currentPage = ii.position;
        final float pageOffset = (((float) ypos / height) - ii.offset) / ii.heightFactor;
        final int offsetPixels = (int) (pageOffset * height);

        onPageScrolled(currentPage, pageOffset, offsetPixels);
        return true;
    }

    /**
     * Called as the pages scroll: tells the listener and runs the page transformer.
     *
     * @param position index of the topmost page in view
     * @param offset fraction of that page scrolled out of view, 0 to 1
     * @param offsetPixels the same in pixels
     */
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // The listener hears every scroll step, from drags, settles and instant jumps.
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }

        if (pageTransformer != null) {
            final int scrollY = getScrollY();
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final VerticalLayoutParams lp = (VerticalLayoutParams) child.getLayoutParams();

                if (lp.isDecor) {
                    continue;
                }

                // -1 is one page above the view, 0 in view, 1 one page below.
                final float transformPos = (float) (child.getTop() - scrollY) / getClientHeight();
                pageTransformer.transformPage(child, transformPos);
            }
        }
    }

    /**
     * During a settle the Scroller is stopped and the view jumps to the Scroller's final position.
     * Pages marked scrolling by a long jump are unmarked, and endScrollRunnable then goes idle and
     * repopulates, posted when postEvents is set and run directly otherwise.
     */
    private void completeScroll(boolean postEvents) {
        boolean needPopulate = scrollState == ViewPager.SCROLL_STATE_SETTLING;
        if (needPopulate) {
            scroller.abortAnimation();
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
        }
        populatePending = false;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = items.get(i);
            if (ii.scrolling) {
                needPopulate = true;
                ii.scrolling = false;
            }
        }
        if (needPopulate) {
            if (postEvents) {
                ViewCompat.postOnAnimation(this, endScrollRunnable);
            } else {
                endScrollRunnable.run();
            }
        }
    }

    /**
     * Applies to every child, decor views included.
     */
    private void enableLayers(boolean enable) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final int layerType = enable ? ViewCompat.LAYER_TYPE_HARDWARE : ViewCompat.LAYER_TYPE_NONE;
            ViewCompat.setLayerType(getChildAt(i), layerType, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The mask drops the pointer index, so secondary pointer actions match their constants.
        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

        // The gesture is over: release the drag.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            unableToDrag = false;
            activePointerId = INVALID_POINTER;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        }

        // Past the down, a decision once taken holds for the rest of the gesture.
        if (action != MotionEvent.ACTION_DOWN) {
            if (beingDragged) {
                return true;
            }
            if (unableToDrag) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int pointerId = activePointerId;
                if (pointerId == INVALID_POINTER) {
                    break;
                }

                // dy is measured from the last position, xDiff from the initial one.
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                final float dy = y - lastMotionY;
                final float yDiff = Math.abs(dy);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float xDiff = Math.abs(x - initialMotionX);

                // Children are asked first, via canScroll with checkV false; if one can scroll by
                // dy the gesture stays with the children.
                if (dy != 0 && canScroll(this, false, (int) dy, (int) x, (int) y)) {
                    // A child can scroll that way: leave the gesture to it.
                    lastMotionX = x;
                    lastMotionY = y;
                    unableToDrag = true;
                    return false;
                }
                // The drag starts when the vertical move passes the slop and is more than twice
                // the sideways one: slop 16, dy 40 and xDiff 15 qualify, since 20 is more than 15.
                if (yDiff > touchSlop && yDiff * 0.5f > xDiff) {
                    beingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                    // lastMotionY is set one slop from the down point so the drag scrolls only by
                    // the distance past the slop: down at 100, slop 16 and y 140 give lastMotionY
                    // 116 and a first scroll of 24 px.
                    lastMotionY = dy > 0 ? initialMotionY + touchSlop : initialMotionY - touchSlop;
                    lastMotionX = x;
                } else if (xDiff > touchSlop) {
                    // A sideways move: this gesture is not a page drag.
                    unableToDrag = true;
                }
                if (beingDragged) {
                    performDrag(y);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                lastMotionX = initialMotionX = ev.getX();
                lastMotionY = initialMotionY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                unableToDrag = false;

                // Brings the Scroller up to date so the distance left in the settle is current.
                scroller.computeScrollOffset();
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING
                        && Math.abs(scroller.getFinalY() - scroller.getCurrY()) > closeEnough) {
                    // A touch during a settle catches the page.
                    scroller.abortAnimation();
                    populatePending = false;
                    populate();
                    beingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                } else {
                    // Otherwise a settle close to its end is finished at once and the touch starts
                    // fresh.
                    completeScroll(false);
                    beingDragged = false;
                }
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        // Every event that reaches this point is fed to the tracker; up and cancel returned
        // earlier.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        // Returning true makes the framework send the rest of the gesture to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fakeDragging) {
            // A fake drag is running; it moves the pages itself.
            return true;
        }

        // A down with edge flags set is not taken.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEventCompat.ACTION_MASK) {
            // A down reaching here was not taken by any child; a running settle is stopped and
            // pages are rebuilt at the current position at once.
            case MotionEvent.ACTION_DOWN: {
                scroller.abortAnimation();
                populatePending = false;
                populate();

                lastMotionX = initialMotionX = ev.getX();
                lastMotionY = initialMotionY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float yDiff = Math.abs(y - lastMotionY);
                    final float x = MotionEventCompat.getX(ev, pointerIndex);
                    final float xDiff = Math.abs(x - lastMotionX);
                    // Here the vertical move only has to exceed the slop and the sideways move
                    // since the last position.
                    if (yDiff > touchSlop && yDiff > xDiff) {
                        beingDragged = true;
                        requestParentDisallowInterceptTouchEvent(true);
                        lastMotionY = y - initialMotionY > 0 ? initialMotionY + touchSlop : initialMotionY - touchSlop;
                        lastMotionX = x;
                        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                    }
                }
                if (beingDragged) {
                    final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    final float y = MotionEventCompat.getY(ev, activePointerIndex);
                    performDrag(y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    // Settle on the page the drag and its velocity point to.
                    final VelocityTracker vt = velocityTracker;
                    // Velocity in pixels per second, capped at maximumVelocity; positive means the
                    // finger moved down.
                    vt.computeCurrentVelocity(1000, maximumVelocity);
                    final int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(vt, activePointerId);
                    // Set before setCurrentItemInternal so its populate keeps the current pages
                    // during the settle; completeScroll clears it and repopulates.
                    populatePending = true;
                    final int height = getClientHeight();
                    final int scrollY = getScrollY();
                    final ItemInfo ii = infoForCurrentScrollPosition();
                    final int currentPage = ii.position;
                    // Same measure as pageScrolled: fraction of the top page scrolled out, e.g.
                    // 0.3 when scrolled 300 px into a 1000 px page.
                    final float pageOffset = (((float) scrollY / height) - ii.offset) / ii.heightFactor;
                    final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    final float y = MotionEventCompat.getY(ev, activePointerIndex);
                    // The whole movement since the down decides, with the velocity, whether this
                    // is a fling.
                    final int totalDelta = (int) (y - initialMotionY);
                    final int nextPage = determineTargetPage(currentPage, pageOffset, initialVelocity, totalDelta);
                    setCurrentItemInternal(nextPage, true, true, initialVelocity);

                    activePointerId = INVALID_POINTER;
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    // A cancelled drag animates back to the current page without a selected event.
                    scrollToItem(currentItem, true, 0, false);
                    activePointerId = INVALID_POINTER;
                    endDrag();
                }
                break;
            // A new pointer takes over the drag; lastMotionY is reset to it so the scroll does not
            // jump.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastMotionY = MotionEventCompat.getY(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // After a pointer lifts, lastMotionY follows whichever pointer is now active.
                lastMotionY = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }
        // Every event is consumed once the adapter has pages.
        return true;
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    // Scrolls by the finger's move, within the pages that exist.
    private void performDrag(float y) {
        // deltaY is positive when the finger moves up, which raises scrollY toward later pages.
        // items must not be empty, since the first and last records bound the drag.
        final float deltaY = lastMotionY - y;
        lastMotionY = y;

        final float oldScrollY = getScrollY();
        float scrollY = oldScrollY + deltaY;
        final int height = getClientHeight();

        float topBound = height * firstOffset;
        float bottomBound = height * lastOffset;

        final ItemInfo firstItem = items.get(0);
        final ItemInfo lastItem = items.get(items.size() - 1);
        // When page 0 is not loaded, the first loaded page's top is the bound instead: position 2
        // at offset 2.0 with client height 1000 stops at 2000. The bottom works the same way with
        // the last loaded page.
        if (firstItem.position != 0) {
            topBound = firstItem.offset * height;
        }
        if (lastItem.position != adapter.getCount() - 1) {
            bottomBound = lastItem.offset * height;
        }

        if (scrollY < topBound) {
            scrollY = topBound;
        } else if (scrollY > bottomBound) {
            scrollY = bottomBound;
        }
        // Keep the fraction that the int scroll position drops.
        lastMotionY += scrollY - (int) scrollY;
        scrollTo(getScrollX(), (int) scrollY);
        pageScrolled((int) scrollY);
    }

    /**
     * @return the loaded page that holds the current scroll position; gaps between loaded pages
     * are filled with a temporary item
     */
    ItemInfo infoForCurrentScrollPosition() {
        // Walks the loaded pages with the scroll position in page heights and returns the first
        // whose range holds it; above all pages the first is returned, past all pages the last.
        // Example with pages 0 and 2 at offsets 0 and 2 and scroll 1.4: page 1 is missing, so
        // tempItem is filled as position 1 at offset 1.0 and returned.
        final int height = getClientHeight();
        final float scrollOffset = height > 0 ? (float) getScrollY() / height : 0;
        int lastPos = -1;
        float lastItemOffset = 0.f;
        float lastHeight = 0.f;
        boolean first = true;

        ItemInfo lastItem = null;
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = items.get(i);
            if (!first && ii.position != lastPos + 1) {
                // Create a synthetic item for a missing page.
                ii = tempItem;
                ii.offset = lastItemOffset + lastHeight;
                ii.position = lastPos + 1;
                ii.heightFactor = adapter.getPageWidth(ii.position);
                // i steps back so the real record is examined on the next pass, after the gap
                // item.
                i--;
            }
            final float offset = ii.offset;

            final float topBound = offset;
            final float bottomBound = offset + ii.heightFactor;
            if (first || scrollOffset >= topBound) {
                if (scrollOffset < bottomBound || i == items.size() - 1) {
                    return ii;
                }
            } else {
                return lastItem;
            }
            first = false;
            lastPos = ii.position;
            lastItemOffset = offset;
            lastHeight = ii.heightFactor;
            lastItem = ii;
        }

        return lastItem;
    }

    /**
     * Picks the page to settle on after a drag: the next or same page for a fling, else the page
     * that shows most.
     */
    int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaY) {
        // A fling settles on the top page when the finger moved down and on the next page when it
        // moved up. Otherwise the position is rounded with a bias: with current 3 and top page 3,
        // offsets of 0.6 or more go to 4 (3 + 0.6 + 0.4); with top page 2, offsets below 0.4 go to
        // 2 (2 + 0.3 + 0.6 = 2.9), so a page must show more than 60% to be chosen.
        int targetPage;
        if (Math.abs(deltaY) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            final float truncator = currentPage >= currentItem ? 0.4f : 0.6f;
            targetPage = (int) (currentPage + pageOffset + truncator);
        }

        if (items.size() > 0) {
            final ItemInfo firstItem = items.get(0);
            final ItemInfo lastItem = items.get(items.size() - 1);

            // Only land on a page that is loaded.
            targetPage = Math.max(firstItem.position, Math.min(targetPage, lastItem.position));
        }

        return targetPage;
    }

    /**
     * With two pointers the other index takes over; its samples start a fresh velocity, so the
     * tracker is cleared.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // The active pointer went up: another one takes over.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Leaves the scroll state alone; the settle started by the caller moves it on.
     */
    void endDrag() {
        beingDragged = false;
        unableToDrag = false;

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Whether the pages can scroll in a direction: 1 down to later pages, -1 up to earlier ones.
     */
    boolean canScroll(int direction) {
        // Compares the scroll with the bounds in pixels. With page 0 not loaded, firstOffset is
        // -Float.MAX_VALUE and the cast saturates to Integer.MIN_VALUE, so up counts as
        // scrollable; the same holds downward. Direction 0 gives false.
        if (adapter == null) {
            return false;
        }

        final int height = getClientHeight();
        final int scrollY = getScrollY();
        if (direction < 0) {
            return (scrollY > (int) (height * firstOffset));
        } else if (direction > 0) {
            return (scrollY < (int) (height * lastOffset));
        } else {
            return false;
        }
    }

    /**
     * Tests whether v, or a child of v under (x, y), can scroll vertically by dy.
     *
     * @param checkV whether v itself is tested
     */
    protected boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
        // The hit test adds the parent's scroll and subtracts the child's left and top, so (x, y)
        // is passed down in each child's coordinates; the topmost hit child wins.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Topmost children first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && canScroll(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // A finger moving down (positive dy) scrolls content up, so the view is asked about
        // direction -dy.
        return checkV && ViewCompat.canScrollVertically(v, -dy);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Every page gets VerticalLayoutParams, which the measure, layout and drawing code cast
        // to.
        return new VerticalLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return generateDefaultLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only VerticalLayoutParams pass, so addView converts anything else.
        return p instanceof VerticalLayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params inflated from XML keep their attributes.
        return new VerticalLayoutParams(getContext(), attrs);
    }
}
