/*
 * Stores a parsed transition and sets parsingDual so the block end listener attaches it to a later
 * block with zOrder -1.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class VerticalXmlParser$5 implements StartElementListener {
	VerticalXmlParser$5() {
		
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentTransition = VerticalXmlParser.parseTransition(attributes);
		VerticalXmlParser.parsingDual = true;
	}
}
