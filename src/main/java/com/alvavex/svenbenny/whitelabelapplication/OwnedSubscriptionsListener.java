/*
 * Callback for a backend subscription list. On success it queues a VerifyOwnedSubscriptionsTask on
 * the owner's executor, which checks each subscription against the store. On failure it only logs,
 * so nothing is verified or removed.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusSubscriptionsListener;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

/**
 * OwnedSubscriptionsListener implementation.
 *
 */
final class OwnedSubscriptionsListener implements ServicePlusSubscriptionsListener
{
	final IssueManager owner;

	OwnedSubscriptionsListener(IssueManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onFailure()
	{
		Logger.info(IssueManager.TAG, "Unable to verify owned subscriptions.");
	}

	@Override
	public final void onSuccess(List<ServicePlusSubscription> subscriptions)
	{
		owner.executor.execute(new VerifyOwnedSubscriptionsTask(this, subscriptions));
	}
}
