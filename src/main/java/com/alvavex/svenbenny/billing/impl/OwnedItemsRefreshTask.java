/*
 * Reconciles the locally stored sets of owned SKUs with what the billing service reports, and runs
 * as a Runnable. It asks the handler for owned in-app and subscription items, then drops stored
 * SKUs the service no longer lists. Subscriptions are dropped only when ServicePlusManager agrees
 * to delete them. It adds newly listed SKUs that ServicePlusManager verifies, and saves both sets
 * to the "owned_items" preferences when anything changed. The listener then gets the mapped
 * response code and the changed flag.
 */
package com.alvavex.svenbenny.billing.impl;

import android.content.Context;
import android.os.Bundle;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

final class OwnedItemsRefreshTask implements Runnable {

    final InAppBillingHandler handler;

    OwnedItemsRefreshTask(InAppBillingHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // look for purchases for each item type
        Bundle inAppIds = new Bundle();
        Bundle subIds = new Bundle();
        // The handler fills both bundles. A non-zero code skips reconciliation, so nothing
        // changes, nothing is saved and the listener gets changed as false.
        int responseCode = handler.queryAllOwnedItems(inAppIds, subIds);

        boolean changed = false;

        if (responseCode == 0) {
            InAppBillingHandler.logDebug("queryPurchases()");

            InAppBillingHandler.logDebug("inapp: " + inAppIds.toString());
            InAppBillingHandler.logDebug("subs: " + subIds.toString());
            InAppBillingHandler.logDebug("ownedItems: " + handler.ownedSkus.toString());

            // The three maps share the "inapp" and "subs" keys so one loop handles both types.
            // Within a type the lists are read in parallel, with index i of each taken as the same
            // purchase.
            Map<String, ArrayList<String>> skuLists = new HashMap();
            skuLists.put("inapp", inAppIds.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
            skuLists.put("subs", subIds.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));

            Map<String, ArrayList<String>> dataLists = new HashMap();
            dataLists.put("inapp", inAppIds.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
            dataLists.put("subs", subIds.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));

            Map<String, ArrayList<String>> signatureLists = new HashMap();
            signatureLists.put("inapp", inAppIds.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
            signatureLists.put("subs", subIds.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));

            for (String type : skuLists.keySet()) {
                ArrayList<String> localSkuDetails = skuLists.get(type);
                ArrayList<String> purchaseDataList = dataLists.get(type);
                ArrayList<String> signatureList = signatureLists.get(type);

                // A type with no SKU list counts as owning nothing, so every stored SKU of that
                // type becomes a removal candidate.
                if (localSkuDetails == null)
                    localSkuDetails = new ArrayList();

                // The set may be the one getStringSet returned, which must not be changed: work on a copy.
                handler.ownedSkus.put(type, new HashSet<String>(handler.ownedSkus.get(type)));

                // first take care of owned items that are no longer reported as purchased
                ArrayList<String> removedItems = new ArrayList<>();
                // Removals are collected first and applied after the loop, because removing from
                // the set while iterating it would throw ConcurrentModificationException.
                for (String sku : handler.ownedSkus.get(type)) {
                    if (!localSkuDetails.contains(sku)) {
                        // subscriptions are only dropped if ServicePlus agrees
                        boolean ok = true;
                        // deleteSubscription's result decides whether a vanished subscription is
                        // dropped. A false keeps it owned, and no change is recorded for it.
                        if (type.equals("subs")) {
                            ok = ServicePlusManager.INSTANCE.deleteSubscription(sku);
                        }
                        InAppBillingHandler.logDebug("found invalid sku: '" + sku + "' type: " + type);
                        if (ok) {
                            // we'll reflect that the item is no longer owned
                            removedItems.add(sku);
                        }
                    }
                }
                if (!removedItems.isEmpty()) {
                    // only mark as changed if items were actually removed
                    handler.ownedSkus.get(type).removeAll(removedItems);
                    changed = true;
                }

                int count = localSkuDetails.size();
                // Example: the service lists [a, b] and the stored set holds [b]. Only a is
                // checked, and if verification passes the set becomes [a, b].
                for (int i = 0; i < count; ++i) {
                    String sku = localSkuDetails.get(i);
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);

                    if (!handler.ownedSkus.get(type).contains(sku)) {
                        // new item obtained
                        if (ServicePlusManager.INSTANCE.initialized) {
                            boolean ok = ServicePlusManager.INSTANCE.verifyPurchase(InAppBillingHandler.toServicePlusType(type), purchaseData, signature);
                            if (ok) {
                                handler.ownedSkus.get(type).add(sku);
                                changed = true;
                            } else {
                                InAppBillingHandler.logDebug("Failed to verify purchase(" + sku + ")");
                                changed = true;
                            }
                        } else {
                            InAppBillingHandler.logDebug("Unable to verify purchase(" + sku + "), ServicePlusManager is not initialized");
                            changed = true;
                        }
                    }
                }
            }
        }

        // Both type sets are written in one edit so the stored copy matches the in-memory map.
        if (changed && handler.context != null) {
            // persist the updated owned items
            handler.context.getSharedPreferences("owned_items", Context.MODE_PRIVATE)
                    .edit().putStringSet("owned_skus_inapp", handler.ownedSkus.get("inapp"))
                    .putStringSet("owned_skus_subs", handler.ownedSkus.get("subs"))
                    .apply();
        }

        if (handler.listener != null) {
            // changed becomes the success flag that BillingHelper passes to the setup callback.
            handler.listener.onVerificationFinished(InAppBillingHandler.mapToResultCode(responseCode), changed);
        }
    }
}
