/*
 * Handles a finished store purchase: it logs the result code and SKU, then posts a
 * ProductPurchasedEvent on the default EventBus so subscribers can react.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

final class PurchaseResultListener implements PurchaseListener
{
	final IssueManager owner;

	PurchaseResultListener(IssueManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onPurchaseResult(int resultCode, ProductInfo productInfo)
	{
		Logger.info(IssueManager.TAG, "onPurchaseComplete: " + resultCode + " sku: " + productInfo.productIdentifier);
		de.greenrobot.event.EventBus.getDefault().post(new ProductPurchasedEvent(resultCode, productInfo));
		// Only result code 5 also asks the billing layer to sync the library; other codes are only
		// reported.
		if (resultCode == 5)
		{
			BillingManager.getInstance().syncLibrary();
		}
	}
}
