/*
 * Banner pager that tells a listener when touch interaction ends or continues, so the listener can
 * re-add or drop its callback. It also keeps two off-screen pages alive. setHeight pins a flexible
 * height once.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.GesturePager;

public class BannerViewPager extends GesturePager {

	private static final String TAG = BannerViewPager.class.getSimpleName();
	private BannerListener listener;

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOffscreenPageLimit(2);
	}

	public void setListener(BannerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A lifted or cancelled touch re-adds the callback, while every other action, including
		// down and move, removes it, so the callback stays absent while a finger rests on the
		// pager.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			Logger.debug(TAG, "adding callback");
			if (listener != null) {
				listener.addCallback();
			}
		} else {
			Logger.debug(TAG, "removing callback");
			if (listener != null) {
				listener.removeCallback();
			}
		}
		return super.onTouchEvent(ev);
	}

	// only replaces a match_parent or wrap_content height with a fixed one
	public void setHeight(int height) {
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// match_parent and wrap_content are both negative constants, so one check covers both;
		// layout params must already exist.
		if (lp.height < 0) {
			lp.height = height;
			this.setLayoutParams(lp);
		}
	}
}
