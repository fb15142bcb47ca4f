/*
 * Listener for purchase status codes, with or without an accompanying string.
 */
package com.alvavex.svenbenny.amazon;

public interface PurchaseStatusListener {
    void onStatus(int purchaseStatus);

    void onStatusMessage(int purchaseStatus, String str);
}
