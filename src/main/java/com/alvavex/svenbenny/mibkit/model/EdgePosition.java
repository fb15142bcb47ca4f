/*
 * Edge positions, with an outer variant of each of the four sides.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum EdgePosition {
	LEFT,
	OUTER_LEFT,
	RIGHT,
	OUTER_RIGHT,
	TOP,
	OUTER_TOP,
	BOTTOM,
	OUTER_BOTTOM
}
