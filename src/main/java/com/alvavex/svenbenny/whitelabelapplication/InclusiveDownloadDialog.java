/*
 * Builds a yes/no alert dialog fragment for downloading an issue. The factory stores the title and
 * message string resources and the issue id in the fragment arguments, so they survive re-creation
 * of the fragment. onCreateDialog reads them back and wires DialogConfirmListener, which starts
 * the download, and DialogCancelListener.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.serendipity.voguethailand.R;

public final class InclusiveDownloadDialog extends DialogFragment {
    public static InclusiveDownloadDialog newInstance(int title, int msg, int id) {
        Bundle args = new Bundle();
        args.putInt("title", R.string.inclusive_issue_download_dialog_title);
        args.putInt("msg", R.string.inclusive_issue_download_dialog_text);
        args.putInt("id", id);

        InclusiveDownloadDialog dialog = new InclusiveDownloadDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int msg = getArguments().getInt("msg");
        // getInt returns 0 for a missing key, and downloadById ignores ids of 0 or less.
        int id = getArguments().getInt("id");

        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.yes, new DialogConfirmListener(this, id)).setNegativeButton(android.R.string.no, new DialogCancelListener(this)).create();
    }
}
