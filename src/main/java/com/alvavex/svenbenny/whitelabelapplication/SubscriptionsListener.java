/*
 * Callback that queues a ProcessSubscriptionsTask on the owner's executor for each successful
 * subscription list. A failure is ignored without logging, so the product list stays as it was.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.serviceplus.ServicePlusSubscriptionsListener;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

/**
 * Simple SubscriptionsListener implementation.
 *
 */
final class SubscriptionsListener implements ServicePlusSubscriptionsListener
{
	final IssueManager owner;

	SubscriptionsListener(IssueManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onFailure()
	{
	}

	@Override
	public final void onSuccess(List<ServicePlusSubscription> subscriptions)
	{
		owner.executor.execute(new ProcessSubscriptionsTask(this, subscriptions));
	}
}
