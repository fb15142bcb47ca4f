/*
 * Collects the height of each matched element, as a Float, into a shared list, skipping elements
 * that have a hang attribute.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class VerticalXmlParser$10 implements StartElementListener {
	
	final ArrayList list;

	VerticalXmlParser$10(final ArrayList list) {
		this.list = list;
	}

	public void start(final Attributes attributes) {
		// Any hang value, even an empty one, excludes the element; a missing height makes
		// Float.valueOf throw.
		if (attributes.getValue("hang") == null) {
			this.list.add(Float.valueOf(attributes.getValue("height")));
		}
	}
}
