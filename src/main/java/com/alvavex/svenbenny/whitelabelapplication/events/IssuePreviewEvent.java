/*
 * Event object carrying a product and closed and single-product flags for issue previews.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

public class IssuePreviewEvent {

	public ProductInfo mProduct = null;

	public boolean mClosed = false;

	public boolean mOnlyThisProduct = false;
}
