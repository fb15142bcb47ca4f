package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

import com.serendipity.voguethailand.R;

/**
 * Click listener that finds the favorite_button star within the clicked view and toggles it, so
 * the star must be that view or one of its descendants; ProductItemView attaches it.
 */
final class ProductItemView$3 implements View.OnClickListener {
    final ProductItemView productItemView;

    ProductItemView$3(
            final ProductItemView productItemView) {
        this.productItemView = productItemView;
    }

    @Override
    public final void onClick(
            final View view) {
        final FavoriteStarView button =
                (FavoriteStarView) view.findViewById(R.id.favorite_button);
        button.toggle();
    }
}
