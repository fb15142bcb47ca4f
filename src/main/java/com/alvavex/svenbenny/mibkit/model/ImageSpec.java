package com.alvavex.svenbenny.mibkit.model;

public final class ImageSpec {

	public ImageSpec() {
	}

	/**
	 * Width and height of -1 mean the size has not been given.
	 */
	public int width = -1;
	public int height = -1;
	public String source = null;
}
