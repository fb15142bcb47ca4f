/*
 * Looks up in the background whether a product's issue is bookmarked and stores the answer in the
 * product's selected flag.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.os.AsyncTask;

import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

final class IsFavoriteTask extends AsyncTask<Object, Object, Object> {

    final ProductInfo product;

    IsFavoriteTask(ProductInfo product) {
        this.product = product;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        FavoritesService favoritesService = FavoritesService.getInstance();
        if (favoritesService != null) {
            // The key is the issues directory path followed directly by the issue id.
            return favoritesService
                    .isIssueBookmarked(ServicePlusManager.INSTANCE.issuesDir + product.issueId);
        }

        // With no favorites service the product is treated as not bookmarked.
        return false;
    }

    @Override
    protected final void onPostExecute(Object result) {
        product.selected = (Boolean) result;
    }
}
