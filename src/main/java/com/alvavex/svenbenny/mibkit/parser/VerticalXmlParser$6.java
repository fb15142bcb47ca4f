/*
 * Slide element listener: start parses a slide into currentSlide, and end appends it to a Deck of
 * the vertical, created on first use. The deck is chosen as for towers: spreadDeck only when the
 * vertical is spread and mode is 2, otherwise deck.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Deck;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

final class VerticalXmlParser$6 implements ElementListener {
	
	final Vertical vertical;
	final int mode;

	VerticalXmlParser$6(final Vertical vertical, final int mode) {
		this.vertical = vertical;
		this.mode = mode;
	}

	public void end() {
		Deck t;
		if (this.vertical.spread) {
			if (this.mode == 2) {
				t = this.vertical.spreadDeck;
				if (t == null) {
					t = new Deck();
					this.vertical.spreadDeck = t;
				}
			}
			else {
				t = this.vertical.deck;
				if (t == null) {
					t = new Deck();
					this.vertical.deck = t;
				}
			}
		}
		else {
			t = this.vertical.deck;
			if (t == null) {
				t = new Deck();
				this.vertical.deck = t;
			}
		}
		// Zoomable blocks attach to currentSlide, so it has to remain the slide being parsed until
		// this end runs.
		t.slides.add(VerticalXmlParser.currentSlide);
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentSlide = VerticalXmlParser.parseSlide(attributes);
	}
}
