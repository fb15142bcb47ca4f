/*
 * Shows a single AlertDialog built from the AlertActivityInfo in its intent and finishes when that
 * dialog goes away. Subclasses supply onClick for both buttons and read their own extras from
 * info. Without info the activity finishes at once.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.alvavex.svenbenny.mibkit.utils.Logger;

public abstract class BaseAlertActivity extends Activity implements DialogInterface.OnClickListener {
	private static String TAG = "AlertActivity";

	public static String EXTRA_MESSAGE = "message";

	protected AlertActivityInfo info;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set by AlertActivityBuilder.launch; null means the activity was started some other way.
		info = getIntent().getParcelableExtra(EXTRA_MESSAGE);

		if (info == null) {
			Logger.e(TAG, "Started with no message");
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(info.titleResId)
					.setMessage(info.messageResId)
					.setPositiveButton(info.positiveResId, this)
					.setNegativeButton(info.negativeResId, this);

			// AlertDialog.Builder only offers a dismiss listener from API 17, so older versions
			// finish only on cancel, and positive handlers there must call finishIfLegacy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// onDestroy clears the field before dismissing, so a dismiss caused by
						// destruction does not call finish a second time.
						if (BaseAlertActivity.this.dialog != null) {
							finish();
						}
					}
				});
			} else {
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}

			dialog = builder.show();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it is not left attached to a destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			AlertDialog shown = dialog;
			dialog = null;
			shown.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * On API 17 and later the dismiss listener finishes the activity, so this only acts below API
	 * 17, and only while a dialog exists and the activity is not already finishing.
	 */
	protected final void finishIfLegacy() {
		if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) && dialog != null) {
			finish();
		}
	}
}
