/*
 * Gets a purchase result already mapped by toResultCode.
 */
package com.alvavex.svenbenny.whitelabelapplication;

public interface PurchaseListener {

    void onPurchaseResult(int billingResult, ProductInfo product);
}
