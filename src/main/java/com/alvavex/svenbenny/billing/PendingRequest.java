/*
 * Bundles a product-details query, its products and callback, with the BillingHelper it belongs
 * to, so it can run later.
 */
package com.alvavex.svenbenny.billing;

import java.util.Collection;

public final class PendingRequest {
    final BillingHelper manager;
    Collection<PurchaseItem> products;
    DetailsCallback callback;

    public PendingRequest(BillingHelper _manager, Collection _products, DetailsCallback _callback) {
        manager = _manager;
        products = _products;
        callback = _callback;
    }
}
