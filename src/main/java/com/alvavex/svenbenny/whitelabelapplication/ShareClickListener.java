package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Intent;
import android.view.View;

import com.serendipity.voguethailand.R;

/**
 * A on click listener which will perform the share action on the product.
 *
 * @see ProductInfo#createShareIntent(android.content.Context)
 */
public final class ShareClickListener extends ProductClickListener {

    public ShareClickListener(ProductInfo product, View view) {
        super(product, view);
    }

    /**
     * {@inheritDoc}
     *
     * Creates an Android Chooser to determine which application is to be used for sharing the
     * product.
     *
     * @see ProductInfo#createShareIntent(android.content.Context)
     */
    @Override
    public final void onClick(View v) {
        // The chooser title comes from the clicked view's resources, and both intent and activity
        // start use the clicked view's context rather than the stored view.
        Intent intent = Intent.createChooser(product.createShareIntent(v.getContext()),
                v.getResources().getString(R.string.shareactionprovider_share_with_application));
        // startActivity is called on the view's context; if that context is not an activity, the
        // platform may require a new-task flag.
        v.getContext().startActivity(intent);
    }
}
