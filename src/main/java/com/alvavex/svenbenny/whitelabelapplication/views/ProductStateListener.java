/*
 * Callback interface with one method for a product being bound and one for it being unbound.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

public interface ProductStateListener {
    void onProductUnbound(ProductInfo product);
    void onProductBound(ProductInfo product);
}
