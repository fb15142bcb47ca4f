package com.alvavex.svenbenny.mibkit.model;

public final class ImageSpec {

	public ImageSpec() {
	}

	/**
	 * A tower transition: height holds the effect (0 push, 1 fade), width the easing (0 linear,
	 * 1 ease-in, 2 ease-out, 3 ease-inout), source the id of the slide to go to. -1 means the
	 * value has not been given.
	 */
	public int width = -1;
	public int height = -1;
	public String source = null;
}
