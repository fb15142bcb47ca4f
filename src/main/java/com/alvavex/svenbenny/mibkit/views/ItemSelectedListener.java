/*
 * Keeps the drawer's handle text, the title label and the seek bar in step with the item selected
 * in the scrubber view.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final ScrubberDrawer drawer;
    final ScrubberView view;
    final TextView label;
    final SeekBar seekBar;

    ItemSelectedListener(ScrubberDrawer drawer, ScrubberView view, TextView label, SeekBar seekBar) {
        this.drawer = drawer;
        this.view = view;
        this.label = label;
        this.seekBar = seekBar;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shows a one-based count: position 2 of 5 items reads "3 / 5".
        drawer.handle.setText((position + 1) + " / " + this.view.getAdapter().getCount());
        // Assumes the issue's verticals list is indexed like the scrubber adapter, which
        // setMIBIssue builds from the same issue.
        final String verticalTitle = drawer.issue.verticals.get(position).title;
        label.setText(verticalTitle);

        // This programmatic change does not move the selection back, because SeekBarListener
        // reacts only to user changes.
        seekBar.setProgress(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        /* not implemented */
    }
}
