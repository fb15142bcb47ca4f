package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when a hot zone at the page edge is tapped: the zone bits are 1 left, 2 top, 4 right.
 */
public class HotZoneEvent {
    /**
     * Bits can combine, so 3 means both left and top.
     */
    public int mZone;
}
