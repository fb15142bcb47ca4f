/*
 * A Scroller whose scrolls always last the value of its public duration field, 250 by default,
 * whatever duration the caller requests.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {
    /**
     * Read on every startScroll, so a change applies from the next scroll on.
     */
    public int duration;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.duration = 250;
    }

    // Ignores the requested duration and always uses the configured one.
    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
