package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

/**
 * A on click listener which displays the subscription popup to the user.
 */
public final class SubscriptionPopupClickListener extends ProductClickListener {

    public SubscriptionPopupClickListener(ProductInfo product, View view) {
        super(product, view);
    }

    /**
     * {@inheritDoc}
     *
     * Shows the subscription popup.
     */
    @Override
    public final void onClick(View v) {
        // The event carries no product, so subscribers cannot tell which product was tapped.
        de.greenrobot.event.EventBus.getDefault().post(new SubscriptionPopupEvent());

        // The badge is hidden after the event is posted, matching the other product listeners.
        IssueActions.hideAndRemoveBadge(product, view);
    }
}
