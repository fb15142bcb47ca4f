/*
 * Pager for featured previews. It spaces pages by a margin taken from dimension resources and
 * applies a transformer keyed to each page's offset from the center.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.alvavex.svenbenny.mibkit.views.GesturePager;
import com.serendipity.voguethailand.R;

public class FeaturedContentViewPager extends GesturePager {

	public FeaturedContentViewPager(Context context) {
		this(context, null);
	}

	public FeaturedContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageMargin((int) getResources().getDimension(R.dimen.featured_issue_page_margin));
		// rotate and fade pages as they move away from the center
		setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public final void transformPage(View view, float position) {
				// position is 0 for the centred page and ±1 one page away. At 1 the page turns -45
				// degrees about Y, and its alpha of 1 - 1 = 0 is raised to the 0.75 floor; at 0.2
				// alpha is 0.8.
				view.setRotationY(-45.0f * position);
				view.setAlpha(Math.max(0.75f, 1.0f - Math.abs(position)));
			}
		});
	}
}
