package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when an issue is selected; a null GUID means no issue.
 */
public class IssueSelectedEvent {
    /**
     * Null means no issue is selected.
     */
    public String mIssueGUID;
}
