/*
 * Reacts to a product's checkbox being toggled and ignores products of type 1. Checking passes the
 * issue's folder path, its title and whether its download state is 3 to the downloader's
 * onPageOpened. Unchecking calls onVerticalSelected with the same path, and in both cases the view
 * is hidden and the badge removed.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;
import android.widget.CompoundButton;

import com.alvavex.svenbenny.mibkit.callbacks.IssueCallbacks;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

public final class IssueCheckedListener extends ProductCheckedListener {

    IssueCallbacks downloader;

    public IssueCheckedListener(ProductInfo product, View view, IssueCallbacks downloader) {
        super(product, view);
        this.downloader = downloader;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (product.productType != 1) {
            String path = ServicePlusManager.INSTANCE.issuesDir;
            String issuePath = path + String.valueOf(product.issueId);
            if (isChecked) {
                downloader.onPageOpened(issuePath, null, product.title, 0, 1, product.downloadState == 3);
            } else {
                downloader.onVerticalSelected(issuePath, null);
            }
            IssueActions.hideAndRemoveBadge(product, view);
        }
    }
}
