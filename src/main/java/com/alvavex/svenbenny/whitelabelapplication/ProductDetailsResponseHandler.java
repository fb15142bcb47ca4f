/*
 * Receives a store's product-details answer for one request and passes it to the caller's
 * listener. It maps each returned SKU back to its ProductInfo, keys the details by issue id, and
 * translates the response through BillingManager.toResultCode. Response 2 sends this same handler
 * back through retryProductDetails, so its map and item list are reused.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.DetailsCallback;
import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class ProductDetailsResponseHandler implements DetailsCallback {

    final BillingManager owner;

    ProductDetailsListener listener;
    Map<String, ProductInfo> productsByStoreId;
    Collection<PurchaseItem> requestedItems;

    public ProductDetailsResponseHandler(final BillingManager owner, final ProductDetailsListener listener,
            final Collection<ProductInfo> products, Collection<PurchaseItem> items) {

        this.owner = owner;

        this.listener = listener;
        productsByStoreId = new HashMap<String, ProductInfo>();
        for (ProductInfo product : products) {
            // When two products share an identifier, the last one wins.
            productsByStoreId.put(product.productIdentifier, product);
        }
        requestedItems = items;
    }

    @Override
    public final void onProductDetails(int billingResponse, Collection<PurchaseItem> items) {

        if (listener == null) {
            Logger.e(BillingManager.TAG, "ProductDetails is complete but has no listener.");
            return;
        }

        if (billingResponse == 2) {
            // The listener is not called here; it gets an answer only from a later response.
            owner.retryProductDetails(this);
            return;
        }

        android.support.v4.util.LongSparseArray<PurchaseItem> productDetails = new android.support.v4.util.LongSparseArray<PurchaseItem>();

        if (items != null) {
            for (PurchaseItem item : items) {
                ProductInfo info = productsByStoreId.get(item.sku);
                if (info != null) {
                    // Stores the item in the sparse array under the product's issue id.
                    long key = info.issueId;
                    productDetails.put(key, item);
                }
            }
        }

        listener.onProductDetails(owner.toResultCode(billingResponse), productDetails);
    }
}
