package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Pair of callbacks, onPageBound and onPageUnbound, with no arguments or results.
 */
public interface BannerListener {
	void onPageBound();
	void onPageUnbound();
}
