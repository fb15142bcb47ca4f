/*
 * Draws one rounded rect per ViewPager page, the current one with the selected paint, with
 * optional outline rings, per-page heights, autoscaling and fading. The constructor reads defaults
 * from resources, lets styled attributes override them, and builds three ShapeDrawables: one fill
 * whose paint is swapped between selected and unselected per rect, and two rings. setViewPager
 * registers the view as the pager's change listener; scroll and selection callbacks update
 * currentPage, repaint and drive the fade, then forward to one external listener. FadeRunnable and
 * RestoreFadeRunnable reach into the package-private fades, fadeStep, paint and fadeRunnable
 * fields.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.ColorResources;
import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.IntegerResources;
import com.alvavex.svenbenny.mibkit.StyleableRes;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Page indicator for a {@link android.support.v4.view.ViewPager} that draws one rect per page.
 */
public class RectPageIndicator extends View implements PageIndicator {

    /**
     * Fade duration in milliseconds; only setFadeLength writes it, and that also recomputes
     * fadeStep.
     */
    private int fadeLength;
    /**
     * Alpha subtracted from each paint per 30 ms fade tick.
     */
    int fadeStep;

    /**
     * If true the indicator fades when the view pager is idle.
     */
    boolean fades;

    /**
     * The gap between rects on the indicator.
     */
    private int gapWidth;

    /**
     * The max height of the rects.
     */
    private int maxRectHeight;

    /**
     * The min height of the rects.
     */
    private int minRectHeight;

    /**
     * The width of the rects.
     */
    private int rectWidth;

    /**
     * The length of time to wait before fading if {@code fades} is true.
     */
    private int fadeDelay;

    /**
     * When true, onDraw shifts the left padding so the whole row, or in static mode just the
     * current rect, sits in the middle of the view.
     */
    private boolean centered;

    /**
     * When true, the current page's rect stays at a fixed spot and the others are placed relative
     * to it, so the row slides as pages change.
     */
    private boolean staticCurrentPageIndicator;

    /**
     * When true, onDraw shrinks rect and gap widths by one factor if the row is wider than the
     * view.
     */
    private boolean autoScale;

    /**
     * The paint for the selected rect.
     */
    final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The paint for the unselected rects.
     */
    final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Outline paints are copied into the ring drawables in onDraw before the rings are drawn, and
     * FadeRunnable fades them along with the fills.
     */
    final Paint selectedOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    final Paint unselectedOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Outline alphas taken from the configured colors; setFades(false) and onPageScrolled put them
     * back after a fade.
     */
    private int selectedOutlineAlpha;
    private int unselectedOutlineAlpha;

    /**
     * The alpha value for the selected rects.
     */
    private int selectedAlpha;

    /**
     * The alpha value for non-selected rects.
     */
    private int unselectedAlpha;

    /**
     * The heights of the individual rects.
     */
    private ArrayList<Float> rectHeights;

    /**
     * Index of the page drawn as selected; onDraw pulls it back through setCurrentItem if it is
     * past the adapter count.
     */
    private int currentPage;

    private ViewPager viewPager;

    /**
     * Optional external listener; every pager callback is forwarded to it because the indicator
     * itself occupies the pager's listener slot.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * One shared instance, so removeCallbacks can cancel whichever fade step is pending.
     */
    final Runnable fadeRunnable = new FadeRunnable(this);

    /**
     * unselectedDrawable fills every rect, the current one included, whose look comes only from
     * its paint; the two outline drawables are rings drawn around the fill.
     */
    private ShapeDrawable unselectedDrawable;
    private ShapeDrawable selectedOutlineDrawable;
    private ShapeDrawable unselectedOutlineDrawable;

    /**
     * Ring widths in pixels from the styled attributes; a width of 0 skips that ring in onDraw and
     * adds nothing in onMeasure.
     */
    private float selectedOutlineWidth;
    private float unselectedOutlineWidth;

    public RectPageIndicator(Context context) {
        this(context, null);
    }

    public RectPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each setting takes the styled attribute at its index when present, else the matching
     * resource default; the TypedArray stays open until it is recycled at the end.
     */
    public RectPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = getResources();

