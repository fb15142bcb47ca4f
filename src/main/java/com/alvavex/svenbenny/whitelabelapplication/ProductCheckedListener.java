/*
 * Base for checkbox listeners; it holds the product a row shows and a view that subclasses hide
 * when the state changes.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;
import android.widget.CompoundButton;

public abstract class ProductCheckedListener implements CompoundButton.OnCheckedChangeListener {
    ProductInfo product;
    View view;

    public ProductCheckedListener(ProductInfo product, View view) {
        this.product = product;
        this.view = view;
    }
}
