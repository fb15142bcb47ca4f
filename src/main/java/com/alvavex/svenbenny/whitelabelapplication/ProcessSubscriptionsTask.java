/*
 * Turns each backend subscription into a ProductInfo and marks it available when its issueId is
 * among the library's active subscription products. Each one is merged into the owner's product
 * list, then the store is queried for all of them and the list is committed. The task runs on the
 * owner's executor after SubscriptionsListener succeeds. With no library loaded it logs and does
 * nothing else; an empty list still triggers the query and the commit.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple runnable wrapper that contains code to be considered as a background
 * task.
 *
 */
final class ProcessSubscriptionsTask implements Runnable
{
	final SubscriptionsListener outer;
	final List subscriptions;

	ProcessSubscriptionsTask(SubscriptionsListener subscriptionsListener, List subscriptions)
	{
		outer = subscriptionsListener;
		this.subscriptions = subscriptions;
	}

	@Override
	public final void run()
	{
		final List<ProductInfo> newSubscriptionProducts = new ArrayList<ProductInfo>(subscriptions.size());
		final Library library = ServicePlusManager.INSTANCE.library;
		if (library == null)
		{
			Logger.error(IssueManager.TAG, "Library is null when receiving subscriptions from backend");
		}
		else
		{
			// If the active list is null, no subscription is marked available.
			final List<Long> entitlements = library.getActiveSubscriptionProducts();
			library.getFeaturedContentId();
			for (ServicePlusSubscription subscription : (List<ServicePlusSubscription>) subscriptions)
			{
				final ProductInfo subscriptionProductInfo = new ProductInfo(outer.owner.context);
				subscriptionProductInfo.updateFromSubscription(subscription);
				if (entitlements != null && entitlements.contains(subscriptionProductInfo.issueId))
				{
					subscriptionProductInfo.markAvailable(true);
				}
				outer.owner.products.toggleProduct(subscriptionProductInfo);
				// Unlike issues, every subscription is sent to the store query whether or not it
				// has a product identifier.
				newSubscriptionProducts.add(subscriptionProductInfo);
			}
			BillingManager.getInstance().queryProductDetails(newSubscriptionProducts, new SubscriptionProductDetailsListener(this));
			outer.owner.products.commit();
		}
	}
}
