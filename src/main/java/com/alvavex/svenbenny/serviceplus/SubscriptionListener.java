package com.alvavex.svenbenny.serviceplus;

/**
 * Success and failure callbacks for saveGcmRegistration.
 */
public interface SubscriptionListener {

    // The call was accepted (the answer carries no data)
    public void onEmpty();

    // The subscription call failed
    public void onFailure();
}
