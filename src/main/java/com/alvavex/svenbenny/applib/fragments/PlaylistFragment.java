/*
 * Shows the audio playlist of the PlaylistPlayer handed in through setPlayer, which must be called
 * before onCreateView, because that is when the player is passed to the PlaylistView. Creating the
 * view sets the title through BaseFragment, which also hides the menu items, and hides the home
 * icon until onDestroyView.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.StringResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.views.PlaylistView;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;

/**
 * Fragment that shows the audio playlist.
 */
public class PlaylistFragment extends BaseFragment {
	private static String TAG3 = PlaylistFragment.class.getSimpleName();

	public static PlaylistFragment newInstance() {
		PlaylistFragment playlistFragment = new PlaylistFragment();
		// A retained instance keeps the player field across activity recreation, so setPlayer need
		// not be called again after a rotation.
		playlistFragment.setRetainInstance(true);
		return playlistFragment;
	}

	public PlaylistPlayer player;

	public PlaylistView playlistView;

	public void setPlayer(PlaylistPlayer player) {
		this.player = player;
	}

	/** {@inheritDoc} */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		setActionBarTitle(StringResources.playlistActionBarTitle);
		// The home icon is hidden while the playlist shows; onDestroyView() shows it again.
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		final ViewGroup playlistFragmentView = (ViewGroup) inflater.inflate(
				LayoutResources.playlist_fragment, container, false);
		playlistView = (PlaylistView) playlistFragmentView
				.findViewById(ViewIds.playlistView);
		// If setPlayer was never called, the view receives null.
		playlistView.setPlayer(player);

		return playlistFragmentView;
	}

	@Override
	public final void onDestroyView() {
		// Restores the home icon hidden in onCreateView().
		getActivity().getActionBar().setDisplayShowHomeEnabled(true);
		super.onDestroyView();
	}
}