        float defaultCornerRadius = res.getDimension(DimenResources.default_rectPageIndicator_cornerRadius);

        boolean defaultFades = res.getBoolean(BoolResources.default_rectPageIndicator_fades);
        int defaultFadeLength = res.getInteger(IntegerResources.default_rectPageIndicator_fadeLength);
        int defaultFadeDelay = res.getInteger(IntegerResources.default_rectPageIndicator_fadeDelay);
        float defaultRectWidth = res.getDimension(DimenResources.default_rectPageIndicator_rectWidth);
        float defaultGapWidth = res.getDimension(DimenResources.default_rectPageIndicator_gapWidth);
        boolean defaultCentered = res.getBoolean(BoolResources.default_rectPageIndicator_centered);
        boolean defaultStaticCurrentPageIndicator = res.getBoolean(BoolResources.default_rectPageIndicator_staticCurrentPageIndicator);
        boolean defaultAutoScale = res.getBoolean(BoolResources.default_rectPageIndicator_autoScale);

        int defaultUnselectedColor = res.getColor(ColorResources.default_rectPageIndicator_unselectedColor);
        int defaultSelectedColor = res.getColor(ColorResources.default_rectPageIndicator_selectedColor);
        int defaultUnselectedOutlineColor = res.getColor(ColorResources.default_rectPageIndicator_unselectedOutlineColor);
        int defaultSelectedOutlineColor = res.getColor(ColorResources.default_rectPageIndicator_selectedOutlineColor);

