/*
 * Frame layout that paints a diagonal ribbon across its top-right corner in the brand color, with
 * small black triangles at its ends, a dim line along its middle and an uppercase label running
 * along it. The paints, label and corner size are set up once in the constructor, and all geometry
 * is recomputed from the current width and height on each onDraw.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.serendipity.voguethailand.R;

public class NewBadgeFrameLayout extends FrameLayout {
    private final Paint brandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tabPath = new Path();
    private final Path textPath = new Path();
    private final Path cornerPath = new Path();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;
    /**
     * Leg length in pixels of the corner triangles and the inset of the shadow line and text path:
     * 3 dp, converted in the constructor.
     */
    private float cornerSize;




    /**
     * Instantiates a new new badge frame layout.
     *
     * @param context the context
     */
    public NewBadgeFrameLayout(final Context context) {
        this(context, null);
    }




    /**
     * Instantiates a new new badge frame layout.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public NewBadgeFrameLayout(
            final Context context,
            final AttributeSet attrs) {
        this(context, attrs, 0);
    }





    /**
     * Instantiates a new new badge frame layout.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public NewBadgeFrameLayout(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            // FrameLayout skips onDraw by default, so without clearing this flag the ribbon would
            // not appear.
            this.setWillNotDraw(false);

            this.brandPaint.setAntiAlias(true);
            this.brandPaint.setColor(getResources().getColor(R.color.brand_color));

            this.shadowPaint.setAntiAlias(true);
            this.shadowPaint.setColor(0xff000000);

            this.dimPaint.setAntiAlias(true);
            this.dimPaint.setColor(Color.argb(128, 0, 0, 0));

            this.textPaint.setAntiAlias(true);
            this.textPaint.setColor(Color.argb(255, 255, 255, 255));
            // 12 sp, converted to pixels with the display metrics so the text follows the user's
            // font scale.
            this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            this.textPaint.setTypeface(Typeface.SANS_SERIF);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.textPaint);

            this.label = this.getResources().getString(R.string.new_issue_string);
            // The literal is used when the string resource yields null.
            if (this.label == null) {
                this.label = "new";
            }

            cornerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }
    }



    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(final Canvas canvas) {
        // Ribbon corners as fractions of the view: for 100 x 100 the band runs from (58, 0) and
        // (82, 0) on the top edge to (100, 13) and (100, 31) on the right edge.
        final float xLeft = this.getWidth() * 0.58f;
        final float xRight = this.getWidth() * 0.82f;
        final float yTop = this.getHeight() * 0.13f;
        final float yBottom = this.getHeight() * 0.31f;

        // Draw ribbon
        this.tabPath.moveTo(xLeft, 0);
        this.tabPath.lineTo(xRight, 0);
        this.tabPath.lineTo(this.getWidth(), yTop);
        this.tabPath.lineTo(this.getWidth(), yBottom);
        this.tabPath.close();
        canvas.drawPath(this.tabPath, this.brandPaint);
        // Reset after drawing so the next onDraw does not append to this outline.
        this.tabPath.reset();

        final float cornerSize = this.cornerSize;

        // top left corner
        cornerPath.reset();
        // A right triangle with legs of cornerSize, hanging from the ribbon's top-left end, drawn
        // in opaque black.
        cornerPath.moveTo(xLeft, 0);
        cornerPath.rLineTo(0, cornerSize);
        cornerPath.rLineTo(cornerSize, 0);
        cornerPath.close();
        canvas.drawPath(cornerPath, shadowPaint);

        // bottom right corner
        cornerPath.reset();
        cornerPath.moveTo(this.getWidth(), yBottom);
        cornerPath.rLineTo(-cornerSize, 0);
        cornerPath.rLineTo(0, -cornerSize);
        cornerPath.close();
        canvas.drawPath(cornerPath, shadowPaint);

        // shadow
        canvas.drawLine(xLeft + cornerSize,
                cornerSize, this.getWidth() - cornerSize,
                yBottom - cornerSize, this.dimPaint);

        // Draw text on path
        this.textPath.reset();
        // The text runs from the middle of the ribbon's top edge to the middle of its right edge,
        // inset by cornerSize: for 100 x 100 with cornerSize 3, from (70, 3) to (97, 22).
        this.textPath.moveTo(xRight - (xRight - xLeft) / 2f, cornerSize);
        this.textPath.lineTo(this.getWidth() - cornerSize, yBottom - (yBottom - yTop) / 2f);
        // The vertical offset of minus half of descent plus ascent moves the baseline so the text
        // is centered across the path.
        canvas.drawTextOnPath(this.label.toUpperCase(), this.textPath, 0, -(this.textPaint.descent() + this.textPaint.ascent()) / 2f, this.textPaint);

        // View.draw calls onDraw before it draws the children, so child views paint over the
        // ribbon.
        super.onDraw(canvas);
    }
}
