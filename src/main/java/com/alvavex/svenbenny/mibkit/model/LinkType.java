/*
 * Whether a link points inside or outside the content.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum LinkType {
	INTERNAL, EXTERNAL
}
