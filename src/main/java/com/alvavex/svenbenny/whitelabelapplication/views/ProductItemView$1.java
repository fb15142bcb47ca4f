/*
 * Runnable that darkens the owning view's thumbnail with a translucent black DARKEN color filter;
 * ProductItemView.onChanged posts it to the UI thread.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.graphics.PorterDuff;

final class ProductItemView$1 implements Runnable {
    final ProductItemView productItemView;

    ProductItemView$1(
            final ProductItemView productItemView) {
        this.productItemView = productItemView;
    }

    @Override
    public final void run() {
        productItemView.thumbnail.setColorFilter(0x99000000, PorterDuff.Mode.DARKEN);
    }
}
