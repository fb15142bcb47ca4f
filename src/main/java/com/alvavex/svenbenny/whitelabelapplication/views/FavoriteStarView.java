/*
 * Checkbox drawn as a star outline that is filled when checked. The ten-vertex shape is stored as
 * fractions of the content box and scaled to pixels on each size change. It is cached in a path
 * that onDraw strokes and, if checked, fills. Colours come from styled attributes with resource
 * defaults, or fixed colours in the layout editor. Toggling or setting the checked state requests
 * a redraw.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.alvavex.svenbenny.whitelabelapplication.Styleables;
import com.serendipity.voguethailand.R;

public class FavoriteStarView extends CheckBox {
	private static final String TAG = FavoriteStarView.class.getSimpleName();

	/**
	 * Vertices alternate between outer tips and inner corners, as fractions of width and height in
	 * [0,1] with y growing downward, e.g. (0.5, 0) is the top tip.
	 */
	private final PointF[] starPoints = {
			new PointF(0.5f, 0.f),
			new PointF(0.63f, 0.36f),
			new PointF(1.f, 0.4f),
			new PointF(0.71f, 0.65f),
			new PointF(0.79f, 1.f),
			new PointF(0.5f, 0.76f),
			new PointF(0.22f, 1.f),
			new PointF(0.32f, 0.65f),
			new PointF(0.f, 0.4f),
			new PointF(0.36f, 0.36f)
	};


	/**
	 * Pixel copies of starPoints, allocated once in the constructor and overwritten in place on
	 * each size change.
	 */
	private final PointF[] scaledPoints = new PointF[starPoints.length];

	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path starPath = new Path();


	// Inflate programmatically
	public FavoriteStarView(Context context) {
		this(context, null);
	}

	public FavoriteStarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FavoriteStarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode()) {
			outlinePaint.setColor(Color.LTGRAY);
			fillPaint.setColor(Color.BLUE);
		} else {
			final int defaultFillColor = getResources().getColor(R.color.default_favoritestarcolor_fillColor);
			final int defaultOutlineColor = getResources().getColor(R.color.default_favoritestarcolor_outlineColor);

			final TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.FavoriteStarColor, defStyle,
					0);
			// Index 0 of the styleable is read as the fill colour and index 1 as the outline
			// colour, each falling back to its resource default.
			fillPaint.setColor(ta.getColor(0, defaultFillColor));
			outlinePaint.setColor(ta.getColor(1, defaultOutlineColor));
			ta.recycle();
		}

		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(1);

		fillPaint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < scaledPoints.length; i++) {
			scaledPoints[i] = new PointF();
		}

		// Clears the no-draw flag so onDraw is called for this view.
		setWillNotDraw(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Maps each fraction into the padded area: with width 100 and 10 px padding left and
		// right, x for 0.63 is 10 + 80 * 0.63 = 60.4.
		for (int i = 0; i < starPoints.length; i++) {
			scaledPoints[i].set(getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) * starPoints[i].x,
					getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) * starPoints[i].y);
		}
		// The path is rebuilt here rather than in onDraw, so drawing only replays it; before the
		// first size change it is empty and nothing shows.
		starPath.reset();
		starPath.moveTo(scaledPoints[0].x, scaledPoints[0].y);
		for (int i = 1; i < scaledPoints.length; i++) {
			starPath.lineTo(scaledPoints[i].x, scaledPoints[i].y);
		}
		starPath.close();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(starPath, outlinePaint);
		if (this.isChecked()) {
			canvas.drawPath(starPath, fillPaint);
		}
	}

	@Override
	public void toggle() {
		super.toggle();
		// Each state change posts a redraw so the fill appears or disappears.
		postInvalidate();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		postInvalidate();
	}
}
