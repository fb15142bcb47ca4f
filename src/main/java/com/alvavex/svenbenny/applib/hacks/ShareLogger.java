package com.alvavex.svenbenny.applib.hacks;

import android.content.Intent;

/**
 * Told which share target the user picked; the intent is the one about to be started.
 */
public interface ShareLogger {
	/**
	 * Returns the value handed back to the share provider's listener.
	 */
	boolean logShare(Intent intent);
}
