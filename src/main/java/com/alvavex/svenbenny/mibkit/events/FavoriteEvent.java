package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when a favourite (bookmark) changes: type 1 added, 2 removed.
 */
public class FavoriteEvent {
    /**
     * 1 added, 2 removed; the default 0 is neither.
     */
    public int mType;
    public String mIssueID;
    public String mVerticalID;
    public int mVerticalPosition;
}
