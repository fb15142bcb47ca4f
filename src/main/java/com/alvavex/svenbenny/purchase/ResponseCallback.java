package com.alvavex.svenbenny.purchase;

/**
 * Codes come from the provider, or 1001 if a purchase is already running.
 */
public interface ResponseCallback {
    void onResponse(int responseCode);
}
