/*
 * A yes/no dialog that, when confirmed, switches the app to the issues screen and asks
 * IssueManager to download the issue whose numeric id ends the given path. newInstance stores the
 * title resource, the message resource and the path in the arguments bundle, and onCreateDialog
 * reads them back, so both must use the same keys. Choosing no just cancels the dialog.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import java.io.File;

public final class ConfirmDownloadDialog extends DialogFragment {

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param titleResID   The resource id for the title string.
     * @param messageResID The resource id for the message string.
     * @param path         The path to the issue.
     * @return A new instance of fragment ConfirmDownloadDialog.
     */
    public static ConfirmDownloadDialog newInstance(int titleResID,
                                                    int messageResID, String path) {
        // The keys "title", "msg" and "path" must match the ones read in onCreateDialog. The
        // arguments bundle also survives recreation of the dialog.
        Bundle args = new Bundle();
        args.putInt("title", titleResID);
        args.putInt("msg", messageResID);
        args.putString("path", path);

        ConfirmDownloadDialog f = new ConfirmDownloadDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("msg");
        // The path is final because the positive button's anonymous listener reads it later.
        final String path = getArguments().getString("path");
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // The switch to the issues screen is posted before the id is
                                // parsed, so it happens even when parsing fails.
                                SwitchFragmentEvent event =
                                        new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle);
                                de.greenrobot.event.EventBus.getDefault().post(event);
                                try {
                                    // The id is the text after the last separator. For example,
                                    // "issues/1234" gives "1234", which becomes 1234. With no
                                    // separator, lastIndexOf returns -1, so the whole string is
                                    // parsed. A non-numeric tail throws NumberFormatException,
                                    // which is caught, and then no download starts.
                                    long issueID = Long.valueOf(path
                                            .substring(path
                                                    .lastIndexOf(File.separator)+1));
                                    IssueManager.getInstance()
                                            .downloadById(issueID);
                                } catch (NumberFormatException nfe) {
                                }
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // cancel() also dismisses the dialog, and nothing else happens.
                                dialog.cancel();
                            }
                        }).create();
        return alertDialog;
    }

}
