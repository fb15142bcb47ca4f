/*
 * Receives the ServicePlus verdict for one completed purchase. On success it rebuilds the
 * PurchaseData from the stored purchase JSON, adds the SKU to the owned set of its type, saves
 * that set to the "owned_items" preferences and reports code 0. A negative verdict reports code 3
 * with the item. A backend that could not answer also gives 3, but with no item.
 */
package com.alvavex.svenbenny.billing.impl;

import android.content.Context;

import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.serviceplus.ServicePlusResultListener;

import org.json.JSONException;

import java.util.HashSet;

final class PurchaseVerificationListener implements ServicePlusResultListener {

    final InAppBillingHandler handler;
    final String purchaseData;
    final int requestCode;
    final String signature;

    PurchaseVerificationListener(InAppBillingHandler handler, String purchaseData, int requestCode, String signature) {
        this.handler = handler;
        this.purchaseData = purchaseData;
        this.requestCode = requestCode;
        this.signature = signature;
    }

    @Override
    public final void onCompleteWithSuccess(boolean success) {
        PurchaseData pd;
        try {
            // Parsing happens before the verdict is read, so bad purchase JSON reports code 1 with
            // no item whatever success is.
            pd = new PurchaseData(purchaseData, InAppBillingHandler.requestCodeToType(requestCode), signature);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.listener.onPurchaseFinished(1, (PurchaseItem) null);
            return;
        }

        int responseCode = 3;
        if (success) {
            String override;
            // Any type other than "inapp" is stored under the subscriptions key.
            if (pd.type.equals("inapp")) {
                override = "owned_skus_inapp";
            } else {
                override = "owned_skus_subs";
            }
            // update the owned items, on a copy: the set may be the one getStringSet returned
            handler.ownedSkus.put(pd.type, new HashSet<String>(handler.ownedSkus.get(pd.type)));
            handler.ownedSkus.get(pd.type).add(pd.sku);
            // update sharedPreferences
            handler.context.getSharedPreferences("owned_items", Context.MODE_PRIVATE)
                    .edit().putStringSet(override, handler.ownedSkus.get(pd.type)).apply();
            responseCode = 0;
        }

        if (handler.listener != null) {
            // The reported item gets type 1 when the type is "subs", compared ignoring case, and 0
            // otherwise, matching PurchaseItem's type values.
            handler.listener.onPurchaseFinished(responseCode, new PurchaseItem(pd.sku, pd.type.equalsIgnoreCase("subs") ? 1 : 0));
        }
    }

    @Override
    public final void onComplete() {
        InAppBillingHandler.logDebug("unable to verify with backend");
        if (handler.listener != null) {
            handler.listener.onPurchaseFinished(3, (PurchaseItem) null);
        }
    }
}
