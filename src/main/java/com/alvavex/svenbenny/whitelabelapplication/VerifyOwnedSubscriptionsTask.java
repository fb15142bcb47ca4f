/*
 * Checks each subscription against the store and deletes from the backend any that the store does
 * not report as purchased. If any delete succeeds, it marks the library out of date and refreshes
 * it. It runs on the owner's executor after OwnedSubscriptionsListener succeeds; a null or empty
 * list does nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

/**
 * Simple runnable wrapper that contains code to be considered as a background
 * task.
 *
 */
final class VerifyOwnedSubscriptionsTask implements Runnable
{
	final OwnedSubscriptionsListener outer;
	final List subscriptions;

	VerifyOwnedSubscriptionsTask(OwnedSubscriptionsListener ownedSubscriptionsListener, List subscriptions)
	{
		outer = ownedSubscriptionsListener;
		this.subscriptions = subscriptions;
	}

	@Override
	public final void run()
	{
		boolean hasUnsellables = false;
		if (subscriptions != null && !subscriptions.isEmpty())
		{
			for (ServicePlusSubscription subscription : (List<ServicePlusSubscription>) subscriptions)
			{
				// The identifier is taken for the current store's name.
				final String productIdentifier = subscription.getProductIdentifier(BillingManager.getInstance().getStoreName());
				final PurchaseItem purchaseItem = new PurchaseItem(productIdentifier, 1);
				try
				{
					// Subscriptions not owned in the store are removed from the backend
					if (!(BillingManager.getInstance().isBillingAvailable() && BillingManager.billing.isPurchased(purchaseItem)))
					{
						// A failed delete is only logged and does not trigger the library refresh
						// below.
						if (ServicePlusManager.INSTANCE.deleteSubscription(purchaseItem.sku))
						{
							hasUnsellables = true;
						}
						else
						{
							Logger.error(IssueManager.TAG, "Unable to remove invalid google subscription.");
						}
					}
				} catch (UnsupportedOperationException ex)
				{
					Logger.warn(IssueManager.TAG, "Unable to check if product is owned", ex);
				}
			}
			// The library is flagged out of date before refreshLibrary, and only after at least
			// one delete succeeded. If the library is null, only the refresh runs.
			if (hasUnsellables)
			{
				final Library library = ServicePlusManager.INSTANCE.library;
				if (library != null)
				{
					library.setUpToDate(false);
				}
				ServicePlusManager.INSTANCE.refreshLibrary();
			}
		}
	}
}
