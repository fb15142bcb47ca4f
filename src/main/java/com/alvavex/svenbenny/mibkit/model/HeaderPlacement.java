/*
 * Where a header goes: nowhere, top, inner top or outer top.
 */
package com.alvavex.svenbenny.mibkit.model;

public enum HeaderPlacement {
	NONE, TOP, INNER_TOP, OUTER_TOP
}
