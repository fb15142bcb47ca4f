package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when the page at the given position is double tapped.
 */
public class DoubleTapEvent {
    public int mPosition;

    /**
     * Leaves mPosition at 0, which is the first page.
     */
    public DoubleTapEvent() {
    }

    public DoubleTapEvent(int position) {
        this.mPosition = position;
    }
}
