/*
 * Extracts a zip archive into a target directory on a MibDecompressor executor thread and posts
 * DecompressEvent objects on the default EventBus, one at the start, one after each entry and one
 * when done. It clears the target first, checks for interruption between entries, and counts the
 * run as successful only if issue.xml exists in the target afterwards. On failure it deletes the
 * target, and on success it can delete the archive and show the manager's notification. Event
 * objects come from the manager's createEvent, and MibDecompressor reads mibPath to detect
 * duplicates and report cancelled tasks.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import de.greenrobot.event.EventBus;

class DecompressTask implements Runnable {
    /**
     * The context is only needed for the finishing notification, and the weak reference lets it be
     * collected while the task waits or runs.
     */
    private final WeakReference<Context> contextRef;

    String mibPath;
    private String decompressPath;
    private boolean deleteMib;
    private boolean sendEvents;

    final MibDecompressor manager;

    public DecompressTask(MibDecompressor decompressor, Context context, String mibPath, String decompressPath, boolean deleteMib, boolean sendEvents) {
        this.manager = decompressor;
        this.contextRef = new WeakReference<Context>(context);
        this.mibPath = mibPath;
        this.decompressPath = decompressPath;
        this.deleteMib = deleteMib;
        this.sendEvents = sendEvents;
    }

    @Override
    public void run() {
        boolean success = false;
        ZipFile zipFile = null;
        try {
            // Clears leftovers from an earlier run, so old files cannot mix with new ones or
            // satisfy the issue.xml check.
            FileUtils.deleteQuietly(new File(decompressPath));

            zipFile = new ZipFile(mibPath);
            // The entries are collected into a list up front, so the total count is known before
            // the start event.
            ArrayList entries = Collections.list(zipFile.entries());

            if (this.sendEvents) {
                DecompressEvent e = manager.createEvent();
                e.isStarted = true;
                e.mNumOfEntries = entries.size();
                e.mMIBPath = this.mibPath;
                e.mDecompressPath = this.decompressPath;
                EventBus.getDefault().post(e);
            }

            Iterator i = entries.iterator();
            int index = 0;
            while (i.hasNext()) {
                ZipEntry entry = (ZipEntry) i.next();
                // shutdownNow interrupts the running task. The partial output is removed and the
                // exception is caught below, leaving success false.
                if (Thread.currentThread().isInterrupted()) {
                    // We were cancelled
                    FileUtils.deleteQuietly(new File(decompressPath));
                    throw new IllegalThreadStateException("Thread was interrupted");
                }

                extractEntry(zipFile, entry, decompressPath);

                // Calculate Progress and send Event
                if (this.sendEvents) {
                    DecompressEvent e = this.manager.createEvent();
                    e.mNumOfEntries = entries.size();
                    e.mMIBPath = this.mibPath;
                    e.mDecompressPath = this.decompressPath;
                    // Progress is the 1-based count of extracted entries, so after the third of 40
                    // entries mProgress is 3 and mNumOfEntries is 40.
                    e.mProgress = ++index;
                    EventBus.getDefault().post(e);
                }
            }

            success = true;
        } catch (Exception e) {
            // Any failure ends up here, including an entry path that leaves the target, an I/O
            // error or cancellation, and success stays false.
            Logger.error(MibDecompressor.TAG, "Error while extracting file " + zipFile, e);
        } finally {
            if (zipFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    IOUtils.closeQuietly(zipFile);
                } else {
                    try {
                        zipFile.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        // check for issue.xml
        if (success) {
            // The archive only counts as a valid issue if issue.xml sits at the root of the
            // extracted tree.
            success = new File(decompressPath + File.separator + "issue.xml").exists();
        }
        // Delete the target directory, if we were not able to decompress
        // Delete the MIB file, if we were successful
        if (!success) {
            FileUtils.deleteQuietly(new File(decompressPath));
        } else if (deleteMib) {
            File f = new File(mibPath);
            if (!f.delete()) {
                Logger.warn(MibDecompressor.TAG, "unable to delete mib file: " + f.toString());
            }
        }
        // Send a notification after the task is done
        if (manager.notifyOnFinish && success) {
            Context context = this.contextRef.get();
            if (context != null) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(MibDecompressor.notificationId++, manager.notification);
            }
        }
        // Send a DecompressEvent after this task is completed
        if (this.sendEvents) {
            // This done event is posted on failure too, with result false, but it carries no entry
            // count.
            DecompressEvent e = manager.createEvent();
            e.mMIBPath = this.mibPath;
            e.mDecompressPath = this.decompressPath;
            e.result = success;
            e.isDone = true;
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Directory entries are only created. File entries get their parent directories created first,
     * because entries can appear before their directories or without them, and then the file is
     * streamed to disk.
     */
    private static void extractEntry(ZipFile zipFile, ZipEntry entry, String targetDir) throws IOException {
        if (entry.isDirectory()) {
            File dir = resolveEntry(targetDir, entry.getName());
            FileUtils.forceMkdir(dir);
        } else {
            File file = resolveEntry(targetDir, entry.getName());
            FileUtils.forceMkdir(file.getParentFile());
            Logger.debug(MibDecompressor.TAG, "Extracting: " + entry);
            BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                IOUtils.copy(bis, bos);
            } finally {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    IOUtils.closeQuietly(bis);
                    IOUtils.closeQuietly(bos);
                } else {
                    bis.close();
                    bos.close();
                }
            }
        }
    }

    /**
     * Resolves the entry against the target and rejects any canonical path outside it. For
     * example, with target /a/b, the entry "../c" becomes /a/c, which does not start with /a/b/,
     * so an IOException is thrown. The trailing separator in the prefix stops /a/bc from passing
     * as inside /a/b.
     */
    private static File resolveEntry(String targetDir, String name) throws IOException {
        File file = new File(targetDir, name);
        String basePath = new File(targetDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return file;
    }

}
