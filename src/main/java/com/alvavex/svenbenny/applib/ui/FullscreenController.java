package com.alvavex.svenbenny.applib.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Hides and restores the system UI, with a separate implementation chosen by platform level.
 */
public abstract class FullscreenController {
	
	/**
	 * A shared empty listener so the listener field is never null.
	 */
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
	 * The flags argument is not passed on; both implementations are always built with 0, so their
	 * flag-dependent branches never run.
	 */
	public static FullscreenController create(Activity activity,
											  View decorView, int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new HoneycombFullscreenController(activity, decorView, 0);
		} else {
			return new LegacyFullscreenController(activity, decorView, 0);
		}
	}
	
	public abstract void setup();

	public abstract boolean isVisible();

	public abstract void show();

	public abstract void hide();
}
