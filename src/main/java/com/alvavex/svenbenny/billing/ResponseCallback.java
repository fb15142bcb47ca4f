package com.alvavex.svenbenny.billing;

/**
 * Codes come from the provider, 1001 if a purchase is already running, or 1 if no store is ready.
 */
public interface ResponseCallback {
    void onResponse(int responseCode);
}
