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
            // Keyed by SKU: products sharing an identifier keep only the last one, and products
            // with a null identifier share one null key.
            productsByStoreId.put(product.productIdentifier, product);
        }
        requestedItems = items;
    }

    @Override
    public final void onProductDetails(int billingResponse, Collection<PurchaseItem> items) {

        // With no listener the result is only logged and no retry happens.
        if (listener == null) {
            Logger.e(BillingManager.TAG, "ProductDetails is complete but has no listener.");
            return;
        }

        // Response 2 triggers a retry through the owner rather than a result, so the listener is
        // not called yet.
        if (billingResponse == 2) {
            owner.retryProductDetails(this);
            return;
        }

        android.support.v4.d.e<PurchaseItem> productDetails = new android.support.v4.d.e<PurchaseItem>();

        if (items != null) {
            for (PurchaseItem item : items) {
                ProductInfo info = productsByStoreId.get(item.sku);
                if (info != null) {
                    // Stores the item in the sparse array under the product's issue id.
                    long key = info.issueId;
                    // Binary search over the first e keys; a negative result encodes the insertion
                    // point as its bitwise complement.
                    int index = android.support.v4.d.b_2.a(productDetails.c, productDetails.e, key);
                    if (index >= 0) {
                        // Issue id already present: the later item replaces the earlier one.
                        productDetails.d[index] = item;
                        continue;
                    }
                    int insertAt = ~index;
                    if (insertAt < productDetails.e
                            && productDetails.d[insertAt] == android.support.v4.d.e.a) {
                        productDetails.c[insertAt] = key;
                        productDetails.d[insertAt] = item;
                        continue;
                    }
                    // Compacts deleted entries before growing, and searches again because
                    // compaction moves the keys.
                    if (productDetails.b && productDetails.e >= productDetails.c.length) {
                        productDetails.a();
                        insertAt = ~android.support.v4.d.b_2.a(productDetails.c, productDetails.e, key);
                    }
                    if (productDetails.e >= productDetails.c.length) {
                        // Capacity is e+1 passed through b, so the arrays are never shorter than
                        // the count after this insert.
                        int capacity = android.support.v4.d.b_2.b(productDetails.e + 1);
                        long[] keys = new long[capacity];
                        Object[] values = new Object[capacity];
                        System.arraycopy(productDetails.c, 0, keys, 0, productDetails.c.length);
                        System.arraycopy(productDetails.d, 0, values, 0, productDetails.d.length);
                        productDetails.c = keys;
                        productDetails.d = values;
                    }
                    // Shifts the tail one slot right to keep the keys sorted; for example, e=3 and
                    // insertAt=1 moves two entries.
                    if (productDetails.e - insertAt != 0) {
                        System.arraycopy(productDetails.c, insertAt, productDetails.c, insertAt + 1,
                                productDetails.e - insertAt);
                        System.arraycopy(productDetails.d, insertAt, productDetails.d, insertAt + 1,
                                productDetails.e - insertAt);
                    }
                    productDetails.c[insertAt] = key;
                    productDetails.d[insertAt] = item;
                    productDetails.e++;
                }
            }
        }

        // Items whose SKU was not requested are dropped, so the details may hold fewer entries
        // than were returned.
        listener.onProductDetails(owner.toResultCode(billingResponse), productDetails);
    }
}
