package com.alvavex.svenbenny.mibkit.model;

/**
 * Possible block types
 */
public enum BlockType {
	IMAGE,
	MEDIA,
	HTML,
	POPUP,
	SPACER,
	SLIDESHOW
}
