package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Interface for progress changed listeners.
 */
public interface ProgressListener {
    /**
     * Called when the progress has changed.
     *
     * @param bytesDownloaded Total of bytes already downloaded.
     * @param totalSize Total of bytes to download.
     */
    public void onProgressChanged(long bytesDownloaded, long totalSize);

    /**
     * Not called by the download progress code; implementers still have to provide it.
     */
    public void onSizeChanged(int width, int height);

    public void onChanged();
}
