/*
 * Parses a clickable area into shared state on element start and, on element end, appends it to
 * the block being built.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class VerticalXmlParser$14 implements ElementListener {
	VerticalXmlParser$14() {
		
	}

	public void end() {
		VerticalXmlParser.currentBlock.items.add(VerticalXmlParser.currentClickableArea);
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentClickableArea = VerticalXmlParser.parseClickableArea(attributes);
	}
}
