/*
 * Disk cache built on Universal Image Loader's LruDiskCache that expires files by age when they
 * are read. Expiry applies only while a network connection is up, so stale files are still
 * returned offline.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.io.IOException;

public class MibFileCache extends LruDiskCache {
	private static final String TAG = MibFileCache.class.getSimpleName();
	private final Context appContext;
	private final long maxAgeMillis;


	public MibFileCache(Context context, File cacheDir, int maxCacheSize, long maxAge) throws IOException {
		// The size and age arguments are not passed on. The cache always uses 20971520 bytes (20
		// MiB), 1200000 ms (20 minutes) and hash-code file names.
		this(context, cacheDir, new HashCodeFileNameGenerator(), 20971520, 1200000L);
	}

	private MibFileCache(Context context, File cacheDir, FileNameGenerator fileNameGenerator, int maxCacheSize, long maxAge) throws IOException {
		super(cacheDir, fileNameGenerator, maxCacheSize);
		this.maxAgeMillis = maxAge;
		this.appContext = context.getApplicationContext();
	}

	@Override
	public final File get(String uri) {
		File cachedFile = super.get(uri);
		if (cachedFile != null && cachedFile.exists()) {
			// Age is measured from the file's last-modified time. With the 20-minute limit, a file
			// written 25 minutes ago gives 1500000 > 1200000 and is removed if the device is
			// online.
			long lastVersion = cachedFile.lastModified();

			ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			// Offline, an expired file is kept so cached content stays usable; the returned File
			// then points at a deleted path when the removal succeeds.
			if (isConnected && System.currentTimeMillis() - lastVersion > maxAgeMillis) {
				if (!remove(uri)) {
					Logger.info(TAG, "Unable to delete old cache file: " + cachedFile.toString());
				}
			}
		}
		return cachedFile;
	}
}
