/*
 * Media element listener: start parses the media into currentMedia, and end appends it to the
 * current block and records that block in the shared map under the media's uri.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import java.util.HashMap;

import org.xml.sax.Attributes;

final class VerticalXmlParser$15 implements ElementListener {
	
	final HashMap map;
	final Vertical vertical;

	VerticalXmlParser$15(final HashMap map, final Vertical vertical) {
		this.map = map;
		this.vertical = vertical;
	}

	public void end() {
		VerticalXmlParser.currentBlock.items.add(VerticalXmlParser.currentMedia);
		// A later media with the same uri replaces the earlier block in the map.
		this.map.put(VerticalXmlParser.currentMedia.uri, VerticalXmlParser.currentBlock);
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentMedia = VerticalXmlParser.parseMedia(this.vertical, attributes);
	}
}
