package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * A file cache that drops stale entries on lookup, but only while online.
 */
public class MibFileCache extends com.g.a.a.a.c_2 {
	private static final String TAG = MibFileCache.class.getSimpleName();
	private final Context appContext;
	private final long maxAgeMillis;


	public MibFileCache(Context context, File cacheDir, int maxCacheSize, long maxAge) {
		// The given size and age are ignored; fixed values of 20 MiB and 20 minutes are always
		// used.
		this(context, cacheDir, new com.g.a.a.a.b.b_2(), 20971520, 1200000L);
	}

	private MibFileCache(Context context, File cacheDir, com.g.a.a.a.b.a_2 fileNameGenerator, int maxCacheSize, long maxAge) {
		super(cacheDir, fileNameGenerator, maxCacheSize);
		this.maxAgeMillis = maxAge;
		this.appContext = context.getApplicationContext();
	}

	@Override
	public final File a(String uri) {
		File cachedFile = super.a(uri);
		if (cachedFile.exists()) {
			long lastVersion = cachedFile.lastModified();

			ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			// Offline, an expired file is kept so cached content stays usable; the returned File
			// then points at a deleted path when the delete succeeds.
			if (isConnected && System.currentTimeMillis() - lastVersion > maxAgeMillis) {
				if (!cachedFile.delete()) {
					Logger.info(TAG, "Unable to delete old cache file: " + cachedFile.toString());
				}
			}
		}
		return cachedFile;
	}

	@Override
	protected final int a(File file) {
		// Size is file length in bytes, truncated to int.
		return (int) file.length();
	}
}
