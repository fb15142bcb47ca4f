/*
 * Provides a horizontal progress dialog that cannot be cancelled, with its maximum taken from the
 * optional "max" argument; after the dialog exists, callers move the bar through setProgress.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.applib.StringResources;

/**
 * A {@link DialogFragment} used to display the compression progress bar.
 */
public final class ProgressDialogFragment extends DialogFragment {
    public ProgressDialogFragment() {
        // Set on the fragment as well as on the dialog, so neither back presses nor outside
        // touches dismiss it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        if (getArguments() != null) {
            // Without arguments, the ProgressDialog keeps its default maximum of 100.
            dialog.setMax(getArguments().getInt("max"));
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(StringResources.compressProgressBarTitle);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Moves the bar of the shown dialog; without a dialog nothing happens. */
    public void setProgress(int progress) {
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setProgress(progress);
        }
    }
}
