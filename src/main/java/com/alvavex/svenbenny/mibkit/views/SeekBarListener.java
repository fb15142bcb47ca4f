/*
 * Moves the scrubber selection when the user drags the seek bar and shows the drawer's handle for
 * the length of the drag.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ScrubberDrawer drawer;
    final ScrubberView view;

    SeekBarListener(ScrubberDrawer drawer, ScrubberView view) {
        this.drawer = drawer;
        this.view = view;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, as ItemSelectedListener does, is ignored, so the selection and the
        // seek bar do not drive each other in a loop.
        if(fromUser){
            view.setSelection(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        drawer.setHandleHighlight(true);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        drawer.setHandleHighlight(false);
    }
}
