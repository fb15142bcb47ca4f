/*
 * Caches one progress row's title, count, total and bar views, stored as the row's tag.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {
    TextView titleView;
    TextView currentView;
    TextView totalView;
    ProgressBar progressBar;
    final ImportPage page;

    ViewHolder(final ImportPage page) {
        this.page = page;
    }
}
