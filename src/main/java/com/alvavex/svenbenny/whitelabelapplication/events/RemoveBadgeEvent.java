package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Tells IssueManager that the "new" badge of the product was seen.
 */
public class RemoveBadgeEvent {

	/**
	 * No constructor sets this; it stays null until assigned directly.
	 */
	public ProductInfo product;
}
