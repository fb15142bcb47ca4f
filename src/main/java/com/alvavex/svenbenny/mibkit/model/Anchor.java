/*
 * Positions a layout element can be anchored to: four sides or center.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum Anchor {
	LEFT, RIGHT, TOP, BOTTOM, CENTER
}
