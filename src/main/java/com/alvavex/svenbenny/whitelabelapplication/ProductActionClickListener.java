package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

/**
 * A on click listener which opens the issue of the product.
 *
 * @see IssueActions#openIssue(ProductInfo)
 */
public final class ProductActionClickListener extends ProductClickListener {

    public ProductActionClickListener(ProductInfo product, View view) {
        super(product, view);
    }

    /**
     * {@inheritDoc}
     *
     * Opens the issue.
     */
    @Override
    public final void onClick(View v) {
        // The badge is cleared before the issue opens, so it is gone when the user returns to the
        // list.
        IssueActions.hideAndRemoveBadge(product, view);

        IssueActions.openIssue(product);
    }
}
