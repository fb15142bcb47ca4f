/*
 * Draws one dot per step, centred in a row, and repaints whenever the step count or current step
 * changes. The dot radius is fixed from screen density when the view is created. That radius sets
 * both the measured height and the spacing between dot centres.
 */
package com.alvavex.svenbenny.magpluswizard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the wizard's steps as a row of dots; the steps up to the current one are filled.
 */
public class WizardPageIndicator extends View {
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int pageCount;
    private int currentPage;

    public WizardPageIndicator(Context context) {
        this(context, null);
    }

    public WizardPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels, e.g. density 2 gives a radius of 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        donePaint.setColor(Color.DKGRAY);
        todoPaint.setColor(Color.LTGRAY);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Twice the dot diameter plus padding, e.g. radius 8 gives 32 px; resolveSize lets an
        // exact or at-most parent spec override it.
        int height = (int) Math.ceil(4 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0) {
            return;
        }
        float gap = 4 * radius;
        // Centres the row. For example, width 200, 3 pages and radius 8 give gap 32 and x = (200 -
        // 64) / 2 = 68, so dots sit at 68, 100 and 132.
        float x = (getWidth() - (pageCount - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            // The comparison is inclusive, so the current dot is filled too; a negative
            // currentPage leaves every dot light.
            canvas.drawCircle(x + i * gap, y, radius, i <= currentPage ? donePaint : todoPaint);
        }
    }
}
