package com.alvavex.svenbenny.mibkit.events;

/**
 * Reports the progress of packing an issue folder into a .mib archive: started (with the number
 * of entries), one progress step per entry, and done (with the result).
 */
public class CompressEvent {
    public boolean isStarted;
    /**
     * Fields default to false, zero and null; result counts only with isDone.
     */
    public boolean isDone;
    public boolean result;
    public int mNumOfEntries;
    public int mProgress;
    public long mProcessedBytes;
    public String mMIBPath;

    public CompressEvent() {
    }
}
