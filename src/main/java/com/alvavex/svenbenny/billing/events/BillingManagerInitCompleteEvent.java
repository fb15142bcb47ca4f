package com.alvavex.svenbenny.billing.events;

/**
 * Posted when the store setup finishes; mResponscode is the provider's code, 0 when billing is ready.
 */
public class BillingManagerInitCompleteEvent {
    /**
     * Any nonzero code means BillingHelper.ready stays false.
     */
    public int mResponscode;
}
