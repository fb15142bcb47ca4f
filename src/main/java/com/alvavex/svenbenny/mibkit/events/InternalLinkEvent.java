package com.alvavex.svenbenny.mibkit.events;

/**
 * An internal link; the destination is "target/action".
 */
public class InternalLinkEvent {
    /**
     * Target and action are separated by the slash.
     */
    public String mDestination;
}
