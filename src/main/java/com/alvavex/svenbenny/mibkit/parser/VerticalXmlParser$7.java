/*
 * Zoomable block listener: start parses a block into currentBlock, and end adds it to the zoomable
 * list of the current slide, reusing the currentBlock field the tower listener uses.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

final class VerticalXmlParser$7 implements ElementListener {
	
	final Vertical vertical;

	VerticalXmlParser$7(final Vertical vertical) {
		this.vertical = vertical;
	}

	public void end() {
		VerticalXmlParser.currentSlide.zoomable.add(VerticalXmlParser.currentBlock);
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentBlock = VerticalXmlParser.parseBlock(this.vertical, attributes);
	}
}
