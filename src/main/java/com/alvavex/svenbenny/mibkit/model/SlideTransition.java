package com.alvavex.svenbenny.mibkit.model;

/**
 * Possible slide animations
 *
 */
public enum SlideTransition {
	SLIDE, FADE, NONE
}
