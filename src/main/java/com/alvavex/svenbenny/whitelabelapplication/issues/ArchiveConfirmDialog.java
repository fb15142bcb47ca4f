/*
 * Asks the user to confirm archiving a set of products and, on yes, hands each one to
 * IssueManager.handleDownloadedProduct. The items travel in the fragment's argument Bundle as a
 * Parcelable list, so they survive the framework recreating the dialog. Before each product is
 * handled, audio playback is stopped if that product's directory is the issue open in the reader
 * fragment.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public final class ArchiveConfirmDialog extends DialogFragment {

    /**
     * Create a new confirmation dialog for the given items.
     */
    public static ArchiveConfirmDialog newInstance(int title,
            int msg, ArrayList<ProductInfo> items) {
        // Values go into the argument Bundle rather than fields because the framework restores
        // arguments, not fields, when it recreates a DialogFragment.
        final Bundle args = new Bundle();
        args.putInt("title", R.string.archive_dialog_title);
        args.putInt("msg", R.string.archive_dialog_message);
        args.putParcelableArrayList("items", items);
        final ArchiveConfirmDialog dialog = new ArchiveConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final int title = getArguments()
                .getInt("title");
        final int msg = getArguments().getInt("msg");
        // The list read back here is what the yes button iterates over.
        final ArrayList<ProductInfo> items = getArguments().getParcelableArrayList("items");

        final AlertDialog.Builder ab = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                for (ProductInfo item : items) {
                                    // The reader fragment is looked up by its tag for every item.
                                    // It only matches when it is still attached, has an issue, and
                                    // that issue's path equals the product's directoryPath.
                                    IssueFragment issueFragment = (IssueFragment) getFragmentManager()
                                            .findFragmentByTag(ReaderActivity.nowReadingTitle);
                                    if (issueFragment != null
                                            && !issueFragment.isRemoving()
                                            && issueFragment.issue != null
                                            && item.directoryPath
                                            .equals(issueFragment.issue.path)) {
                                        // A stop action is posted so the playlist of the open
                                        // issue halts before its files are handled.
                                        AudioPlaylistEvent event = new AudioPlaylistEvent();
                                        event.mAction = "stop";
                                        EventBus.getDefault().post(event);
                                    }
                                    // Every selected item reaches the manager, whether or not it
                                    // matched the open issue.
                                    IssueManager.getInstance().handleDownloadedProduct(item);
                                }
                            }
                        });
        ab.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        // Cancelling only closes the dialog; no product is touched.
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = ab.create();
        return alert;
    }

}
