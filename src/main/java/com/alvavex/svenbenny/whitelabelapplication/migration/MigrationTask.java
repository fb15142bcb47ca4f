/*
 * Migrates each legacy issue in the background. For every issue whose local directory exists, it
 * fetches the server's content listing, extracts issue.xml and compares its issue-guid with the
 * local GUID, extracts the other XML entries on a match, then moves the directory into the app's
 * issues directory and records the slug in preferences. Issues that fail are collected by title
 * and listed in a summary dialog on the UI thread. After that the legacy database and MIBs
 * directory are deleted in every case.
 */
package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import c.a.a.c_2;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class MigrationTask extends AsyncTask {
	final DatabaseMigrator migrator;
	/**
	 * Weak references keep the running task from holding the activity and dialog alive.
	 */
	final WeakReference<Context> contextRef;
	final WeakReference<ProgressDialog> dialogRef;

	/**
	 * Filled on the background thread and read only in onPostExecute, after doInBackground has
	 * returned.
	 */
	ArrayList<String> failedIssues;
	Map<Integer, Pair<String, String>> issues;
	String baseUrl;

	MigrationTask(DatabaseMigrator migrator, Context context, ProgressDialog dialog, Map issues) {
		this.migrator = migrator;
		contextRef = new WeakReference<>(context);
		dialogRef = new WeakReference<>(dialog);

		failedIssues = new ArrayList<>();
		this.issues = issues;
		baseUrl = ServicePlusManager.INSTANCE.userAgent;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return migrateIssues();
	}

	/**
	 * The summary is shown only if the progress dialog is still visible and the context is alive,
	 * but the cleanup below always runs.
	 */
	@Override
	protected void onPostExecute(Object result) {
		ProgressDialog dialog = dialogRef.get();

		Context context = contextRef.get();

		if (dialog != null && dialog.isShowing() && context != null) {
			dialog.dismiss();
			StringBuilder builder = new StringBuilder();

			if (!failedIssues.isEmpty()) {
				builder.append(context.getResources().getString(R.string.migration_done_failed_prefix));

				for (String title : failedIssues) {
					builder.append('"').append(title).append('"').append('\n');
				}

				builder.append(context.getResources().getString(R.string.migration_done_failed_suffix));
			} else {
				builder.append(context.getResources().getString(R.string.migration_done_title));
			}

			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
			builder2.setMessage(builder.toString());
			builder2.setTitle(context.getResources().getString(R.string.migration_done_title));
			builder2.setCancelable(false);
			builder2.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						Logger.logException(DatabaseMigrator.TAG, "Unable to dismiss dialog", e);
					}
				}
			});

			builder2.show();
		}

		if (migrator.deleteDatabase()) {
			Log.i(DatabaseMigrator.TAG, "database deleted");
		}

		DatabaseMigrator.deleteRecursively(new File(migrator.mibsDirectory));
		((Activity) migrator.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Expects two strings: the message, then the entry count as a decimal string, which becomes
	 * the bar's maximum.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		String[] messages = (String[]) values;
		String message = messages[0];
		String max = messages[1];
		ProgressDialog dialog = dialogRef.get();
		dialog.setMessage(message);
		dialog.setMax(Integer.parseInt(max));
		dialog.setProgress(0);
	}

	private Void migrateIssues() {
		Set<Map.Entry<Integer, Pair<String, String>>> set = issues.entrySet();
		String sessionToken = ServicePlusManager.INSTANCE.sessionToken;

		for (Map.Entry entry : set) {
			String slug = entry.getKey().toString();
			String issueGUID = ((Pair<String, String>) entry.getValue()).first;
			String title = ((Pair<String, String>) entry.getValue()).second;

			Log.d(DatabaseMigrator.TAG, "Entry contains key: " + entry.getKey() + " and value: " + issueGUID);
			// The legacy data lives in a hidden directory named "." plus the GUID under MIBs; an
			// issue without it is skipped and not reported as failed.
			File issueDirectory = new File(migrator.mibsDirectory + File.separator + "." + issueGUID);
			boolean validIssue = false;

			if (issueDirectory.exists()) {
				// For slug 42 this gives serviceUrl + "v5/issues/42/content", plus
				// "?session_token=" and the token when one exists.
				String url = migrator.serviceUrl + "v5/issues/" + slug + "/content" + (sessionToken != null ? "?session_token=" + sessionToken : "");

				c_2 downloader;
				try {
					downloader = new c_2(new URL(url), ServicePlusManager.INSTANCE.userAgent);
				} catch (MalformedURLException exception) {
					exception.printStackTrace();
					continue;
				}

				// A null listing marks the issue as failed below.
				List<c.a.a.a_2> list = downloader.a();

				if (list != null) {
					ProgressDialog dialog = dialogRef.get();
					publishProgress(new String[] { "Migrating issue " + title, String.valueOf(list.size())});

					for (c.a.a.a_2 zipEntry : list) {
						// Only the first entry whose name contains issue.xml is extracted and
						// checked.
						if (zipEntry.getName().contains("issue.xml")) {
							try {
								downloader.a(zipEntry, issueDirectory.getAbsolutePath());
							} catch (IOException e) {
								Logger.logException(DatabaseMigrator.TAG, "error downloading: " + zipEntry.getName(), e);
							}

							// Removing inside the for-each is followed at once by break, so
							// iteration never continues over the changed list.
							list.remove(zipEntry);
							if (dialog != null) {
								dialog.incrementProgressBy(1);
							}

							File issueXmlFile = new File(issueDirectory.getAbsolutePath() + File.separator
									+ "issue.xml");

							if (issueXmlFile.exists()) {
								String remoteGuid = readIssueGuid(issueXmlFile);
								// TextUtils.equals accepts nulls, so a missing or unparsable
								// remote GUID never matches a local one.
								validIssue = TextUtils.equals(remoteGuid, issueGUID);
								Logger.log(DatabaseMigrator.TAG, "local issueGUID: " + issueGUID + " remote issueGUID: " + remoteGuid);
							}

							break;
						}
					}

					if (validIssue) {
						// Only XML entries are extracted, but progress rises for every entry, so
						// with 5 listed entries the bar reaches 1 + 4 = 5; an extraction error
						// stops the loop and fails the issue.
						for (c.a.a.a_2 zipEntry : list) {
							if (zipEntry.getName().contains(".xml")) {
								try {
									downloader.a(zipEntry, issueDirectory.getAbsolutePath());
								} catch (IOException e) {
									Log.e(DatabaseMigrator.TAG, "error downloading: " + zipEntry.getName());
									validIssue = false;
									break;
								}
							}

							if (dialog != null) {
								dialog.incrementProgressBy(1);
							}
						}
					}

					if (!validIssue) {
						failedIssues.add(title);
						continue;
					}

					// The destination path is the issues directory plus the slug. An issue already
					// there, downloaded again in this app, counts as moved.
					File destination = new File(migrator.productUrl + slug);
					// A failed rename still counts as success when the destination already holds
					// an issue.xml file.
					if (!issueDirectory.renameTo(destination) && !new File(destination, "issue.xml").isFile()) {
						failedIssues.add(title);
						continue;
					}

					// Stores the value 3 under the slug in this preferences file.
					SharedPreferences prefs = contextRef.get().getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
					prefs.edit().putInt(slug, 3).apply();
				} else {
					failedIssues.add(title);
				}
			}
		}

		return null;
	}

	/**
	 * Returns the text of the last issue-guid tag (case-insensitive), or null if none is found or
	 * parsing fails.
	 */
	private static String readIssueGuid(File file) {
		String issueGUID = null;

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("issue-guid")) {
						issueGUID = xpp.nextText();
					}
				}

				eventType = xpp.next();
			}
		} catch (XmlPullParserException | IOException e) {
			Logger.logException(DatabaseMigrator.TAG, "error parsing issue.xml", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return issueGUID;
	}
}
