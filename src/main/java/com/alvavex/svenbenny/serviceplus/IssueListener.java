package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.util.List;

/**
 * Allows for asynchronous Issue retrieval.
 *
 */
public interface IssueListener {

    // Notifies that issues have been loaded
    public void onIssuesLoaded(List<ServicePlusIssue> issues);
}
