/*
 * Draws a row or column of page dots for a bound ViewPager, with one filled dot that follows the
 * pager's scroll, and turns touches on it into paging. setViewPager registers this view as the
 * pager's page-change listener, onPageScrolled and onPageSelected update currentPage,
 * positionOffset and lastSelectedPage, and onDraw turns those into dot positions. Drags past the
 * paging slop are forwarded to the pager as fake drags, while taps in the outer thirds step one
 * page back or forward. Only currentPage survives a save and restore, through
 * IssuePreviewPageIndicator$SavedState.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvavex.svenbenny.whitelabelapplication.ViewStyleables;
import com.serendipity.voguethailand.R;
import com.viewpagerindicator.PageIndicator;

public class IssuePreviewPageIndicator extends View implements PageIndicator {
	/**
	 * orientation is 0 for horizontal and 1 for vertical; activePointerId and lastMotionX hold -1
	 * while no gesture is tracked; scrollState is the last ViewPager scroll state.
	 */
	private int currentPage, lastSelectedPage, orientation, scrollState, touchSlop, activePointerId;
	private boolean centered, snap, isDragging;
	/**
	 * positionOffset is the pager's fraction of the way to the next page, used only when snap is
	 * off.
	 */
	private float positionOffset, spacing, lastMotionX, radius;
	private ViewPager viewPager;
	/**
	 * Receives every page-change callback after this view has handled it, since setViewPager takes
	 * the pager's listener for this view.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	private final Paint pagePaint, strokePaint, fillPaint;

	public IssuePreviewPageIndicator(final Context context) {
		this(context, null);
	}

	public IssuePreviewPageIndicator(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public IssuePreviewPageIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lastMotionX = -1;
		activePointerId = -1;

		// In the layout editor no resources are read, so radius, spacing and touchSlop stay 0 and
		// the paints keep their defaults.
		if (!isInEditMode()) {
			final Resources res = getResources();

			final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
			final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
			final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
			final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
			final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
			final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
			final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
			final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

			// Retrieve styles attributes
			final TypedArray a = context.obtainStyledAttributes(attrs, ViewStyleables.IssuePreviewPageIndicator, defStyle, 0);

			// The numeric indexes are positions in the ViewStyleables.IssuePreviewPageIndicator
			// array; each falls back to a resource default read above, except spacing, which falls
			// back to 0, and background, which falls back to transparent.
			centered = a.getBoolean(2, defaultCentered);
			orientation = a.getInt(0, defaultOrientation);
			pagePaint.setStyle(Paint.Style.FILL);
			pagePaint.setColor(a.getColor(6, defaultPageColor));
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(a.getColor(9, defaultStrokeColor));
			strokePaint.setStrokeWidth(a.getDimension(4, defaultStrokeWidth));
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(a.getColor(5, defaultFillColor));
			radius = a.getDimension(7, defaultRadius);
			snap = a.getBoolean(8, defaultSnap);
			spacing = a.getDimension(3, 0);
			final int background = a.getResourceId(1, android.R.color.transparent);
			setBackgroundResource(background);
			// Recycling hands the TypedArray back for reuse, so every attribute must be read
			// before this call.
			a.recycle();
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		}
	}

	public void setCentered(final boolean centered) {
		this.centered = centered;
		invalidate();
	}

	public void setPageColor(final int pageColor) {
		pagePaint.setColor(pageColor);
		invalidate();
	}

	public int getPageColor() {
		return pagePaint.getColor();
	}

	public void setFillColor(final int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public int getFillColor() {
		return fillPaint.getColor();
	}

	/**
	 * Only 0 and 1 are accepted; requestLayout is used rather than invalidate because onMeasure
	 * swaps width and height with orientation.
	 */
	public void setOrientation(final int orientation) {
		switch (orientation) {
			case 0: // horizontal
			case 1: // vertical
				this.orientation = orientation;
				requestLayout();
				break;

			default:
				throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
		}
	}

	public int getOrientation() {
		return orientation;
	}

	public void setStrokeColor(final int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	public int getStrokeColor() {
		return strokePaint.getColor();
	}

	public void setStrokeWidth(final float strokeWidth) {
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public float getStrokeWidth() {
		return strokePaint.getStrokeWidth();
	}

	public void setRadius(final float radius) {
		this.radius = radius;
		invalidate();
	}

	public float getRadius() {
		return radius;
	}

	public void setSnap(final boolean snap) {
		this.snap = snap;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until a pager is bound and its adapter has at least one page.
		if (viewPager == null) {
			return;
		}
		final int count = viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}

		// A page past the end, for example after the adapter lost pages, is clamped through
		// setCurrentItem, which moves the pager and invalidates, so the dots are drawn on the next
		// pass.
		if (currentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}

		// The long values run along the row of dots and the short one across it, so the rest of
		// onDraw serves both orientations.
		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		// orientation 0 is horizontal, 1 is vertical
		if (orientation == 0) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// Each dot advances by twice the radius plus spacing. Centered, 200 px wide, no padding,
		// radius 4, spacing 2, count 5: step 10, longOffset = 4 + 100 - 25 = 79, dot centers 79,
		// 89, 99, 109, 119.
		final float threeRadius = radius * 2;
		final float shortOffset = shortPaddingBefore + radius;
		float longOffset = longPaddingBefore + radius;
		if (centered) {
			longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0f - (count * (threeRadius + spacing) / 2.0f);
		}

		float dX;
		float dY;

		// The page fill shrinks by half the stroke width so it sits inside the ring: radius 6 with
		// stroke 2 gives 5. A zero stroke leaves the radii equal, which skips the ring below.
		float pageFillRadius = radius;
		if (strokePaint.getStrokeWidth() > 0) {
			pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
		}

		// Draw stroked circles
		for (int iLoop = 0; iLoop < count; iLoop++) {
			final float drawLong = longOffset + iLoop * (threeRadius + spacing);
			if (orientation == 0) {
				dX = drawLong;
				dY = shortOffset;
			} else {
				dX = shortOffset;
				dY = drawLong;
			}
			// Only paint fill if not completely transparent
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
			}

			// Only paint stroke if a stroke width was non-zero
			if (pageFillRadius != radius) {
				canvas.drawCircle(dX, dY, radius, strokePaint);
			}
		}

		// Draw the filled circle according to the current scroll
		float cx = (snap ? lastSelectedPage : currentPage) * (threeRadius + spacing);
		if (!snap) {
			cx += positionOffset * (threeRadius + spacing);
		}
		if (orientation == 0) {
			dX = longOffset + cx;
			dY = shortOffset;
		} else {
			dX = shortOffset;
			dY = longOffset + cx;
		}
		canvas.drawCircle(dX, dY, radius, fillPaint);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// If the view is clickable, View.onTouchEvent consumes the event and no paging happens;
		// with no pager or no pages the event is left unconsumed.
		if (super.onTouchEvent(ev)) {
			return true;
		}
		if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
			return false;
		}

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture tracks the first pointer and takes its x as the drag origin.
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				lastMotionX = ev.getX();
				break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				lastMotionX = MotionEventCompat.getX(ev, index);
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				final float deltaX = x - lastMotionX;

				// Until dragging starts lastMotionX stays at the down position, so small moves add
				// up until the total passes touchSlop.
				if (!isDragging) {
					if (Math.abs(deltaX) > touchSlop) {
						isDragging = true;
					}
				}

				if (isDragging) {
					lastMotionX = x;
					// A fake drag is begun on the first dragging move if none is active, and each
					// move passes only the x change since the previous one; if beginFakeDrag
					// refuses, the move is dropped.
					if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
						viewPager.fakeDragBy(deltaX);
					}
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
				final int index = MotionEventCompat.getActionIndex(ev);
				final int pointerId = MotionEventCompat.getPointerId(ev, index);
				// When the tracked pointer lifts, tracking moves to index 1 if it was index 0,
				// else to index 0, and lastMotionX is reset so the next delta does not jump.
				if (pointerId == activePointerId) {
					final int newPointerIndex = index == 0 ? 1 : 0;
					activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
				}
				lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap that never became a drag pages by position: at width 300, x below 100 goes
				// back and x above 200 goes forward, within the page range. Cancel takes the same
				// branch without changing the page.
				if (!isDragging) {
					final int count = viewPager.getAdapter().getCount();
					final int width = getWidth();
					final float halfWidth = width / 2f;
					final float sixthWidth = width / 6f;

					if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentPage - 1);
						}
						break;
					} else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentPage + 1);
						}
						break;
					}
				}
				// After a drag or a middle-third tap the gesture state is cleared and any fake
				// drag is ended, so the pager settles on a page.
				isDragging = false;
				activePointerId = -1;
				if (viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;
		}
		return true;
	}

	@Override
	public void setViewPager(final ViewPager view) {
		// Rebinding the same pager returns at once. The new pager must already have an adapter
		// because onDraw and onMeasure read its count.
		if (this.viewPager == view) {
			return;
		}
		if (this.viewPager != null) {
			this.viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		this.viewPager = view;
		this.viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	/**
	 * Moves the pager and records the page at once, without waiting for callbacks; throws if no
	 * pager is bound.
	 */
	public void setCurrentItem(final int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		scrollState = state;

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		currentPage = position;
		this.positionOffset = positionOffset;
		invalidate();

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageSelected(final int position) {
		// While the pager scrolls with snap off, onPageScrolled already moves the dot, so
		// selection updates state only when snap is on or the pager is idle; lastSelectedPage is
		// set only here and on restore.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			lastSelectedPage = position;
			invalidate();
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// In vertical orientation the measures swap: the length of the dot row goes to the height
		// and the thickness of one dot to the width.
		if (orientation == 0) {
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
		}
	}

	private int measureWidth(final int measureSpec) {
		int result = 0;
		final int specMode = View.MeasureSpec.getMode(measureSpec);
		final int specSize = View.MeasureSpec.getSize(measureSpec);

		// An exact size, or a missing pager with no pages to count, takes the spec size as is;
		// AT_MOST caps the computed size at the spec.
		if ((specMode == MeasureSpec.EXACTLY) || (viewPager == null)) {
			result = specSize;
		} else {
			final int count = viewPager.getAdapter().getCount();
			// This is count diameters plus count - 1 gaps of the larger of radius and spacing, plus
			// 1 px. With radius 4, spacing at most 4, count 5 and no padding: 40 + 16 + 1 = 57.
			result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * Math.max(radius, spacing) + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(final int measureSpec) {
		int result = 0;
		final int specMode = View.MeasureSpec.getMode(measureSpec);
		final int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// One dot diameter plus vertical padding plus 1 px: radius 4 with no padding gives 9.
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState below; both page fields take
		// the one saved value, so snap mode resumes on that page.
		final IssuePreviewPageIndicator$SavedState savedState = (IssuePreviewPageIndicator$SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPage = savedState.currentPage;
		lastSelectedPage = savedState.currentPage;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final IssuePreviewPageIndicator$SavedState savedState = new IssuePreviewPageIndicator$SavedState(superState);
		// Only currentPage is stored; positionOffset is rebuilt by the next pager callbacks.
		savedState.currentPage = currentPage;
		return savedState;
	}
}
