/*
 * Toggles fullscreen through window flags, the path create takes below API 11, and tracks
 * visibility itself in systemUiVisible.
 */
package com.alvavex.svenbenny.applib.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class LegacyFullscreenController extends FullscreenController {
	private boolean systemUiVisible = true;

	protected LegacyFullscreenController(Activity activity, View decorView, int flags) {
		super(activity, decorView, flags);
	}

	@Override
	public void setup() {
		// Unless bit 1 of flags is set, the window is laid out over the whole screen without
		// limits.
		if ((flags & 1) == 0) {
			Window window = activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public boolean isVisible() {
		return systemUiVisible;
	}

	@Override
	public void hide() {
		// Enters fullscreen and records the system UI as hidden.
		if ((flags & 2) != 0) {
			Window window = activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		systemUiVisible = false;
	}

	@Override
	public void show() {
		// Window.setFlags with value 0 and the fullscreen mask clears that flag. Without bit 2,
		// only the recorded state changes.
		if ((flags & 2) != 0) {
			Window window = activity.getWindow();
			window.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		systemUiVisible = true;
	}
}
