/*
 * Start listener that copies the matched element's attributes onto its Vertical through the same
 * helper the vertical listener uses, without setting any holder id.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

final class VerticalXmlParser$12 implements StartElementListener {
	
	final Vertical vertical;

	VerticalXmlParser$12(final Vertical vertical) {
		this.vertical = vertical;
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.applyVerticalAttributes(this.vertical, attributes);
	}
}
