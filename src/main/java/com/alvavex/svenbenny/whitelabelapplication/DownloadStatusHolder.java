package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Holds the data of the download status of a download.
 */
final class DownloadStatusHolder {
    /**
     * Back reference to the task that created this holder; no method shown reads it.
     */
    final DownloadProgressTask owner;

    /**
     * The DownloadManager.STATUS of the download.
     */
    long status;

    /**
     * The REASON_* of the download. Has meaning when download has {@link
     * android.app.DownloadManager#STATUS_FAILED}
     */
    long reason;

    /**
     * Total bytes that should be downloaded.
     */
    long totalSize;

    /**
     * The bytes that has been downloaded.
     */
    long bytesSoFar;

    DownloadStatusHolder(DownloadProgressTask owner) {
        this.owner = owner;
        // -1 marks a field as not yet read from DownloadManager, which is distinct from a real
        // zero byte count.
        bytesSoFar = -1;
        totalSize = -1;
        status = -1;
        reason = -1;
    }
}
