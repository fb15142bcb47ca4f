/*
 * Zoom behaviours: default, none, zoom and flip.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum ZoomMode {
	DEFAULT, NONE, ZOOM, FLIP
}
