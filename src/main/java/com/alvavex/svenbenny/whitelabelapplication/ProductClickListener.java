/*
 * Base for click listeners on a product row; it holds the product and a view that subclasses hide
 * on click.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

public abstract class ProductClickListener implements View.OnClickListener {

    ProductInfo product;
    View view;

    public ProductClickListener(ProductInfo product, View view) {
        this.product = product;
        this.view = view;
    }
}
