package com.alvavex.svenbenny.mibkit.events;

/**
 * Reports the progress of unpacking a .mib archive: started (with the number of entries), one
 * progress step per entry, and done (with the result).
 */
public class DecompressEvent {
    public boolean isStarted;
    /**
     * Fields default to false, zero and null; result counts only with isDone.
     */
    public boolean isDone;
    public boolean result;
    public int mNumOfEntries;
    public int mProgress;
    public String mMIBPath;
    public String mDecompressPath;

    public DecompressEvent() {
    }
}
