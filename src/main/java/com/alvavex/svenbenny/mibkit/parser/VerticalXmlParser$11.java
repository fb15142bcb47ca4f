/*
 * Appends the height of every matched element, parsed as a Float, to a shared list, with no hang
 * filter.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class VerticalXmlParser$11 implements StartElementListener {
	
	final ArrayList list;

	VerticalXmlParser$11(final ArrayList list) {
		this.list = list;
	}

	public void start(final Attributes attributes) {
		// A missing or non-numeric height throws and ends the parse.
		this.list.add(Float.valueOf(attributes.getValue("height")));
	}
}
