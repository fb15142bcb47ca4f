/*
 * Shows a yes/no alert whose title and message come from resource ids. Yes posts a LoadNewMIBEvent
 * carrying the stored path on the default EventBus, and no only cancels the dialog. newInstance
 * stores all three values in the fragment's arguments bundle and onCreateDialog reads them back.
 * The dialog must therefore be built through newInstance, because a plain constructor leaves
 * getArguments null.
 */
package com.alvavex.svenbenny.applib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;

public final class ConfirmDialog extends DialogFragment 
{
	/**
	 * Keeping the values in arguments rather than fields lets the framework hand them back when it
	 * re-creates the fragment, for example after a rotation.
	 */
	public static ConfirmDialog newInstance(int title, int msg, String path) 
	{
        final ConfirmDialog dialog = new ConfirmDialog();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("msg", msg);
        args.putString("path", path);

        dialog.setArguments(args);

        return dialog;
    }
	
	@Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = this.getArguments().getInt("title");
        int msg = this.getArguments().getInt("msg");
        final String path = this.getArguments().getString("path");

        return new AlertDialog.Builder(this.getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoadNewMIBEvent event = new LoadNewMIBEvent();
                                event.mMIBPath = path;
                                EventBus.getDefault().post(event);
                            }
                        }
                )
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                ).create();
    }
}
