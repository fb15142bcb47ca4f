/*
 * Callbacks a billing provider uses to report setup, purchase, product-details and verification
 * outcomes, each with a response code.
 */
package com.alvavex.svenbenny.billing;

import java.util.Collection;

public interface PurchaseListener {
    void onSetupFinished(int responseCode);

    void onPurchaseFinished(int responseCode, PurchaseItem item);
    void onProductDetailsReceived(int responseCode, Collection<PurchaseItem> items);
    void onVerificationFinished(int responseCode, boolean success);
}
