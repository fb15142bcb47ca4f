package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Asks the activity to show the subscriptions popup.
 */
public class SubscriptionPopupEvent {
}
