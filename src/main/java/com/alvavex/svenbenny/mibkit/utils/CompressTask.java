/*
 * Runs off the UI thread as an AsyncTask. doInBackground walks the sorted file list, writes one
 * zip entry per file and posts a CompressEvent after each one. Every event is built through the
 * owning MibCompressor, so its eventClass decides the posted type. The final event, with result
 * and isDone set, is posted whether or not the archive was written, and the same flag is returned.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import de.greenrobot.event.EventBus;

/**
 * Zips the files of an issue folder (params[0]) into a .mib archive (params[1]), with paths
 * relative to the folder so that issue.xml sits at the archive root. Reports start, per-entry
 * progress and completion on the event bus; on failure or cancel the partial archive is deleted.
 */
public class CompressTask extends AsyncTask<String, Void, Boolean> {
	final MibCompressor manager;

	public CompressTask(MibCompressor compressor, Context context) {
		this.manager = compressor;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String sourcePath = params[0];
		String mibPath = params[1];
		boolean success = false;
		ZipOutputStream zip = null;
		try {
			File sourceDir = new File(sourcePath);
			// listFiles with a null extension filter and recursion on returns every file in every
			// subfolder; sorting by path gives a stable entry order.
			List<File> files = new ArrayList<File>(FileUtils.listFiles(sourceDir, null, true));
			Collections.sort(files);

			CompressEvent e = manager.createEvent();
			e.isStarted = true;
			e.mNumOfEntries = files.size();
			e.mMIBPath = mibPath;
			EventBus.getDefault().post(e);

			String basePath = sourceDir.getAbsolutePath();
			zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(mibPath)));
			int index = 0;
			long processed = 0;
			for (File file : files) {
				// Cancel is only checked between files; throwing sends it down the same failure
				// path that deletes the archive.
				if (isCancelled()) {
					throw new IOException("Compression was cancelled");
				}
				// Strips the folder path and its separator: with basePath /data/issue,
				// /data/issue/img/a.png becomes img/a.png, with forward slashes as zip entry names
				// use.
				String name = file.getAbsolutePath().substring(basePath.length() + 1)
						.replace(File.separatorChar, '/');
				Logger.debug(MibCompressor.TAG, "Compressing: " + name);
				zip.putNextEntry(new ZipEntry(name));
				// processed adds up the bytes copied, so the last progress event carries the total
				// uncompressed size.
				processed += FileUtils.copyFile(file, zip);
				zip.closeEntry();

				e = manager.createEvent();
				e.mNumOfEntries = files.size();
				e.mMIBPath = mibPath;
				e.mProgress = ++index;
				e.mProcessedBytes = processed;
				EventBus.getDefault().post(e);
			}
			zip.close();
			// Nulling zip after a successful close leaves closeQuietly nothing to close again.
			zip = null;
			success = true;
		} catch (Exception ex) {
			Logger.error(MibCompressor.TAG, "Error while compressing " + sourcePath, ex);
		} finally {
			IOUtils.closeQuietly(zip);
		}
		if (!success) {
			FileUtils.deleteQuietly(new File(mibPath));
		}
		CompressEvent e = manager.createEvent();
		e.mMIBPath = mibPath;
		e.result = success;
		e.isDone = true;
		EventBus.getDefault().post(e);
		return success;
	}
}
