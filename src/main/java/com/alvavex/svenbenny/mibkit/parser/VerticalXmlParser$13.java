/*
 * Handles an image element: start parses it into the shared currentImage, and end places that
 * image in the current block. If the block already holds a slideshow, the image is wrapped in a
 * new Block at the default position and added to that slideshow instead. end needs currentBlock to
 * be set by the enclosing block listener.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import java.util.Iterator;

import org.xml.sax.Attributes;

final class VerticalXmlParser$13 implements ElementListener
{
	
    final Vertical vertical;
    
    VerticalXmlParser$13(final Vertical vertical) {
        this.vertical = vertical;
    }
    
    public void end() {
    	// Only the first slideshow found gets the image, and the return keeps it out of the
    	// block's own items.
    	final Iterator<AbstractBlockItem> iterator = VerticalXmlParser.currentBlock.items.iterator();
        while (iterator.hasNext()) {
            final AbstractBlockItem abstractBlockItem = iterator.next();
            if (SlideShowBlock.class.isInstance(abstractBlockItem)) {
                // an image inside a slideshow becomes a slide of its own
                final Block block = new Block();
                block.items.add(VerticalXmlParser.currentImage);
                // The pair's first value becomes top and its second becomes left.
                final Pair<Integer, Integer> position = VerticalXmlParser.getDefaultPosition();
                block.top = (int)position.first;
                block.left = (int)position.second;
                ((SlideShowBlock)abstractBlockItem).addBlock(block);
                return;
            }
        }
        VerticalXmlParser.currentBlock.items.add(VerticalXmlParser.currentImage);
    }
    
    public void start(final Attributes attributes) {
        VerticalXmlParser.currentImage = VerticalXmlParser.parseImage(this.vertical, attributes);
    }
}
