/*
 * Collects an alert's title, message and button string resources plus extra parcelables, then
 * starts an alert activity carrying them. The fields and extras are set first, and launch packs
 * them into an AlertActivityInfo under BaseAlertActivity.EXTRA_MESSAGE, which BaseAlertActivity
 * reads back in onCreate.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public final class AlertActivityBuilder {
	public int titleResId;
	public int messageResId;
	public int positiveResId;
	public int negativeResId;

	/**
	 * The same Bundle instance is handed to the info in launch, so extras put after a launch are
	 * not in that launch's intent.
	 */
	private Bundle extras = new Bundle();

	public final AlertActivityBuilder putParcelableExtra(String key, Parcelable value) {
		extras.putParcelable(key, value);
		return this;
	}

	public final void launch(Context context, Class<? extends BaseAlertActivity> activityClass) {
		Intent intent = new Intent(context.getApplicationContext(), activityClass);
		String mainMessageTag = BaseAlertActivity.EXTRA_MESSAGE;
		AlertActivityInfo info = new AlertActivityInfo();
		info.titleResId = titleResId;
		info.messageResId = messageResId;
		info.positiveResId = positiveResId;
		info.negativeResId = negativeResId;
		info.extras = extras;
		intent.putExtra(mainMessageTag, info);
		// The activity is started from the application context, which is not an Activity, so
		// Android requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
}