        float defaultMaxRectHeight = res.getDimension(DimenResources.default_rectPageIndicator_maxRectHeight);
        float defaultMinRectHeight = res.getDimension(DimenResources.default_rectPageIndicator_minRectHeight);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.RectPageIndicator, defStyle, 0);

        float cornerRadius = a.getDimension(9, defaultCornerRadius);
        // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so all
        // corners share one radius.
        float[] radii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

        // 1st parameter = radius for rounded corners
        unselectedDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));

        selectedOutlineWidth = a.getDimension(10, 0);
        // The inset RectF cuts an inner hole of the same width on each side, turning the shape
        // into a ring selectedOutlineWidth thick.
        selectedOutlineDrawable = new ShapeDrawable(new RoundRectShape(radii, new RectF(selectedOutlineWidth, selectedOutlineWidth, selectedOutlineWidth, selectedOutlineWidth), radii/*Inner radii*/));

        unselectedOutlineWidth = a.getDimension(11, 0);
        unselectedOutlineDrawable = new ShapeDrawable(new RoundRectShape(radii, new RectF(unselectedOutlineWidth, unselectedOutlineWidth, unselectedOutlineWidth, unselectedOutlineWidth), radii/*Inner radii*/));


        // fades starts false, so a true value here passes the change check in setFades and posts
        // the first fade step.
        setFades(a.getBoolean(14, defaultFades));
        // setFadeLength divides by fadeLength / 30, counting at least one tick for short fades.
        setFadeLength(a.getInteger(16, defaultFadeLength));
        fadeDelay = a.getInteger(15, defaultFadeDelay);

        float rectWidth = a.getDimension(6, defaultRectWidth);
        float gapWidth = a.getDimension(1, defaultGapWidth);

        centered = a.getBoolean(0, defaultCentered);
        staticCurrentPageIndicator = a.getBoolean(4, defaultStaticCurrentPageIndicator);
        autoScale = a.getBoolean(5, defaultAutoScale);

        unselectedPaint.setColor(a.getColor(3, defaultUnselectedColor));
        selectedPaint.setColor(a.getColor(2, defaultSelectedColor));
        // Base fill alphas from the configured colors; fading lowers the paints' alpha and these
        // values restore it.
        unselectedAlpha = unselectedPaint.getAlpha();
        selectedAlpha = selectedPaint.getAlpha();

        unselectedOutlinePaint.setColor(a.getColor(12, defaultUnselectedOutlineColor));
        selectedOutlinePaint.setColor(a.getColor(13,defaultSelectedOutlineColor));
        unselectedOutlineAlpha = unselectedOutlinePaint.getAlpha();
        selectedOutlineAlpha = selectedOutlinePaint.getAlpha();

        unselectedOutlineDrawable.getPaint().set(selectedOutlinePaint);
        selectedOutlineDrawable.getPaint().set(unselectedOutlinePaint);

        float maxRectHeight = a.getDimension(7, defaultMaxRectHeight);
        float minRectHeight = a.getDimension(8, defaultMinRectHeight);

        // With no heights set, onDraw gives every rect minRectHeight.
        rectHeights = null;

        // In the layout editor there is no pager, so seven sample heights are loaded and
        // currentPage becomes 7 / 2 = 3; onDraw likewise uses a count of 7 there.
        if (isInEditMode()) {
            Float[] debugArray = {10.0f, 20.0f, 15.0f, 12.0f, 10.0f, 20.0f, 19.0f};
            ArrayList<Float> debugArrayList = new ArrayList<Float>(Arrays.asList(debugArray));

            setRectHeights(debugArrayList);
            currentPage = rectHeights.size() / 2;
        }

        this.rectWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rectWidth, getResources().getDisplayMetrics());
        this.gapWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapWidth, getResources().getDisplayMetrics());
        this.maxRectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxRectHeight, getResources().getDisplayMetrics());
        this.minRectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minRectHeight, getResources().getDisplayMetrics());

        // Recycled only after every attribute has been read.
        a.recycle();
    }

    /**
     * Copies the input, then scales every height by maxRectHeight / tallest and raises any result
     * below minRectHeight to it. With maxRectHeight 40, minRectHeight 8 and input [10, 20, 2], the
     * result is [20, 40, 8], since 2 / 20 × 40 = 4 is raised to 8. An empty list gives an empty
     * copy; if every height is 0, each ratio is 0 / 0 = NaN, which the clamp leaves unchanged and
     * onDraw's intValue turns into 0.
     */
    public void setRectHeights(ArrayList<Float> newRectHeights) {
        rectHeights = new ArrayList<Float>(newRectHeights);

        float max_height = 0.0f;

        for (float height : rectHeights) {
            max_height = height > max_height ? height : max_height;
        }

        float factorHeight;

        int x = rectHeights.size();
        for (int i = 0; i < x; i++) {
            // Heights are scaled against the bounds in effect at this call; later setMaxRectHeight
            // or setMinRectHeight calls do not rescale them.
            factorHeight = (rectHeights.get(i) / max_height) * maxRectHeight;
            factorHeight = factorHeight < minRectHeight ? minRectHeight : factorHeight;
            rectHeights.set(i, factorHeight);
        }

        invalidate();
    }

    public void setMaxRectHeight(int height) {
        this.maxRectHeight = height;
        invalidate();
    }

    public void setMinRectHeight(int height) {
        this.minRectHeight = height;
        invalidate();
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getFades() {
        return fades;
    }

    public void setFades(boolean fades) {
        // Acts only on a change: enabling starts fading at once through post, and disabling
        // cancels any pending step and restores all four base alphas.
        if (fades != this.fades) {
            this.fades = fades;
            if (fades) {
                post(fadeRunnable);
            } else {
                removeCallbacks(fadeRunnable);
                selectedPaint.setAlpha(selectedAlpha);
                unselectedPaint.setAlpha(unselectedAlpha);
                selectedOutlinePaint.setAlpha(selectedOutlineAlpha);
                unselectedOutlinePaint.setAlpha(unselectedOutlineAlpha);
                invalidate();
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getFadeDelay() {
        return fadeDelay;
    }

    /**
     * Set the delay before fading away if {@code fades} is true.
     */
    public void setFadeDelay(int fadeDelay) {
        this.fadeDelay = fadeDelay;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getFadeLength() {
        return fadeLength;
    }

    /**
     * Set the length of time over which to fade away if {@code fades}
     * is true.
     */
    public void setFadeLength(int fadeLength) {
        this.fadeLength = fadeLength;
        // A fadeLength of 300 gives 300 / 30 = 10 and a step of 255 / 10 = 25, so an alpha of 255
        // reaches 0 after 11 ticks of about 30 ms.
        fadeStep = 0xFF / Math.max(1, this.fadeLength / 30);
    }

    /**
     * Set whether the rect indicator is centered or at the side
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getUnselectedColor() {
        return unselectedPaint.getColor();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setUnselectedColor(int unselectedColor) {
        unselectedPaint.setColor(unselectedColor);
        invalidate();
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getSelectedColor() {
        return selectedPaint.getColor();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setSelectedColor(int selectedColor) {
        selectedPaint.setColor(selectedColor);
        invalidate();
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getSelectedOutlineColor() {
        return selectedOutlinePaint.getColor();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setSelectedOutlineColor(int selectedColor) {
        selectedOutlinePaint.setColor(selectedColor);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setUnselectedOutlineColor(int unselectedColor) {
        unselectedOutlinePaint.setColor(unselectedColor);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getStaticCurrentPageIndicator() {
        return staticCurrentPageIndicator;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setStaticCurrentPageIndicator(boolean staticCurrentPageIndicator) {
        this.staticCurrentPageIndicator = staticCurrentPageIndicator;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getRectWidth() {
        return rectWidth;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getGapWidth() {
        return gapWidth;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setGapWidth(int gapWidth) {
        this.gapWidth = gapWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int rectCount;

        // The adapter count sets how many rects are drawn; without a pager, only the layout editor
        // draws, with 7.
        if (viewPager != null) {
            rectCount = viewPager.getAdapter().getCount();
        }
        else if (isInEditMode()) {
            rectCount = 7;
        } else {
            return;
        }
        if (rectCount == 0) {
            return;
        }

        // A currentPage past the end is pulled back through setCurrentItem, which moves the pager
        // and invalidates, so this frame draws nothing and the next one draws the corrected page.
        if (currentPage >= rectCount) {
            setCurrentItem(rectCount - 1);
            return;
        }

        int width = getWidth();
        float availableWidth = width;
        float scale = 1.0f;
        int rectWidth = this.rectWidth;
        int gapWidth = this.gapWidth;

        // Only if autoscale is on
        if ( autoScale ) {
            // With 10 pages, rectWidth 20 and gapWidth 10 in a 240 px view, 300 > 240 gives scale
            // 0.8, so rects become 16 and gaps 8.
            if ((rectCount * (rectWidth + gapWidth)) > availableWidth) {
                scale = (float) availableWidth / (rectCount * (rectWidth + gapWidth));
                rectWidth = (int) (rectWidth * scale);
                gapWidth = (int) (gapWidth * scale);
            }
        }

        final int rectWidthWithGap = rectWidth + gapWidth;
        final int distanceBetweenRectCenters = rectWidthWithGap;

        // Row width with no trailing gap: 10 × 24 − 8 = 232 in the scaled example.
        int contentWidth = rectCount * rectWidthWithGap - gapWidth;

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // In static centered mode only the current rect is centered, and the per-rect left
        // position puts the other rects relative to it.
        if (centered && staticCurrentPageIndicator) {
            paddingLeft += ((width - paddingLeft - paddingRight) / 2) - (rectWidth / 2);
        } else if (centered) {
            paddingLeft += ((width - paddingLeft - paddingRight) / 2) - (contentWidth / 2);
        }

        // Every rect shares this top edge, which centers a box maxRectHeight tall; each rect then
        // grows downward to its own height.
        final int top = paddingTop + ((getHeight() - paddingTop - paddingBottom) / 2) - (maxRectHeight / 2);
        // paintingClipRect records that the fill paint holds the selected paint, so it is switched
        // back only on the rect after the current one.
        boolean paintingClipRect = false;
        final Paint rectPaint = unselectedDrawable.getPaint();
        rectPaint.set(unselectedPaint);

        if ( unselectedOutlineWidth > 0 )
            unselectedOutlineDrawable.getPaint().set(unselectedOutlinePaint);

        // Pages beyond the end of the heights list fall back to minRectHeight.
        int rectsCount = rectHeights == null ? 0 : rectHeights.size();

        for (int i = 0; i < rectCount; i++) {
            int left ;

            if(staticCurrentPageIndicator) {
                // In static mode, page i sits (i − currentPage) slots from the current rect, so
                // earlier pages get smaller, possibly negative, left positions.
                left = (i - currentPage) * distanceBetweenRectCenters + paddingLeft;
            } else {
                left = i * distanceBetweenRectCenters + paddingLeft;
            }

            final int right = left + rectWidth;
            final int bottom = i < rectsCount ? top + rectHeights.get(i).intValue() : top + minRectHeight;

            // A rect that would cross either edge is skipped whole rather than clipped.
            if (left < 0 || right > width) {
                continue;
            }

            if (i == currentPage) {
                rectPaint.set(selectedPaint);
                paintingClipRect = true;
            } else if (paintingClipRect) {
                rectPaint.set(unselectedPaint);
                paintingClipRect = false;
            }

            unselectedDrawable.setBounds(left, top, right, bottom);
            unselectedDrawable.draw(canvas);

            // The current page gets the selected ring; each other page gets the unselected ring
            // when that width is positive.
            if ( i == currentPage && selectedOutlineWidth > 0 ) {
                // The bounds grow by the scaled width on every side, so with scale 1 and width 2 a
                // 20 px wide rect gets a 24 px box whose 2 px ring surrounds the fill.
                int offset = (int) (selectedOutlineWidth * scale);

                selectedOutlineDrawable.getPaint().set(selectedOutlinePaint);
                selectedOutlineDrawable.setBounds(left - offset, top - offset, right + offset, bottom + offset);
                selectedOutlineDrawable.draw(canvas);
            } else if ( unselectedOutlineWidth > 0 ) {
                int offset = (int) (unselectedOutlineWidth * scale);

                unselectedOutlineDrawable.setBounds(left - offset, top - offset, right + offset, bottom + offset);
                unselectedOutlineDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing. The previous pager's listener is cleared, and
        // a pager without an adapter throws, because onDraw and onMeasure read its adapter count.
        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.setOnPageChangeListener(null);
            }
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            viewPager = view;
            viewPager.setOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
            invalidate();
            // RestoreFadeRunnable checks fades when it runs and only then posts fadeRunnable, so
            // fading starts two message-queue turns later.
            post(new RestoreFadeRunnable(this));
        }
    }

    /**
     * Requires a bound pager, and updates currentPage at once instead of waiting for
     * onPageSelected.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the pager sits off a page boundary (nonzero pixel offset) the fade is cancelled
        // and full alphas restored; at offset 0 a fade step is scheduled after fadeDelay.
        if (fades) {
            if (positionOffsetPixels != 0) {
                removeCallbacks(fadeRunnable);
                selectedPaint.setAlpha(selectedAlpha);
                unselectedPaint.setAlpha(unselectedAlpha);
                selectedOutlinePaint.setAlpha(selectedOutlineAlpha);
                unselectedOutlinePaint.setAlpha(unselectedOutlineAlpha);
                invalidate();
            } else {
                postDelayed(fadeRunnable, fadeDelay);
            }
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        // Runs one fade step synchronously; when fades is on, that step also schedules the
        // following ones through postDelayed.
        fadeRunnable.run();

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one external listener is kept, and a new call replaces the previous one.
        pageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        float width;
        // An exact spec, or having no bound pager, takes the spec width as is.
        if (widthMode == MeasureSpec.EXACTLY || viewPager == null) {
            width = widthSize;
        } else {
            final int rectCount = viewPager.getAdapter().getCount();
            // Each non-selected rect counts its unselected ring on both sides and the selected
            // rect its own. For 5 pages, rectWidth 20, gapWidth 10, ring widths 0 and 2 and no
            // padding: 4 × 20 + 24 + 4 × 10 = 144.
            width = (float) getPaddingLeft() + getPaddingRight()
                    + (rectCount - 1) * (rectWidth + unselectedOutlineWidth * 2)
                    + (rectWidth + selectedOutlineWidth * 2) + (rectCount - 1) * gapWidth;

            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int measuredWidth = (int) Math.ceil(width);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Room for the tallest rect plus the wider of the two rings above and below it.
            height = (float) getPaddingTop() + getPaddingBottom()
                    + maxRectHeight + Math.max(selectedOutlineWidth, unselectedOutlineWidth) * 2;

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        int measuredHeight = (int) Math.ceil(height);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState built by onSaveInstanceState; requestLayout follows so
        // the view is laid out and drawn again with the restored page.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

}
