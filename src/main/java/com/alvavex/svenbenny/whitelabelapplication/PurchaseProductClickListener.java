package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

/**
 * A on click listener which posts a purchase event for the product to the EventBus.
 *
 * @see com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent
 */
public final class PurchaseProductClickListener extends ProductClickListener {

    public PurchaseProductClickListener(ProductInfo product, View view) {
        super(product, view);
    }

    /**
     * {@inheritDoc}
     *
     * Sends a PurchaseProductEvent to the EventBus.
     */
    @Override
    public final void onClick(View v) {
        // The event is posted before the badge is hidden, so subscribers see the product while its
        // view is still in its current state.
        de.greenrobot.event.EventBus.getDefault().post(new PurchaseProductEvent(product));

        // Clearing the badge here means a purchase tap also counts as the user having seen the
        // product.
        IssueActions.hideAndRemoveBadge(product, view);
    }
}
