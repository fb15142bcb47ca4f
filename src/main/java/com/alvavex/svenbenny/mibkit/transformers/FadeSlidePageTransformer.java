package com.alvavex.svenbenny.mibkit.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A simple PageTransformer which enables fading during scrolling.
 */
public final class FadeSlidePageTransformer implements ViewPager.PageTransformer {

	/**
	 * This implementation splits the cases into scrolling to the left and
	 * scrolling to the right. It sets the alpha value to the current offset
	 * and moves the view according the scrolled way. In all other cases
	 * the view is hidden.
	 * 
	 * @param view       the view to operate on.
	 * @param position   the offset position.
     */
	@Override
	public final void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		// Exclude all unwanted cases
		if (position < -1f) { // [-Infinity, -1)
			// This page is way off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 0f) {    // [-1,0]
			// Use the default slide transition when moving to the left page
			view.setAlpha(1 + position);
			// Translating against the offset holds the page in place while its alpha fades, so
			// pages cross-fade rather than slide.
			view.setTranslationX(pageWidth * -position);
		} else if (position <= 1f) {    // (0,1]
			// At an offset of 0.25 the page is drawn at 75% alpha.
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
		} else { // (1,+Infinity]
			// This page is way off screen to the right.
			view.setAlpha(0);
		}
	}
}
