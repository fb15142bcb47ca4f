/*
 * Handles the choice to go to the account screen from the migration prompt. It closes the dialog,
 * restores free screen orientation and posts a SwitchFragmentEvent on the default EventBus.
 */
package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

public final class MyAccountClickListener implements DialogInterface.OnClickListener {
	final DatabaseMigrator migrator;

	public MyAccountClickListener(DatabaseMigrator migrator) {
		this.migrator = migrator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((Activity) migrator.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Subscribers to SwitchFragmentEvent receive the WhiteLabelActivity.myAccountTitle string
		// as the screen to switch to.
		EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.myAccountTitle));
	}
}
