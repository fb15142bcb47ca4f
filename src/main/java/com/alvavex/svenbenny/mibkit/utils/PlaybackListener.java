package com.alvavex.svenbenny.mibkit.utils;

/**
 * callback for playback events, like start, pause or stop
 */
public interface PlaybackListener {

	/**
	 * Also fired when playback auto-starts after preparation.
	 */
	void onStart();
	void onPause();
	void onStop();

}
