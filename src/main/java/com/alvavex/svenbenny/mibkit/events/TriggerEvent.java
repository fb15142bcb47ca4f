package com.alvavex.svenbenny.mibkit.events;

/**
 * Fires the clickable area with the given id.
 */
public class TriggerEvent {
    /**
     * Id of the clickable area to fire; null until it is set.
     */
    public String mTriggerId;
}
