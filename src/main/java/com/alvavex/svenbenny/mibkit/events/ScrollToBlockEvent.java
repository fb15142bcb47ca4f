package com.alvavex.svenbenny.mibkit.events;

/**
 * Asks the page at the given position to scroll to a block, and optionally to apply a popup
 * action to it.
 */
public class ScrollToBlockEvent {
    public int mPosition;
    public String mBlockID;
    /**
     * Null only scrolls; otherwise it is a popup action on the block.
     */
    public String mAction;
}
