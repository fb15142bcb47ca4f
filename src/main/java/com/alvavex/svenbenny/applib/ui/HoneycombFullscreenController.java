/*
 * Drives fullscreen on API 11 and later through the decor view's system UI visibility flags. hide
 * and show only request flag sets. The listener installed by setup learns the resulting state and
 * records it in uiVisible, and before Jelly Bean it also hides or shows the action bar and status
 * bar by hand.
 */
package com.alvavex.svenbenny.applib.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(11)
public final class HoneycombFullscreenController extends LegacyFullscreenController {
	boolean uiVisible = true;

	private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			// Any hideMask bit in the reported visibility counts as hidden; when none is set,
			// reapplying defaultFlags restores the layout flags chosen in the constructor.
			if ((hideMask & visibility) != 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// Pre JB, hide the ActionBar manually
					ActionBar actionBar = activity.getActionBar();
					actionBar.hide();
					
					// and hide the status bar as well
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				uiVisible = false;
			} else {
				// Restore default flags
				decorView.setSystemUiVisibility(defaultFlags);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// Pre JB, show the ActionBar manually
					ActionBar actionBar = activity.getActionBar();
					actionBar.show();
					
					// explicitly show statusbar on pre jb
					activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				uiVisible = true;
			}
		}
	};

	int defaultFlags = 0;
	private int fullscreenFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	int hideMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	protected HoneycombFullscreenController(Activity activity, View decorView, int flags) {
		super(activity, decorView, flags);

		// Example: flags 2 passes both tests, since 2 & 6 is 2, so it also adds the navigation
		// flags. Flags 4 adds only the navigation flags and the hide-navigation bit in hideMask.
		if ((flags & 2) != 0) {
			defaultFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			fullscreenFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}

		if ((flags & 6) != 0) {
			defaultFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			fullscreenFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hideMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	@Override
	public final void setup() {
		decorView.setOnSystemUiVisibilityChangeListener(visibilityListener);
	}

	@Override
	public final void hide() {
		// As in the parent, hide enters fullscreen. uiVisible changes only when the
		// listener reports the new state.
		decorView.setSystemUiVisibility(fullscreenFlags);
	}

	@Override
	public final void show() {
		decorView.setSystemUiVisibility(defaultFlags);
	}

	@Override
	public final boolean isVisible() {
		return uiVisible;
	}
}
