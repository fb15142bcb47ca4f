/*
 * Defines the fullscreen behaviour of an activity's window and picks its implementation: create
 * returns the Honeycomb variant on API 11 or later and the legacy one otherwise, both built from
 * the same activity, decor view and flag bits. Callers run setup, then use hide, show and
 * isVisible to toggle the system UI.
 */
package com.alvavex.svenbenny.applib.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class FullscreenController {
	
	private static FullscreenListener noopListener = new FullscreenListener() {};
	
	protected Activity activity;
	protected View decorView;
	protected int flags;
	
	protected FullscreenListener listener = noopListener;
	
	protected FullscreenController(Activity activity, View decorView, int flags) {
		this.activity = activity;
		this.decorView = decorView;
		this.flags = flags;
	}

	/**
	 * The flags argument is passed on to the implementation chosen for the platform level.
	 */
	public static FullscreenController create(Activity activity,
											  View decorView, int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new HoneycombFullscreenController(activity, decorView, flags);
		} else {
			return new LegacyFullscreenController(activity, decorView, flags);
		}
	}
	
	public abstract void setup();

	public abstract boolean isVisible();

	public abstract void show();

	public abstract void hide();
}
