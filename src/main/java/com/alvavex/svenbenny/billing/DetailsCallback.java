package com.alvavex.svenbenny.billing;

import java.util.Collection;

/**
 * responseCode 0 means success; BillingHelper sends 2 when busy.
 */
public interface DetailsCallback {
    void onProductDetails(int responseCode, Collection<PurchaseItem> items);
}
