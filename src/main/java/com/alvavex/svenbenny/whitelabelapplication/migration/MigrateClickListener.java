/*
 * Starts the migration when the user agrees. If the subscription API is enabled and no session
 * token exists, it shows the dialog from the supplied builder instead, not cancellable; otherwise
 * it resets and shows the progress dialog and runs a MigrationTask over migrator.issues.
 */
package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

public final class MigrateClickListener implements DialogInterface.OnClickListener {
	final DatabaseMigrator migrator;
	final AlertDialog.Builder builder;

	public MigrateClickListener(DatabaseMigrator migrator, AlertDialog.Builder builder) {
		this.migrator = migrator;
		this.builder = builder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (WhiteLabelActivity.subscriptionApiEnabled && ServicePlusManager.INSTANCE.sessionToken == null) {
			builder.setCancelable(false).create().show();
			dialog.dismiss();
		} else {
			dialog.dismiss();
			// Max stays zero until the task's first progress update sets it to the entry count of
			// the issue being migrated.
			migrator.progressDialog.setProgress(0);
			migrator.progressDialog.setMax(0);
			migrator.progressDialog.show();
			// Must run after show, since onPostExecute only shows the summary while the progress
			// dialog is still showing.
			new MigrationTask(migrator, migrator.context, migrator.progressDialog, migrator.issues).execute();
		}
	}
}
