/*
 * Handles a tap on a product's cancel control. It hides the given view and posts a badge-removal
 * event for the product, then opens a yes/no alert screen that carries the product as a parcelable
 * extra.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.alert.AlertActivityBuilder;
import com.alvavex.svenbenny.whitelabelapplication.alert.CancelAlertActivity;
import com.serendipity.voguethailand.R;

public final class CancelClickListener extends ProductClickListener {

    public CancelClickListener(ProductInfo product, View v) {
        super(product, v);
    }

    @Override
    public final void onClick(View v) {
        // Hiding and badge removal run before the alert opens, so they take effect whichever
        // answer the user gives.
        IssueActions.hideAndRemoveBadge(product, view);
        AlertActivityBuilder builder = new AlertActivityBuilder();
        builder.titleResId = R.string.cancel_dialog_title;
        builder.messageResId = R.string.cancel_dialog_text;
        builder.positiveResId = R.string.dialog_button_YES;
        builder.negativeResId = R.string.dialog_button_NO;
        builder.putParcelableExtra(CancelAlertActivity.EXTRA_PRODUCT, product)
                .launch(v.getContext(), CancelAlertActivity.class);
    }
}
