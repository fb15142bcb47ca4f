/*
 * A gesture listener for HTML blocks that claims double taps and turns a long press into a
 * LongPressEvent posted on the default EventBus.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import de.greenrobot.event.EventBus;

final class HtmlGestureListener extends GestureDetector.SimpleOnGestureListener {
	final HtmlBlock block;

	HtmlGestureListener(final HtmlBlock block) {
		this.block = block;
	}

	/**
	 * Returning true reports the double tap as handled.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	/**
	 * Posts a new event each time and sends no data about the touch.
	 */
	@Override
	public final void onLongPress(MotionEvent e) {
		EventBus.getDefault().post(new LongPressEvent());
	}

}
