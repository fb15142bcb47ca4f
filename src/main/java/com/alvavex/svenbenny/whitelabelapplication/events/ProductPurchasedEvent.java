package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Result of a purchase; mResult is a BillingManager result code, 1 meaning success.
 */
public class ProductPurchasedEvent {

	/**
	 * Compare against 1 for success; any other value is a BillingManager code.
	 */
	public int mResult;

	public ProductInfo mProduct;

	public ProductPurchasedEvent(int result, ProductInfo product) {
		mResult = result;
		mProduct = product;
	}
}
