package com.alvavex.svenbenny.applib.hacks;

import android.content.Context;
import android.content.Intent;
import android.widget.ShareActionProvider;

/**
 * The share menu's provider (main_menu's actionProviderClass): the platform share provider that
 * reports the chosen target to a ShareLogger.
 */
public class AlvaVexShareActionProvider extends ShareActionProvider {

	public AlvaVexShareActionProvider(Context context) {
		super(context);
	}

	public void setShareLogger(final ShareLogger shareLogger) {
		// Replaces any earlier listener, so only the last logger set is told.
		setOnShareTargetSelectedListener(new OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				// The logger's result is passed back as the listener's result.
				return shareLogger.logShare(intent);
			}
		});
	}
}
