/*
 * Runs a vertical slide pager that shares touches with nested slide show pagers and tappable
 * views, and animates page changes on its own timer. onInterceptTouchEvent claims touches on a
 * nested SlideShowViewPager, or on an image stacked above a web view. onTouchEvent then gives each
 * event to the gesture detector first, and either forwards it to the tracked slide show pager or
 * cancels that pager's gesture. transitionToPage starts a Scroller together with a fake drag,
 * computeScroll moves the view each frame, and the finished transition settles on pendingPage.
 * From attach until the first layout, layoutPending is true, so setCurrentItem records
 * restoredItem, which onRestoreInstanceState later uses to keep the current item; the saved state
 * also carries the view's alpha.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Scroller;

import com.alvavex.svenbenny.mibkit.adapters.SlidePagerAdapter;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.ImageSpec;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.transformers.FadeSlidePageTransformer;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Only a SlidePagerAdapter or null is accepted as adapter; its slide list supplies the slide
 * heights used by transitions.
 */
public class DeckViewPager extends VerticalViewPager {

    static final String TAG = DeckViewPager.class.getSimpleName();

    private GestureDetector gestureDetector;

    /**
     * Stays true until the first onLayout after construction or attach; while it is true,
     * setCurrentItem copies the requested item into restoredItem.
     */
    public boolean layoutPending = true;

    /**
     * When true, handleClickEvent returns false instead of posting a hot zone event for taps that
     * miss every interactive view.
     */
    boolean tocMode = false;
    private float hotZoneMargin;
    private DisplayMetrics displayMetrics;
    private SlidePagerAdapter slideAdapter;
    /**
     * True only inside dispatchTouchIgnoringSlides, where it makes onTouchEvent skip the parent's
     * own handling.
     */
    private boolean dispatchingTouch = false;

    /**
     * Cleared on each intercept check and set once the slide show pager reports it is dragging;
     * while set, that pager keeps getting events even when the gesture detector handles them.
     */
    boolean slideShowConsumed = false;
    /**
     * The nested pager found under the touch by onInterceptTouchEvent; set back to null when it
     * declines an event or its gesture is cancelled.
     */
    SlideShowViewPager slideShowPager;

    int verticalPosition = -1;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private IssueBorder issueBorder;
    private boolean compact;
    /**
     * -1 means setCurrentItem has not been called while layout was pending.
     */
    private int restoredItem = -1;

    /**
     * Non-null only while a transitionToPage animation is running; computeScroll sets it to null
     * when the animation finishes, and from then on the parent's computeScroll runs again.
     */
    public Scroller transitionScroller;

    public Scroller scroller;

    private int pendingPage; // page the running transition moves to

    public DeckViewPager(Context context) {
        super(context);
        init();
    }

    public DeckViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Every event reaching onTouchEvent goes through this detector before anything else, and
        // whether it handled the event decides if a tracked slide show pager gets that event.
        gestureDetector = new GestureDetector(getContext(), new DeckGestureListener(this, (byte) 0));
        displayMetrics = getContext().getResources().getDisplayMetrics();

