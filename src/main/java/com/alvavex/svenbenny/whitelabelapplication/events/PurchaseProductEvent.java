package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Asks IssueManager to buy the product.
 */
public class PurchaseProductEvent {

	public ProductInfo mProduct;

	/**
	 * The product is stored as given, with no null check.
	 */
	public PurchaseProductEvent(ProductInfo product) {
		mProduct = product;
	}
}
