/*
 * Negative-button handler for the inclusive download dialog; it only cancels the dialog it is
 * called on and starts nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final InclusiveDownloadDialog dialog;

    DialogCancelListener(InclusiveDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
