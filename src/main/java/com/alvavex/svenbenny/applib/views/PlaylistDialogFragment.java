package com.alvavex.svenbenny.applib.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.StyleResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;

/**
 * Dialog that hosts a PlaylistView; the player field must be set before the view is created, since
 * onCreateView passes it on.
 */
public class PlaylistDialogFragment extends DialogFragment {
    public static PlaylistDialogFragment newInstance() {
        PlaylistDialogFragment f = new PlaylistDialogFragment();
        f.setStyle(STYLE_NO_TITLE, 0);
        // Retained across configuration changes so the player reference survives rotation.
        f.setRetainInstance(true);
        return f;
    }

    private static String TAG = PlaylistDialogFragment.class.getSimpleName();
    public PlaylistView playlistView;
    public PlaylistPlayer player;

    public void setPlayer(PlaylistPlayer player) {
        this.player = player;
    }

    /**
     * The system calls this to get the DialogFragment's layout, regardless
     * of whether it's being displayed as a dialog or an embedded fragment.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        ViewGroup view = (ViewGroup) inflater.inflate(LayoutResources.playlist_dialog, container, false);
        playlistView = (PlaylistView) view.findViewById(ViewIds.playlistView);

        // set player
        playlistView.setPlayer(player);

        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // set animation style in style res
        dialog.getWindow().getAttributes().windowAnimations = StyleResources.PlaylistAnimationStyle;
        return dialog;
    }

    @Override
    public final void onDestroyView() {
        // keep a retained dialog from being dismissed when its view is destroyed
        if (getDialog() != null && getRetainInstance()) {
            // Without clearing the dismiss message, destroying the view on a retained instance
            // would dismiss the dialog and the fragment would be lost after rotation.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


}
