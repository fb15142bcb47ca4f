package com.alvavex.svenbenny.serviceplus;

/**
 * Callback for notifyDownloadComplete; it gets exactly one of the two calls per request.
 */
public interface DownloadListener {
    // Called if the download was tracked by server successfully.
    public void onComplete();

    // Called if the server had an error tracking a download.
    public void onFailure();
}
