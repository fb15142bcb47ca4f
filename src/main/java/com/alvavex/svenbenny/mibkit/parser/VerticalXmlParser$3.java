/*
 * Slideshow element listener: start parses the slideshow into shared state, and end moves the
 * images already in the current block into it, one Block per image at the default position. The
 * images are gathered first, then removed from the block, and the slideshow is added in their
 * place.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

final class VerticalXmlParser$3 implements ElementListener {
	VerticalXmlParser$3() {
		
	}

	public void end() {
		// Gathering into a separate list avoids changing items while they are being iterated.
		final ArrayList list = new ArrayList();
		final Iterator<AbstractBlockItem> iterator = VerticalXmlParser.currentBlock.items.iterator();
		while (iterator.hasNext()) {
			AbstractBlockItem Item = iterator.next();
			if (ImageBlock.class.isInstance(Item)) {
				list.add(Item);
			}
		}
		// move every image of the block into the slideshow, one slide each
		for (int i = 0; i < list.size(); ++i) {
			final Block block = new Block();
			block.items.add((AbstractBlockItem) list.get(i));
			final Pair<Integer, Integer> position = VerticalXmlParser.getDefaultPosition();
			block.top = (int)position.first;
			block.left = (int)position.second;
			VerticalXmlParser.currentSlideShow.addBlock(block);
		}
		VerticalXmlParser.currentBlock.items.removeAll(list);
		// The slideshow goes to the end of items, after any items that are not images.
		VerticalXmlParser.currentBlock.items.add(VerticalXmlParser.currentSlideShow);
	}

	public void start(final Attributes attributes) {
		VerticalXmlParser.currentSlideShow = VerticalXmlParser.parseSlideShow(attributes);
	}
}
