/*
 * Fetches store details for in-app and subscription SKUs through the handler, parses each returned
 * entry into a PurchaseItem, and hands the collected set to the listener with the mapped response
 * code. The in-app query runs first. The subscription query runs only if the in-app query
 * succeeded or was skipped.
 */
package com.alvavex.svenbenny.billing.impl;

import android.os.Bundle;

import com.alvavex.svenbenny.billing.PurchaseItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class ProductDetailsTask implements Runnable {

    final InAppBillingHandler handler;
    final ArrayList inappSkus;
    final ArrayList subsSkus;

    ProductDetailsTask(InAppBillingHandler handler, ArrayList skus, ArrayList subscriptions) {
        this.handler = handler;
        inappSkus = skus;
        subsSkus = subscriptions;
    }

    @Override
    public final void run() {
        // Starts at 0 so an empty in-app list lets the subscription query go ahead. The last query
        // run decides the reported code.
        int responseCode = 0;
        Set<PurchaseItem> items = new HashSet<>();

        if (!inappSkus.isEmpty()) {
            Bundle details = handler.getSkuDetails("inapp", inappSkus);
            responseCode = InAppBillingHandler.getResponseCode(details);
            if (responseCode == 0) {
                ArrayList<String> responseList = details.getStringArrayList("DETAILS_LIST");
                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        PurchaseItem item = InAppBillingHandler.parseSkuDetails(thisResponse);
                        // Entries that parseSkuDetails returns null for are skipped rather than
                        // failing the whole result.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }
        }

        // Items from a successful in-app query are still passed on when the subscription query
        // fails, alongside that failure code.
        if (!subsSkus.isEmpty() && responseCode == 0) {
            Bundle details = handler.getSkuDetails("subs", subsSkus);
            responseCode = InAppBillingHandler.getResponseCode(details);
            if (responseCode == 0) {
                ArrayList<String> responseList = details.getStringArrayList("DETAILS_LIST");
                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        PurchaseItem item = InAppBillingHandler.parseSkuDetails(thisResponse);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }
        }

        if (handler.listener != null) {
            handler.listener.onProductDetailsReceived(InAppBillingHandler.mapToResultCode(responseCode), items);
        }
    }
}
