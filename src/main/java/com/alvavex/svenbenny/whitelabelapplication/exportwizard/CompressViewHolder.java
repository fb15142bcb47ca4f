/*
 * Caches the child views of one compress-list row, so a recycled row is refilled without looking
 * its views up again.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class CompressViewHolder {
  final ExportCompressFragment fragment;
  TextView titleView;
  ImageView thumbnailView;
  CheckBox checkBox;
  TextView sizeView;
  ProgressBar progressBar;
  
  CompressViewHolder(ExportCompressFragment fragment) {
    this.fragment = fragment;
  }
}
