/*
 * Result of VerticalXmlParser.parseLayout: the vertical's id, its unscaled total height and its
 * playlist items.
 */
package com.alvavex.svenbenny.mibkit.parser;

import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.List;

public final class VerticalLayout {
    public String id = null;
    public float height = 0f;
    public List<PlaylistItem> playlist = null;
}
