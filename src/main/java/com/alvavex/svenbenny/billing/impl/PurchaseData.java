package com.alvavex.svenbenny.billing.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store returns it (INAPP_PURCHASE_DATA, a JSON object), with the item type
 * ("inapp" or "subs") taken from the purchase request.
 */
final class PurchaseData {
    final String type;
    final String sku;

    PurchaseData(String purchaseJson, String type, String signature) throws JSONException {
        this.type = type;
        // Throws JSONException when productId is missing, so no PurchaseData exists without a sku.
        this.sku = new JSONObject(purchaseJson).getString("productId");
    }
}
