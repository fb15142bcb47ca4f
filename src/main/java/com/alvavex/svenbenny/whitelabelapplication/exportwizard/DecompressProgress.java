/*
 * Count and total for one archive's decompression, both zero until updated.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

final class DecompressProgress {
    int progress;
    int max;
    final ImportPage page;

    public DecompressProgress(final ImportPage page) {
        this.page = page;
        progress = 0;
        max = 0;
    }
}
