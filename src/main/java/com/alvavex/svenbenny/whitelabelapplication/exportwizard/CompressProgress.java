/*
 * Holds one product's compression counters: entries done, total entries and bytes processed, all
 * starting at zero.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

final class CompressProgress {
  final ExportCompressFragment fragment;
  int progress;
  int max;
  long processed;
  
  public CompressProgress(ExportCompressFragment exportCompressFragment) {
    fragment = exportCompressFragment;
    progress = 0;
    max = 0;
    processed = 0L;
  }
}
