package com.alvavex.svenbenny.mibkit.utils;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Where the scaled issue page sits inside its square page container (IssueViewFactory makes the
 * pagers square, with the longer scaled side, and centres them in the issue frame). In portrait
 * the page is width wide and height tall; in landscape the other way round. The page is centred
 * in the square, so top and side are the gaps above and beside it.
 */
public class IssueBorder {
    /** Scaled issue size: height is the long side, width the short side. */
    public int height;
    public int width;
    /** Side of the square page container. */
    public int size;
    /** Gap between the container's top edge and the page. */
    public int top;
    /** Gap between the container's left edge and the page. */
    public int side;
    /** Gap between the page and the container's right edge. */
    public int rightBorder;
    /** Page width and its side gap in each orientation (hot zones). */
    public int portraitWidth;
    public int landscapeWidth;
    public int portraitBorder;
    public int landscapeBorder;

    public IssueBorder(DisplayMetrics metrics, int orientation, int height, int width) {
        this.height = height;
        this.width = width;
        // The square takes the longer side. For example, height 1024 and width 768 give size 1024,
        // portraitBorder 128 and landscapeBorder 0.
        size = Math.max(height, width);
        portraitWidth = width;
        landscapeWidth = height;
        portraitBorder = (size - portraitWidth) / 2;
        landscapeBorder = (size - landscapeWidth) / 2;
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        int pageWidth = landscape ? height : width;
        int pageHeight = landscape ? width : height;
        // In portrait, 1024x768 gives side 128 and top 0. In landscape it gives side 0 and top
        // 128.
        side = (size - pageWidth) / 2;
        top = (size - pageHeight) / 2;
        // The right gap takes the pixel left over from an odd gap. For example, size 1025 and page
        // 768 give side 128 and rightBorder 129.
        rightBorder = size - pageWidth - side;
    }
}
