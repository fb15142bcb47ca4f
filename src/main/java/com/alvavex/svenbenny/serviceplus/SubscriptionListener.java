package com.alvavex.svenbenny.serviceplus;

/**
 * Success and failure callbacks for a subscription call; the code shown here never calls it.
 */
public interface SubscriptionListener {

    // The subscription has been verified
    public void onSuccess();

    // The subscription call failed
    public void onFailure();
}
