/*
 * Handles the choice to discard legacy data instead of migrating it. It deletes the old database
 * and the MIBs directory, restores free screen orientation on the migrator's activity and closes
 * the dialog.
 */
package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.util.Log;

import java.io.File;

public final class ClearDatabaseListener implements DialogInterface.OnClickListener {
	final DatabaseMigrator migrator;

	public ClearDatabaseListener(DatabaseMigrator migrator) {
		this.migrator = migrator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (migrator.deleteDatabase()) {
			Log.i(DatabaseMigrator.TAG, "database deleted");
		}

		// Deletion is attempted whether or not the database file was removed.
		DatabaseMigrator.deleteRecursively(new File(migrator.mibsDirectory));
		((Activity) migrator.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		dialog.dismiss();
	}
}
