/*
 * Parses an html element into currentHtml on start and adds it to the current block on end, so the
 * enclosing block listener must have set currentBlock.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

final class VerticalXmlParser$16 implements ElementListener {
	
	final Vertical vertical;

	VerticalXmlParser$16(final Vertical vertical) {
		this.vertical = vertical;
	}

	public void end() {
		VerticalXmlParser.currentBlock.items.add(VerticalXmlParser.currentHtml);
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentHtml = VerticalXmlParser.parseHtml(this.vertical, attributes);
	}
}
