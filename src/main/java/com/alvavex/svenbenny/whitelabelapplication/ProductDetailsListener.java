/*
 * Receives mapped result codes and store details keyed by issue id.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.PurchaseItem;

public interface ProductDetailsListener {

    void onProductDetails(int responseCode, android.support.v4.util.LongSparseArray<PurchaseItem> productDetails);
}
