/*
 * Start listener for the vertical element: fills the shared Vertical from the element's
 * attributes, then stores its title as the layout holder's id.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

final class VerticalXmlParser$1 implements StartElementListener {
	
	final Vertical vertical;
	final VerticalLayout holder;

	VerticalXmlParser$1(final Vertical vertical, final VerticalLayout holder) {
		this.vertical = vertical;
		this.holder = holder;
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.applyVerticalAttributes(vertical, attributes);
		// This runs after the attributes are applied, so the id is the title that was just parsed.
		this.holder.id = vertical.title;
	}
}
