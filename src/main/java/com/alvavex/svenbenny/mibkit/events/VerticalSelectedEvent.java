package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when the page (vertical) at the given position of an issue is selected.
 */
public class VerticalSelectedEvent {
    /**
     * Position of the selected page within the issue named by mIssueGUID.
     */
    public int mPosition;
    public String mIssueGUID;
}
