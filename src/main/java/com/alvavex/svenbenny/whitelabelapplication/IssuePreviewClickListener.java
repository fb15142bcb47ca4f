package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;

/**
 * A on click listener which opens the issue preview dialog.
 */
public final class IssuePreviewClickListener extends ProductClickListener {

    public IssuePreviewClickListener(ProductInfo product, View view) {
        super(product, view);
    }

    /**
     * {@inheritDoc}
     *
     * Opens the issue when it is downloaded, otherwise shows the issue preview.
     */
    @Override
    public final void onClick(View v) {
        switch (product.downloadState) {
            // State 3 opens the issue directly; every other state, including unknown ones, shows
            // the preview instead.
            case 3:
                IssueActions.openIssue(product);
                break;
            default:
                IssuePreviewEvent ev = new IssuePreviewEvent();
                ev.mProduct = product;
                de.greenrobot.event.EventBus.getDefault().post(ev);
                break;
        }

        // Runs for both branches, so the badge is cleared whether the issue opened or the preview
        // was shown.
        IssueActions.hideAndRemoveBadge(product, view);
    }
}
