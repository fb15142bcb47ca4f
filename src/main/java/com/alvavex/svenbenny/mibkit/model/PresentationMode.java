/*
 * Shows content either in the standard way or modally.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum PresentationMode {
	STANDARD, MODAL
}
