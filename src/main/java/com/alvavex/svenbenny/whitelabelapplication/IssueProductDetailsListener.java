/*
 * Copies store details for issue products into the owner's shared product list, then commits that
 * list.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.PurchaseItem;

/**
 * ProductDetailsListener for regular issues.
 *
 */
final class IssueProductDetailsListener implements ProductDetailsListener
{
	final ProcessIssuesTask outer;

	IssueProductDetailsListener(ProcessIssuesTask processIssuesTask)
	{
		outer = processIssuesTask;
	}

	@Override
	public final void onProductDetails(int resultCode, android.support.v4.util.LongSparseArray<PurchaseItem> skuRecords)
	{
		// Only resultCode 1 with a non-empty record map is handled; any other result leaves the
		// products unchanged and uncommitted.
		if (resultCode == 1 && skuRecords != null && skuRecords.size() != 0)
		{
			for (ProductInfo each : outer.outer.owner.products)
			{
				// Products of type 1 are left to SubscriptionProductDetailsListener. Records are
				// keyed by issueId, e.g. the product with issueId 42 takes skuRecords.get(42) when
				// that key is present.
				if (each.productType != 1)
				{
					final long publicationId = each.issueId;
					if (skuRecords.indexOfKey(publicationId) >= 0)
					{
						each.applyRecord(skuRecords.get(publicationId));
					}
				}
			}
			outer.outer.owner.products.commit();
		}
	}
}
