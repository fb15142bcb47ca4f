/*
 * Positive-button handler for the inclusive download dialog: it asks the IssueManager singleton to
 * download the stored issue id, then sets the host activity's issue tag to the reader's current
 * title.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.DialogInterface;

import com.alvavex.svenbenny.applib.ReaderActivity;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    final InclusiveDownloadDialog dialog;
    final int issueId;

    DialogConfirmListener(InclusiveDownloadDialog dialog, int id) {
        this.dialog = dialog;
        issueId = id;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        IssueManager.getInstance().downloadById(issueId);
        // The dialog's host activity must be a WhiteLabelActivity, or this cast throws.
        WhiteLabelActivity activity = (WhiteLabelActivity) dialog.getActivity();
        activity.setIssueTag(ReaderActivity.nowReadingTitle);
    }
}
