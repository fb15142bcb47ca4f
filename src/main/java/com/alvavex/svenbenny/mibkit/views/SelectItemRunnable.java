/*
 * Selects a stored position in the drawer's scrubber view when run; ScrubberDrawer posts it 500 ms
 * after a pager page is selected.
 */
package com.alvavex.svenbenny.mibkit.views;

import com.alvavex.svenbenny.mibkit.IdResources;

final class SelectItemRunnable implements Runnable {

    final ScrubberDrawer drawer;
    final int position;

    SelectItemRunnable(ScrubberDrawer drawer, int position) {
        this.drawer = drawer;
        this.position = position;
    }

    @Override
    public final void run() {
        ((ScrubberView) drawer.findViewById(IdResources.scrubber)).setSelection(position);
    }
}
