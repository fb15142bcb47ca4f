package com.alvavex.svenbenny.mibkit.events;

/**
 * Shows or hides the scrubber: the action is "on", "off" or "toggle".
 */
public class ScrubberEvent {
    /**
     * Null until the poster sets it to "on", "off" or "toggle".
     */
    public String mAction = null;
}
