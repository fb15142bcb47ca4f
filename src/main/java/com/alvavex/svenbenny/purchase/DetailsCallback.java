package com.alvavex.svenbenny.purchase;

import java.util.Collection;

/**
 * responseCode 0 means success; BillingManager sends 2 when busy.
 */
public interface DetailsCallback {
    void onProductDetails(int responseCode, Collection<PurchaseItem> items);
}
