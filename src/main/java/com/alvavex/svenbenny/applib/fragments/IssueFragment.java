package com.alvavex.svenbenny.applib.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.IntegerResources;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent;
import com.alvavex.svenbenny.mibkit.IssueViewFactory;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.parser.IssueParser;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;

import java.util.Collections;

import org.xml.sax.SAXException;

/**
 * Fragment that displays an MIB issue.
 */
public class IssueFragment extends BaseFragment {
	private static final String TAG2 = IssueFragment.class.getSimpleName();
	/**
	 * The path is stored in arguments so it survives fragment recreation.
	 */
	public static IssueFragment newInstance(final String path) {
		final Bundle bundle = new Bundle();
		bundle.putString(MIBPath, path);
		final IssueFragment issueFragment = new IssueFragment();
		issueFragment.setArguments(bundle);
		return issueFragment;
	}


	public MIBIssue issue;
	private PlaylistPlayer playlistPlayer;
	/** Keys */
	public static final String MIBPath = "MIBPath";
	private String issuePath;

	/** {@inheritDoc} */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment contributes items to the options menu
		setHasOptionsMenu(true);
	}

	/** {@inheritDoc} */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Get issue path
		final Bundle bundle = getArguments();
		issuePath = bundle.getString(MIBPath);
		if (issuePath == null) {
			// Without a path there is no issue, so no view is created.
			return null;
		}

		int startingVertical = 0;

		// Attempt to load last read page from StartingPosition preference
		SharedPreferences startingPositionPrefs = getActivity()
				.getSharedPreferences("StartingPosition", Context.MODE_PRIVATE);
		// A StartingPosition entry keyed by path takes precedence and is used only once.
		int startingPosition = startingPositionPrefs.getInt(issuePath, -1);
		// -1 will be set if no startingPosition is set
		if (startingPosition != -1) {
			startingVertical = startingPosition;
			// Clear the shared preference entry
			startingPositionPrefs.edit().remove(issuePath).apply();
		} else {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);
			String currentIssuePath = prefs.getString("issue", null);
			// Only restore the previous position if we are pulling up the same
			// issue that was saved, so that issues keep separate starting positions
			if (issuePath.equals(currentIssuePath)
					|| getResources().getBoolean(IntegerResources.is_single_issue_app_google)
					|| getResources().getBoolean(IntegerResources.is_single_issue_app_amazon)) {
				// Attempt to load last read page from Content Fragment preferences
				startingVertical = prefs.getInt("vertical", 0);
				// Clear preferences once we have loaded them
				prefs.edit().clear().apply();
			}
		}
		final IssueViewFactory factory = new IssueViewFactory();
		if (savedInstanceState != null) {
			// A parceled issue from a saved state avoids parsing the file again.
			issue = savedInstanceState.getParcelable("issue");
		}

		if (issue == null) {
			try {
				// Parse failures are printed, and the fragment then shows no view.
				issue = IssueParser.parse(issuePath, getResources());
				
			} catch (SAXException e) {
				e.printStackTrace();
			}
			if (issue == null) {
				return null;
			}
		}
		// The player lives in a retained holder fragment so playback survives recreation; value is
		// null until set elsewhere.
		playlistPlayer = (PlaylistPlayer) ValueHolderFragment.getOrAdd(getFragmentManager(), "audioPlaylistPlayer").value;
		// if playlistPlayer was created for another magazine, reset it

		if (playlistPlayer != null
				&& playlistPlayer.issueHashCode != issuePath.hashCode()) {

			playlistPlayer.stop();

			playlistPlayer.issueHashCode = issuePath.hashCode();

			// Clear the playlist
			Logger.log("PlaylistPlayer", "clearPlaylist");
			playlistPlayer.playlistItems.clear();
			playlistPlayer.playlist.clear();
			playlistPlayer.release();
			// -1 marks that no item is selected after the reset.
			playlistPlayer.currentIndex = -1;

			for (PlaylistItem item : Collections.unmodifiableList(issue.playlist)) {
				playlistPlayer.addItem(item);
			}
		}
		EventBus.getDefault()
				.post(new MIBIssueAvailableEvent());

		return factory.createIssueView(this,
				(ReaderActivity) getActivity(), startingVertical, issue);
	}

	/** {@inheritDoc} */
	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		// display the scrubber on orientation changes if it was visible when the activity was destroyed
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("scrubberVisible")) {
				final ScrubberDrawer drawer = (ScrubberDrawer) getView().findViewById(ViewIds.scrubber_drawer);
				if (drawer != null) {
					drawer.show();
				}
			}
		}

		super.onViewCreated(view, savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// The view may already be gone when state is saved.
		if (getView() != null) {
			final ScrubberDrawer drawer = (ScrubberDrawer) getView().findViewById(ViewIds.scrubber_drawer);
			if (drawer != null) {
				outState.putBoolean("scrubberVisible", drawer.drawerOpen);
			}
		}
		// Saves the parsed issue so recreation skips parsing.
		outState.putParcelable("issue", issue);

		super.onSaveInstanceState(outState);
	}

	/** {@inheritDoc} */
	@Override
	public final void onStop() {
		super.onStop();
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);
		if (prefs != null && issuePath != null && getView() != null) {
			// Assumes the layout contains an IssueViewPager with the id pager.
			int vertical = ((IssueViewPager) getView()
					.findViewById(ViewIds.pager)).getCurrentItem();
			prefs.edit().putInt("vertical", vertical).apply();

			// The issue path is saved only when neither single-issue flag is set, so single-issue
			// apps always restore without a path match.
			if (getResources().getBoolean(
					IntegerResources.is_single_issue_app_google) == false) {
				// Single-issue apps don't save the issue path
				if (getResources().getBoolean(
						IntegerResources.is_single_issue_app_amazon) == false) {

					prefs.edit().putString("issue", issuePath).apply();					
					
				}
			}
		}
	}

}
