package com.alvavex.svenbenny.mibkit.views;

/**
 * What the touches on an {@link OverlayView} are doing at the moment.
 */
enum TouchState {
    /**
     * The declaration order sets each constant's ordinal and the order of values().
     */
    IDLE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM
}
