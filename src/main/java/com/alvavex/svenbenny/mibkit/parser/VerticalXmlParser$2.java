/*
 * Popup element listener: start parses a popup from the current block, and end sets that popup as
 * the block's layout mode and registers the block in the shared map under its title.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

final class VerticalXmlParser$2 implements ElementListener
{
	
    final HashMap map;
    
    VerticalXmlParser$2(final HashMap map) {
        this.map = map;
    }
    
    public void end() {
        VerticalXmlParser.currentBlock.layoutMode = VerticalXmlParser.currentPopup;
        // Blocks that share a title overwrite each other in the map.
        this.map.put(VerticalXmlParser.currentBlock.title, VerticalXmlParser.currentBlock);

        Iterator<AbstractBlockItem> iter = VerticalXmlParser.currentBlock.items.iterator();
        while(iter.hasNext()) {
        	AbstractBlockItem item = (AbstractBlockItem)iter.next();
        	// With several images, the last image's uri wins; with none, url is not changed here.
        	if (item instanceof ImageBlock) {
        		VerticalXmlParser.currentPopup.url = item.getUri().toString();
        	}
        }
    }
    
    public void start(final Attributes attributes) {
        VerticalXmlParser.currentPopup = VerticalXmlParser.parsePopup(VerticalXmlParser.currentBlock, attributes);
    }
}