        //read the parent's private scroller so a running scroll can be aborted
        Field field;
        try {
            // Reflection on the parent's field "scroller"; if it is absent or unreadable the
            // exception is only printed and scroller stays null, so every later use must
            // null-check it.
            field = VerticalViewPager.class.getDeclaredField("scroller");
            field.setAccessible(true);
            scroller = (Scroller) field.get(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        this.restoredItem = -1;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Rejecting other adapter types before calling super means the cast to SlidePagerAdapter
        // below cannot fail; null passes, which clears slideAdapter.
        if (adapter != null && !SlidePagerAdapter.class.isInstance(adapter)) {
            throw new IllegalArgumentException("Adapter must be a " + SlidePagerAdapter.class.getSimpleName());
        }
        super.setAdapter(adapter);
        slideAdapter = (SlidePagerAdapter) adapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each reattach turns the first-layout page-selected callback and restoredItem recording
        // back on.
        this.layoutPending = true;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
        // A copy is kept because onLayout calls the listener directly, and computeScroll detaches
        // and restores it around the final settle.
        pageChangeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On the first layout, when the current item is 0, the listener is told page 0 is selected
        // so it learns the starting page without a page change; any other current item gets no
        // call here.
        if (layoutPending && pageChangeListener != null && getCurrentItem() == 0) {
            pageChangeListener.onPageSelected(0);
        }
        layoutPending = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch inside a nested slide show pager is always intercepted, so onTouchEvent can
        // decide event by event whether that pager or this one gets it.
        SlideShowViewPager slideShowViewPager = (SlideShowViewPager) CommonUtils.findTouchedView(this, ev, SlideShowViewPager.class);
        boolean intercept;
        slideShowConsumed = false;
        if (slideShowViewPager != null) {
            // Remember the slide show pager so following touches can be routed to it
            slideShowPager = slideShowViewPager;
            intercept = true;
        } else {
            // Intercept touches on an image that lies above a web view
            WebView webView = (WebView) CommonUtils.findTouchedView(this, ev, WebView.class);
            if (webView != null) {
                ImageView imageView = (ImageView) CommonUtils.findTouchedView(this, ev, ImageView.class);
                // Page views are looked up by an id equal to their index; if none matches, the
                // image-over-web-view check is skipped and the parent decides.
                ViewGroup viewGroup = (ViewGroup) findViewById(getCurrentItem());
                if (viewGroup != null && imageView != null) {
                    int indexOfImageView = viewGroup.indexOfChild(imageView);
                    int indexOfWebView = viewGroup.indexOfChild(webView);
                    // Higher child index means drawn later, so only an image above the web view in
                    // the same page group is claimed; an image below it, or outside that group,
                    // leaves the choice to the parent.
                    if (indexOfImageView != -1 && indexOfWebView != -1 && indexOfImageView > indexOfWebView) {
                        return true;
                    }
                }
            }
            intercept = super.onInterceptTouchEvent(ev);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = gestureDetector.onTouchEvent(ev);
        if (slideShowPager != null) {
            // The slide show pager gets the event when the detector did not take it, or when that
            // pager already owns the gesture.
            if (!handled || slideShowConsumed) {
                if (slideShowPager.dispatchTouchEvent(ev)) {
                    // While it drags, returning early keeps the parent from also moving; if it
                    // accepted the event without dragging, the event falls through and this pager
                    // handles it too.
                    if (slideShowPager.dragging) {
                        slideShowConsumed = true;
                        // The slide show pager handles the gesture; do not pass events to the magazine pager.
                        return true;
                    }
                } else {
                    // The nested pager declined the event, so tracking stops and later events of
                    // the gesture go only to this pager.
                    slideShowPager = null;
                    slideShowConsumed = false;
                }
            } else {
                /* The gesture detector took the event. Cancel the slide show pager's gesture by
                faking an ACTION_CANCEL. */
                int action = ev.getAction(); // store action
                ev.setAction(MotionEvent.ACTION_CANCEL); // set the action to ACTION_CANCEL
                slideShowPager.dispatchTouchEvent(ev); // toss it to the child
                ev.setAction(action); // put the action back
                slideShowPager = null;
                slideShowConsumed = false;
            }
        } else {
            slideShowPager = null;
            slideShowConsumed = false;
        }

        // While dispatching internally, only report the event as handled if a slide show pager is tracked
        boolean result;
        // During dispatchTouchIgnoringSlides the parent's onTouchEvent is not called, so this
        // pager neither scrolls nor claims the event for itself.
        if (dispatchingTouch) {
            result = slideShowPager != null;
        } else {
            result = super.onTouchEvent(ev);
        }

        return result;
    }

    /**
     * Tries a clickable area, then an inline popup, then a video view on the current page; the
     * first one under the touch gets the event. If none is hit and toc mode is off, a HotZoneEvent
     * with the touched region is posted. False is returned only in toc mode with no hit.
     */
    public final boolean handleClickEvent(MotionEvent ev) {
        boolean delegated = true;
        ViewGroup currentPage = (ViewGroup) findViewById(getCurrentItem());
        ClickableAreaView clickableAreaView = (ClickableAreaView) CommonUtils.findTouchedView(currentPage, ev, ClickableAreaView.class);
        if (clickableAreaView != null) {
            clickableAreaView.callOnClick();
            return delegated;
        }

        InlinePopupView inlinePopupView = (InlinePopupView) CommonUtils.findTouchedView(currentPage, ev, InlinePopupView.class);
        if (inlinePopupView != null) {
            inlinePopupView.dispatchTouchEvent(ev);
            return delegated;
        }

        AlvaVexVideoView alvaVexVideoView = (AlvaVexVideoView) CommonUtils.findTouchedView(currentPage, ev, AlvaVexVideoView.class);
        if (alvaVexVideoView != null) {
            alvaVexVideoView.callOnClick();
            return delegated;
        }

        if (this.tocMode) {
            //Don't allow hotZones in toc mode
            delegated = false;
            return delegated;
        }

        // The region comes from the display metrics, hot zone margin, issue border and compact
        // flag given to the setters below; with no setter called, margin is 0, the border is null
        // and compact is false.
        int touchRegion = CommonUtils.getTouchRegion(ev, displayMetrics, hotZoneMargin, issueBorder, compact);

        HotZoneEvent hotZoneEvent = new HotZoneEvent();
        hotZoneEvent.mZone = touchRegion;
        EventBus.getDefault().post(hotZoneEvent);
        return delegated;
    }

    /**
     * Null when there is no adapter, no slide list, or the current index lies outside the list.
     */
    public Slide getCurrentSlide() {
        Slide slide = null;
        if (slideAdapter != null) {
            int currentItem = getCurrentItem();
            if (slideAdapter.slides != null && currentItem >= 0 && currentItem < slideAdapter.slides.size()) {
                slide = slideAdapter.slides.get(currentItem);
            }
        }
        return slide;
    }

    /**
     * Animates to page over 350 ms with its own scroller while running a fake drag, so the
     * parent's scroll state and velocity tracking behave as for a user drag; computeScroll drives
     * each frame and ends on page.
     */
    public final void transitionToPage(int page, ImageSpec transitionSpec) {
        //Ignore requests to scroll to the current page except for canceling any in progress transitions
        if (page == getCurrentItem() && (transitionScroller == null || transitionScroller.isFinished())) {
            return;
        }

        // A new request replaces a running transition; forceFinished stops it where it is, without
        // jumping to its end.
        if (transitionScroller != null && !transitionScroller.isFinished()) {
            transitionScroller.forceFinished(true);
        }

        // abortAnimation stops the parent's running scroll, such as a fling, so it cannot move the
        // view at the same time as the transition.
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }

        Context context = getContext();
        if (context == null) {
            Logger.error(TAG, "Unable to preform transition, context is null");
        } else {
            // Set interpolator
            FadeSlidePageTransformer pageTransformer = null;
            // Code 1 in the spec's height picks the fading transformer; any other code leaves the
            // current page transformer in place, since setPageTransformer is only called for a
            // non-null one.
            if (transitionSpec != null) {
                // Interpolator codes: 0 linear, 1 ease-in (accelerate), 2 ease-out (decelerate),
                // any other value accelerate-decelerate.
                switch (transitionSpec.width) {
                    case 0:
                        transitionScroller = new Scroller(context, new LinearInterpolator());
                        break;
                    case 1:
                        transitionScroller = new Scroller(context, new AccelerateInterpolator());
                        break;
                    case 2:
                        transitionScroller = new Scroller(context, new DecelerateInterpolator());
                        break;
                    default:
                        transitionScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
                        break;
                }
                // Set page transformer
                switch (transitionSpec.height) {
                    case 1:
                        pageTransformer = new FadeSlidePageTransformer();
                        break;
                    default:
                        break;
                }
            } else {
                transitionScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
            }

            if (pageTransformer != null) {
                setPageTransformer(false, pageTransformer);
            }

            // Read by computeScroll when the transition finishes: the pager jumps to this page and
            // reports it.
            pendingPage = page;

            final int startX = getScrollX();
            final int startY = getScrollY();
            final Slide currentSlide = getCurrentSlide();
            // The target offset assumes every slide has the current slide's height; for example,
            // height 1000, page 3 and scrollY 1000 give a delta of 2000. When getCurrentSlide
            // returns null, the pager's client height is used instead.
            final int slideHeight = currentSlide != null ? currentSlide.height : getClientHeight();
            final int scrollSteps = slideHeight * page - startY;
            // Only Y moves; the scroll lasts 350 ms.
            transitionScroller.startScroll(startX, startY, 0, scrollSteps, 350);

            // When the user is dragging or a fake drag is already running, no new fake drag
            // starts; the scroller still runs, but computeScroll only moves the view while
            // fakeDragging is true.
            if (!this.fakeDragging && !this.beingDragged) {
                this.fakeDragging = true;
                // State 1 is the dragging scroll state, so the pager reports itself as dragging
                // for the length of the transition.
                super.setScrollState(1);
                // Both motion values start at 0, so lastMotionY adds up the distance scrolled and
                // the total delta at the end is simply lastMotionY.
                lastMotionY = 0;
                initialMotionY = 0;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                final long time = SystemClock.uptimeMillis();
                // A synthetic down event at the origin seeds the velocity tracker; it is recycled
                // as soon as it has been recorded.
                final MotionEvent ev = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
                velocityTracker.addMovement(ev);
                ev.recycle();
                fakeDragBeginTime = time;
            }

            // Schedules the first computeScroll pass, which starts the animation.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        //If there is a custom transition in progress use the custom scroller, otherwise use super
        if (transitionScroller != null) {

            //Update the scroll position according to the custom scroller
            final boolean more = transitionScroller.computeScrollOffset();
            if (more) {
                if (fakeDragging) {
                    // Distance from the current scroll to the scroller's position: with scrollY
                    // 1000 and currY 1200, deltaY is -200 and the new scroll target becomes 1200.
                    float deltaY = getScrollY() - transitionScroller.getCurrY();
                    if (!fakeDragging) {
                        throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
                    }

                    lastMotionY += deltaY;

                    float oldScrollX = getScrollY();
                    float scrollX = oldScrollX - deltaY;
                    final int width = super.getClientHeight();

                    // These values are vertical even though the names say otherwise: width holds
                    // the client height, and scrollY is clamped between the first and last
                    // offsets, e.g. height 1000 with offsets 0 and 4 gives 0 to 4000.
                    float leftBound = width * firstOffset;
                    float rightBound = width * lastOffset;

                    // This needs at least one laid-out item; the bounds come from the first and
                    // last items the parent has populated.
                    final ItemInfo firstItem = items.get(0);
                    final ItemInfo lastItem = items.get(items.size() - 1);
                    // If the first laid-out item is not the adapter's first page, the bound is
                    // that item's offset, so the scroll cannot pass pages that have no views yet.
                    if (firstItem.position != 0) {
                        leftBound = firstItem.offset * width;
                    }

                    if (lastItem.position != adapter.getCount() - 1) {
                        rightBound = lastItem.offset * width;
                    }

                    if (scrollX < leftBound) {
                        scrollX = leftBound;
                    } else if (scrollX > rightBound) {
                        scrollX = rightBound;
                    }
                    // Keep the fractional part lost by rounding
                    lastMotionY += scrollX - (int) scrollX;
                    scrollTo(getScrollX(), (int) scrollX);
                    super.pageScrolled((int) scrollX);

                    // When the scroll enters a different page, populate builds views around it
                    // before that page shows.
                    final int position = super.infoForCurrentScrollPosition().position;

                    if (position != currentItem) {
                        populate(position);
                    }
                    final long time = SystemClock.uptimeMillis();
                    // A move event at the accumulated lastMotionY feeds the tracker the whole
                    // path, which gives the velocity used when the transition ends.
                    final MotionEvent ev = MotionEvent.obtain(fakeDragBeginTime, time, MotionEvent.ACTION_MOVE,
                            0, lastMotionY, 0);
                    velocityTracker.addMovement(ev);
                    ev.recycle();
                }
                //Request another computeScroll pass
                ViewCompat.postInvalidateOnAnimation(this);
            }

            //If the transition is complete reset UI and state
            if (transitionScroller.isFinished()) {
                Logger.debug(TAG, "transition is done");

                // Cleared first so the next computeScroll pass goes to the parent's computeScroll.
                transitionScroller = null;

                if (fakeDragging) {
                    // The listener is detached during the settle so the intermediate page changes
                    // are not reported; only pendingPage is reported once the listener is back.
                    ViewPager.OnPageChangeListener olPageChangeListener = pageChangeListener;
                    setOnPageChangeListener(null);

                    if (!fakeDragging) {
                        throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
                    }
                    final VelocityTracker velTracker = velocityTracker;
                    // Velocity is measured in pixels per second and capped at maximumVelocity.
                    velTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velTracker, activePointerId);
                    this.populatePending = true;
                    final int width = super.getClientHeight();
                    final int scrollX = getScrollY();
                    final ItemInfo ii = super.infoForCurrentScrollPosition();
                    final int currentPage = ii.position;
                    // Fraction of the way into the current page: client height 1000, scrollY 2500,
                    // item offset 2 and heightFactor 1 give 0.5.
                    final float pageOffset = (((float) scrollX / width) - ii.offset) / ii.heightFactor;
                    final int totalDelta = (int) (lastMotionY - initialMotionY);
                    int nextPage = super.determineTargetPage(currentPage, pageOffset, initialVelocity, totalDelta);
                    final boolean finished = true;

                    // Settles on the page that offset and velocity select; the setCurrentItem call
                    // below then jumps to pendingPage without animation, so pendingPage is where
                    // the pager ends.
                    setCurrentItemInternal(nextPage, finished, true, initialVelocity);

                    super.endDrag();

                    fakeDragging = false;

                    setCurrentItem(pendingPage, false);

                    //Reset page transformer
                    setPageTransformer(false, null);

                    // The saved listener is restored and then told about pendingPage directly, so
                    // it gets exactly one selection for the transition.
                    setOnPageChangeListener(olPageChangeListener);
                    if (olPageChangeListener != null) {
                        olPageChangeListener.onPageSelected(pendingPage);
                    }
                }
            }
        } else {
            super.computeScroll();
        }
    }

    /**
     * 0 when there is no adapter.
     */
    public int getCount() {
        return slideAdapter == null ? 0 : slideAdapter.getCount();
    }

    /**
     * Swiping is refused when the touch is on a clickable area, on an opaque pixel of an image, or
     * on any web view of the current page; all three checks run even after one fails.
     */
    public final boolean allowsSwipe(MotionEvent ev) {
        ViewGroup currentPage = (ViewGroup) findViewById(getCurrentItem());

        boolean allowed = true;
        ClickableAreaView clickableAreaView = (ClickableAreaView) CommonUtils.findTouchedView(currentPage, ev, ClickableAreaView.class);
        if (clickableAreaView != null) {
            allowed = false;
        }
        ImageView imageView = (ImageView) CommonUtils.findTouchedView(currentPage, ev, ImageView.class);
        if (imageView != null && CommonUtils.isTouchOpaque(imageView, ev)) {
            allowed = false;
        }
        WebView webView = (WebView) CommonUtils.findTouchedView(currentPage, ev, WebView.class);
        if (webView != null) {
            allowed = false;
        }

        return allowed;
    }

    /**
     * True as soon as a slide show pager, an overlay or a web view lies under the touch on the
     * current page; unlike onInterceptTouchEvent, only the current page is searched.
     */
    public final boolean touchesInteractiveView(MotionEvent ev) {
        ViewGroup currentPage = (ViewGroup) findViewById(getCurrentItem());

        boolean touchesView = false;
        SlideShowViewPager slideShowViewPager = (SlideShowViewPager) CommonUtils.findTouchedView(currentPage, ev, SlideShowViewPager.class);
        if (slideShowViewPager != null) {
            touchesView = true;
            return touchesView;
        }
        OverlayView overlayView = (OverlayView) CommonUtils.findTouchedView(currentPage, ev, OverlayView.class);
        if (overlayView != null) {
            touchesView = true;
            return touchesView;
        }
        WebView webView = (WebView) CommonUtils.findTouchedView(currentPage, ev, WebView.class);
        if (webView != null) {
            touchesView = true;
            return touchesView;
        }

        return touchesView;
    }

    /**
     * The flag is on only for this dispatch; the parent's dispatch calls this class's
     * onTouchEvent, which sees the flag and skips the parent's onTouchEvent.
     */
    final boolean dispatchTouchIgnoringSlides(MotionEvent ev) {
        dispatchingTouch = true;
        boolean result = super.dispatchTouchEvent(ev);
        dispatchingTouch = false;
        return result;
    }

    public void setTOC(boolean toc) {
        this.tocMode = toc;
    }

    public void setVerticalPosition(int verticalPosition) {
        this.verticalPosition = verticalPosition;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void setHotZoneMargin(float hotZoneMargin) {
        this.hotZoneMargin = hotZoneMargin;
    }

    public void setIssueBorder(IssueBorder issueBorder) {
        this.issueBorder = issueBorder;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState saved = new SavedState(superState);
        // Only the view's alpha is added to the parent's state.
        saved.alpha = getAlpha();
        return saved;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        // A value other than -1 means an item was set before the first layout; the saved position
        // is replaced with the current item, so restoring does not move the pager away from it.
        if (restoredItem != -1) {
            final VerticalViewPager.SavedState vss = (VerticalViewPager.SavedState) ss.getSuperState();
            if (vss != null) {
                // Keep the current item instead of the saved one
                vss.position = getCurrentItem();
            }
        }

        super.onRestoreInstanceState(ss.getSuperState());
        setAlpha(ss.alpha);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only items set before the first layout are recorded.
        if (layoutPending) {
            restoredItem = item;
        }
        super.setCurrentItem(item);
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        if (layoutPending) {
            restoredItem = item;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Holds the parent's state plus the view's alpha; writeToParcel and the Parcel constructor
     * must keep the same field order.
     */
    public static class SavedState extends VerticalViewPager.SavedState {
        /**
         * ParcelableCompat passes the class loader to createFromParcel, which hands it on to the
         * parent's constructor.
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

        float alpha;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Alpha is read after the parent's fields, in the same order writeToParcel writes them.
         */
        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            alpha = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(alpha);
        }

        @Override
        public String toString() {
            return "DeckViewPager.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " alpha=" + alpha + "}";
        }
    }
}
