package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Runnable that replaces the thumbnail's filter with a fully transparent color, so the image shows
 * undarkened; posted from onChanged.
 */
final class ProductItemView$2 implements Runnable {
    final ProductItemView productItemView;

    ProductItemView$2(
            final ProductItemView productItemView) {
        this.productItemView = productItemView;
    }

    @Override
    public final void run() {
        productItemView.thumbnail.setColorFilter(0);
    }
}
