/*
 * Holds the state for moving issues out of an older app's storage. It reads the legacy SQLite
 * issue table into a map, prepares the progress dialog and the service and destination paths that
 * MigrationTask uses, and offers the cleanup helpers that ClearDatabaseListener and MigrationTask
 * call. The context must be an Activity, since those helpers cast it to reset screen orientation.
 */
package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DatabaseMigrator {
	public static final String TAG = DatabaseMigrator.class.getSimpleName();

	public final Context context;

	// Message to the user, will be set with the title of the issue.
	ProgressDialog progressDialog;

	// Url to receive the issues from.
	String serviceUrl;
	String productUrl;

	// DataDirectory used by the ElMorro App.
	String mibsDirectory;

	/**
	 * Keyed by the numeric slug, each value pairs issueGUID (first) with title (second);
	 * MigrationTask reads it as its work list.
	 */
	public Map<Integer, Pair<String, String>> issues;

	public DatabaseMigrator(Context context) {
		this.context = context;

		progressDialog = new ProgressDialog(this.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(this.context.getResources().getString(R.string.migrate_progress_msg));
		progressDialog.setCancelable(false);

		serviceUrl = this.context.getResources().getString(R.string.service_plus_url);
		productUrl = ServicePlusManager.INSTANCE.issuesDir;
		mibsDirectory = this.context.getExternalFilesDir(null) + File.separator + "MIBs";
	}

	/**
	 * Returns null both when the database cannot be opened and when the issue table has no rows,
	 * so callers cannot tell these cases apart.
	 */
	public Map<Integer, Pair<String, String>> readLegacyIssues() {
		Map<Integer, Pair<String, String>> db = null;
		// Opening the database
		try {
			SQLiteDatabase elMorroDB = SQLiteDatabase.openDatabase(context.getDatabasePath("elMorro.sqlite").toString(), null, SQLiteDatabase.OPEN_READONLY);

			String query = "select * from issue";
			Cursor res = elMorroDB.rawQuery(query, null);

			if (res.moveToFirst()) {
				db = new HashMap<>();

				while (!res.isAfterLast()) {
					String slug = res.getString(res.getColumnIndex("slug"));
					String issueGUID = res.getString(res.getColumnIndex("issueGUID"));
					String title = res.getString(res.getColumnIndex("title"));

					// Rows without a slug are skipped; a slug such as "42" becomes key 42 via
					// Integer.parseInt.
					if (slug != null) {
						db.put(Integer.parseInt(slug), new Pair<>(issueGUID, title));
					}
					res.moveToNext();
				}
			}
			elMorroDB.close();
		} catch (SQLException e) {
			Log.e(TAG, "No migration possible");
		}
		return db;
	}

	public boolean deleteDatabase() {
		boolean result;
		File file = context.getDatabasePath("elMorro.sqlite");
		// Returns false when the file could not be deleted, for example because it does not exist.
		result = file.delete();

		return result;
	}

	/**
	 * Children are deleted first because File.delete fails on a directory that is not empty; a
	 * null listing is skipped and the root delete is still attempted.
	 */
	static void deleteRecursively(File root) {
		if (root.isDirectory()) {
			File[] files = root.listFiles();

			if (files != null) {
				for (File child : files) {
					deleteRecursively(child);
				}
			}
		}

		root.delete();
	}
}
