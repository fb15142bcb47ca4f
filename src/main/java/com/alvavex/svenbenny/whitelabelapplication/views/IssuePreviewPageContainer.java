/*
 * Frame around a ViewPager that turns off child clipping and hands touches in the frame to the
 * pager, so the whole frame drags it. Before API 18 it also redraws itself on every scroll step
 * while a page scroll is active. Until setViewPager is called, touches are handled as in a plain
 * FrameLayout.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class IssuePreviewPageContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private boolean pageScrolling = false;

	public IssuePreviewPageContainer(Context context) {
		super(context);
		configureLayers();
	}

	public IssuePreviewPageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureLayers();
	}

	public IssuePreviewPageContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureLayers();
	}

	private void configureLayers() {
		setClipChildren(false);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// setOnPageChangeListener keeps a single listener, so this replaces any page change
		// listener already on the pager.
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// forward all touch events to ViewPager
		if (viewPager == null) {
			return super.onTouchEvent(event);
		}
		// The event is passed unchanged, so the pager receives coordinates relative to this frame,
		// not to itself.
		return viewPager.dispatchTouchEvent(event);
	}

	@Override
	public final void onPageScrollStateChanged(int scrollState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// On API 18 and later pageScrolling stays false, so onPageScrolled never invalidates
			// there.
			pageScrolling = scrollState != ViewPager.SCROLL_STATE_IDLE;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only needed while scrolling on older versions; idle pages trigger no extra redraws.
		if (pageScrolling) {
			// redraw after each scrolling offset change
			invalidate();
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// not needed
	}
}
