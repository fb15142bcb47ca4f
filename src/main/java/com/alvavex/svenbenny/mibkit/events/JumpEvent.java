package com.alvavex.svenbenny.mibkit.events;

/**
 * Asks the issue pager to jump: either to a page position, or along a jump path such as "/",
 * "//blockId" or "/verticalId/blockId/action". A position of -1 means no position is given.
 */
public class JumpEvent {
    /**
     * Leave at -1 and set mPath to jump by path.
     */
    public int mVerticalPosition = -1;
    public String mPath = null;
}
