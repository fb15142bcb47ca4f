package com.alvavex.svenbenny.mibkit.views;

/**
 * Marker interface
 */
interface DecorMarker {
}
