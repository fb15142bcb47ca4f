/*
 * Copies store details onto subscription products (productType 1) in the owner's product list and
 * commits it, mirroring what IssueProductDetailsListener does for issues.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.PurchaseItem;

/**
 * ProductDetailsListener implementation for subscription availability.
 *
 */
final class SubscriptionProductDetailsListener implements ProductDetailsListener
{
	final ProcessSubscriptionsTask outer;

	SubscriptionProductDetailsListener(ProcessSubscriptionsTask processSubscriptionsTask)
	{
		outer = processSubscriptionsTask;
	}

	@Override
	public final void onProductDetails(int resultCode, android.support.v4.util.LongSparseArray<PurchaseItem> skuRecords)
	{
		// Only resultCode 1 with a non-empty record map is handled; any other result changes
		// nothing.
		if (resultCode == 1 && skuRecords != null && skuRecords.size() != 0)
		{
			for (ProductInfo each : outer.outer.owner.products)
			{
				if (each.productType == 1)
				{
					// Records are looked up by issueId. get returns null for a missing key, so
					// products without a store record keep their current values.
					final PurchaseItem purchaseItem = skuRecords.get(each.issueId);
					if (purchaseItem != null)
					{
						each.applyRecord(purchaseItem);
					}
				}
			}
			outer.outer.owner.products.commit();
		}
	}
}
