package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.content.DialogInterface;

import b.a.a.c_2;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

/**
 * Closes the dialog and posts an event that switches to the My Account screen.
 */
public final class MyAccountClickListener implements DialogInterface.OnClickListener {
	final DatabaseMigrator migrator;

	public MyAccountClickListener(DatabaseMigrator migrator) {
		this.migrator = migrator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		c_2.a().d(new SwitchFragmentEvent(WhiteLabelActivity.myAccountTitle));
	}
}
