package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Pair of callbacks, addCallback and removeCallback, with no arguments or results.
 */
public interface BannerListener {
	void addCallback();
	void removeCallback();
}
