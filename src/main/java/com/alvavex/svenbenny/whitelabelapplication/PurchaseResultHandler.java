/*
 * Passes one purchase's store response to its listener, after mapping it through
 * BillingManager.toResultCode.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.ResponseCallback;
import com.alvavex.svenbenny.mibkit.utils.Logger;

final class PurchaseResultHandler implements ResponseCallback {

    final BillingManager owner;

    ProductInfo product;

    PurchaseListener listener;

    public PurchaseResultHandler(BillingManager owner, ProductInfo product,
            PurchaseListener listener) {
        this.owner = owner;
        this.product = product;
        this.listener = listener;
    }

    @Override
    public final void onResponse(int billingResponse) {
        // With no listener, the result is only logged, together with the product.
        if (listener == null) {
            Logger.e(BillingManager.TAG,
                    "Purchase is complete but has no listener. product: " + product);
            return;
        }

        listener.onPurchaseResult(owner.toResultCode(billingResponse), product);
    }
}
