/*
 * Callback that hands each loaded issue list to the owner's executor as a ProcessIssuesTask, so
 * the products are built and the store is queried off the callback thread.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.serviceplus.IssueListener;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.util.List;

/**
 * Simple IssueListener implementation.
 *
 */
final class IssuesLoadListener implements IssueListener
{
	final IssueManager owner;

	IssuesLoadListener(IssueManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onIssuesLoaded(List<ServicePlusIssue> issues)
	{
		owner.executor.execute(new ProcessIssuesTask(this, issues));
	}
}
