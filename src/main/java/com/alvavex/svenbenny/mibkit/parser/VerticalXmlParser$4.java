/*
 * Block element listener: start parses a block into currentBlock, and end appends it to a Tower of
 * the vertical, creating the tower on first use. For a spread vertical, mode 2 selects spreadTower
 * and any other mode selects tower; a vertical that is not spread uses tower.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

final class VerticalXmlParser$4 implements ElementListener {
	
	final Vertical vertical;
	final int mode;

	VerticalXmlParser$4(final Vertical vertical, final int mode) {
		this.vertical = vertical;
		this.mode = mode;
	}

	public void end() {
		Tower s;
		if (this.vertical.spread) {
			if (this.mode == 2) {
				s = this.vertical.spreadTower;
				if (s == null) {
					s = new Tower();
					this.vertical.spreadTower = s;
				}
			}
			else {
				s = this.vertical.tower;
				if (s == null) {
					s = new Tower();
					this.vertical.tower = s;
				}
			}
		}
		else {
			s = this.vertical.tower;
			if (s == null) {
				s = new Tower();
				this.vertical.tower = s;
			}
		}
		// parsingDual stays set until a block with zOrder -1 ends, so a transition can pass over
		// other blocks before it is attached.
		if (VerticalXmlParser.parsingDual && VerticalXmlParser.currentBlock.zOrder == -1) {
			VerticalXmlParser.currentBlock.extras = VerticalXmlParser.currentTransition;
			VerticalXmlParser.parsingDual = false;
		}
		s.blocks.add(VerticalXmlParser.currentBlock);
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentBlock = VerticalXmlParser.parseBlock(this.vertical, attributes);
	}
}
