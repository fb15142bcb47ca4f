/*
 * Starts the backend requests for issues and for available subscriptions, whose results go to the
 * owner's listeners. Active subscriptions are requested only when billing is available and the
 * store type is 2, and their results go to libraryListener.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

/**
 * Simple runnable wrapper that contains code to be considered as a background
 * task.
 *
 */
final class RequestDataTask implements Runnable
{
	final IssueManager owner;

	RequestDataTask(IssueManager issueManager)
	{
		owner = issueManager;
	}

	@Override
	public final void run()
	{
		ServicePlusManager.INSTANCE.requestIssues(owner.serviceListener);
		ServicePlusManager.INSTANCE.requestAvailableSubscriptions(owner.appConfigListener);
		if (BillingManager.getInstance().isBillingAvailable() && BillingManager.getInstance().getStoreType() == 2)
		{
			ServicePlusManager.INSTANCE.requestActiveSubscriptions(owner.libraryListener);
		}
	}
}
