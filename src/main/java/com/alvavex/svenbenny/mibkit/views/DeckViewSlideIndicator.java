package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.ColorResources;
import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.IntegerResources;
import com.alvavex.svenbenny.mibkit.StyleableRes;

/**
 * A PageIndicator that draws circles (one for each slide in the DeckViewPager). The current slide is filled in
 * with the fill color, the rest with the page color.
 */
public class DeckViewSlideIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final String TAG = DeckViewSlideIndicator.class.getSimpleName();
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int currentPage = 0;
	private boolean snap;
	private int orientation;
	private float radius;
	private float pageOffset;
	private int settledPage;
	private DeckViewPager pager;
	private ViewPager.OnPageChangeListener pageListener;

	public DeckViewSlideIndicator(Context context) {
		this(context, null);
	}

	public DeckViewSlideIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeckViewSlideIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Resources res = getResources();
		final int defaultPagePaintColor = res.getColor(ColorResources.default_deckViewIndicator_pageColor);
		final int defaultFillPaintColor = res.getColor(ColorResources.default_deckViewIndicator_fillColor);
		final int defaultOrientation = res.getInteger(IntegerResources.default_deckViewIndicator_orientation);
		final int defaultStrokeColor = res.getColor(ColorResources.default_deckViewIndicator_strokeColor);
		final float defaultStrokeWidth = res.getDimension(DimenResources.default_deckViewIndicator_strokeWidth);
		final float defaultRadius = res.getDimension(DimenResources.default_deckViewIndicator_radius);
		final boolean defaultSnap = res.getBoolean(BoolResources.default_deckViewIndicator_snap);

		//Retrieve styles attributes
		final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.DeckViewSlideIndicator, defStyle, 0);

		// Styleable indices: 0 orientation, 1 background, 2 stroke width, 3 fill color, 4 page
		// color, 5 radius, 6 snap, 7 stroke color.
		orientation = attributes.getInt(0, defaultOrientation);

		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(attributes.getColor(4, defaultPagePaintColor));

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(attributes.getColor(7, defaultStrokeColor));
		strokePaint.setStrokeWidth(attributes.getDimension(2, defaultStrokeWidth));

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(attributes.getColor(3, defaultFillPaintColor));

		radius = attributes.getDimension(5, defaultRadius);

		snap = attributes.getBoolean(6, defaultSnap);

		Drawable background = attributes.getDrawable(1);
		if (background != null) {
			// setBackground exists only from API 16, so older versions use the deprecated setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				setBackgroundDrawable(background);
			} else {
				setBackground(background);
			}
		}

		attributes.recycle();
	}

	/**
	 * @param pageColor The color of the unfilled circles.
	 */
	public void setPageColor(int pageColor) {
		this.pagePaint.setColor(pageColor);
		this.invalidate();
	}

	/**
	 * @return The color of the unfilled circles.
	 */
	public int getPageColor() {
		return pagePaint.getColor();
	}

	/**
	 * @param fillColor The color of the fille circle representing the current page.
	 */
	public void setFillColor(int fillColor) {
		this.fillPaint.setColor(fillColor);
		this.invalidate();
	}

	/**
	 * @return The color of the fille circle representing the current page.
	 */
	public int getFillColor() {
		return fillPaint.getColor();
	}

	/**
	 * @param orientation The direction that the indicator should span, 0 or 1.
	 */
	public void setOrientation(int orientation) {
		switch (orientation) {
			case 0:
			case 1:
				this.orientation = orientation;
				requestLayout();
				break;

			default:
				throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
		}
	}

	/**
	 * @return The direction that the indicator should span, 0 or 1.
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * @param strokeColor The stroke color of the unfilled circles.
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokePaint.setColor(strokeColor);
		this.invalidate();
	}

	/**
	 * @return The stroke color of the unfilled circles.
	 */
	public int getStrokeColor() {
		return strokePaint.getColor();
	}

	/**
	 * @param strokeWidth The stroke width (in pixels) for all circles.
	 */
	public void setStrokeWidth(float strokeWidth) {
		this.strokePaint.setStrokeWidth(strokeWidth);
		this.invalidate();
	}

	/**
	 * @return The stroke width (in pixels) for all circles.
	 */
	public float getStrokeWidth() {
		return strokePaint.getStrokeWidth();
	}

	/**
	 * @param radius The radius of the circles.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
		this.invalidate();
	}

	/**
	 * @return The radius of the circles.
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * @param snap Whether the circles should snap to page boundaries.
	 */
	public void setSnap(boolean snap) {
		this.snap = snap;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// In the layout editor there is no pager, so three sample circles are drawn instead.
		if (pager == null && isInEditMode() == false) {
			return;
		}

		final int count;
		if (isInEditMode()) {
			count = 3;
		} else {
			count = pager.getCount();
		}
		// With zero or one slide no indicator is drawn.
		if (count <= 1) {
			return;
		}
		// If the page is outside the new count, the last page is selected and this frame is
		// skipped; setCurrentItem invalidates and draws again.
		if (currentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}

		// Padding is swapped for orientation 1 so the code below always treats "long" as the axis
		// the circles run along.
		final int paddingLeft = (orientation == 0) ? getPaddingLeft() : getPaddingTop();
		final int paddingTop = (orientation == 0) ? getPaddingTop() : getPaddingLeft();

		final float dX;
		final float dY;

		// Circle centres are 3 radii apart; for example, radius 4 gives spacing 12, so centres lie
		// at padding+4, +16, +28.
		float dividerSpacing = radius * 3;
		final float padding = radius;
		dY = paddingTop + padding;
		dX = paddingLeft + padding;
		float pageFillRadius = radius;
		if (strokePaint.getStrokeWidth() > 0) {
			// The fill shrinks by half the stroke width so the stroke drawn at full radius sits
			// over its edge.
			pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
		}

		//Draw stroked circles
		for (int i = 0; i < count; i++) {
			float drawLong = dX + (i * dividerSpacing);
			float drawShort = dY;
			float cX;
			float cY;
			if (orientation == 0) {
				// Orientation 0 lays the circles out down the Y axis; orientation 1 lays them
				// along X.
				cX = drawShort;
				cY = drawLong;
			} else {
				cX = drawLong;
				cY = drawShort;
			}

			// Only paint fill if alpha > 0
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(cX, cY, pageFillRadius, pagePaint);
			}

			// Only paint stroke if a stroke width was non-zero
			if (pageFillRadius != radius) {
				canvas.drawCircle(cX, cY, radius, strokePaint);
			}
		}

		//Draw the filled circle according to the current scroll
		float cx = (snap ? settledPage : currentPage) * dividerSpacing;
		if (!snap) {
			cx += (pageOffset) * dividerSpacing;
		}
		float cx2;
		float cy;
		if (orientation == 0) {
			cx2 = dY;
			cy = dX + cx;
		} else {
			cx2 = dX + cx;
			cy = dY;
		}
		canvas.drawCircle(cx2, cy, radius, fillPaint);
	}

	/**
	 * Binds the indicator to a view pager.
	 *
	 * @param view The bound view.
	 */
	public void setDeckViewPager(DeckViewPager view) {
		if (this.pager != view) {
			if (this.pager != null) {
				// The old pager is detached first; passing null here throws an NPE at the next
				// call.
				this.pager.setOnPageChangeListener(null);
			}
			this.pager = view;
			// This replaces any listener already set on the pager; other listeners get events
			// through setOnPageChangedListener.
			this.pager.setOnPageChangeListener(this);
			this.currentPage = pager.getCurrentItem();
			invalidate();
		}
	}

	/**
	 * Sets the current page of the bound view pager.
	 *
	 * @param initialPosition The page that should be selected.
	 * @throws IllegalStateException if no view pager has been bound.
	 */
	public void setCurrentItem(int initialPosition) {
		if (this.pager == null) {
			throw new IllegalStateException("DeckView has not been bound.");
		}
		this.pager.setCurrentItem(initialPosition);
		this.currentPage = initialPosition;
		invalidate();
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageSelected(int position) {
		currentPage = position;
		// settledPage changes only on selection, so in snap mode the fill does not move during a
		// scroll.
		settledPage = currentPage;
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
		invalidate();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * Set a page change listener which will receive forwarded events.
	 *
	 * @param listener listener to set
	 */
	public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0.0f;
		float height = 0.0f;
		// For orientation 1 the circles run along X, so the specs are swapped here and the
		// measured sizes swapped back at the end.
		if (orientation == 1) {
			int tmpSpec = widthMeasureSpec;
			widthMeasureSpec = heightMeasureSpec;
			heightMeasureSpec = tmpSpec;
		}

		//Measure width
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			//Parent has told us how big to be. So be it.
			width = widthSize;
		} else {
			//One circle plus the top and bottom paddings
			width = radius * 3 + getPaddingTop() + getPaddingBottom();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		//Measure height
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMode == MeasureSpec.EXACTLY) {
			//Parent has told us how big to be. So be it.
			height = heightSize;
		} else if (isInEditMode()) {
			int count = 3;
			height = getPaddingLeft() + getPaddingRight()
					+ (count * 1.0f * (3.0f * radius));
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		} else if (pager != null) {
			// One extra slot beyond the page count is reserved; with no pager and no exact spec,
			// the height stays 0.
			int count = (pager.getCount() + 1);
			height = getPaddingLeft() + getPaddingRight()
					+ (count * 1.0f * (3.0f * radius));
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}


		// Sizes are rounded up so the last circle's edge is not clipped.
		if (orientation == 1) {
			setMeasuredDimension((int) Math.ceil(height), (int) Math.ceil(width));
		} else {
			setMeasuredDimension((int) Math.ceil(width), (int) Math.ceil(height));
		}
	}
}
