package com.alvavex.svenbenny.mibkit.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A simple PageTransformer which enables a truncated scroll operation
 * to create the impression of a non animated scrolling.
 */
public final class SnapPageTransformer implements ViewPager.PageTransformer {

    /**
     * Only the page at an offset in [0, 1) is shown and kept in place,
     * all other pages are hidden.
     *
     * @param view       the view to operate on.
     * @param position   the offset position.
     */
    @Override
    public final void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Only the page covering the left edge is visible, so the transition shows no sliding.
        if (position >= 0f && position < 1f) {
            view.setAlpha(1);
            // Cancels the pager's own movement so the visible page stays fixed until the next one
            // takes over.
            view.setTranslationX(pageWidth * -position);
        } else  {
            view.setAlpha(0);
        }
    }
}
