/*
 * Supplies a pager with one VerticalFragment per vertical of the issue, building each from the
 * issue's path, size and display settings. It keeps a position-keyed cache of live fragments for
 * getFragment: instantiateItem adds to it, destroyItem removes from it, and restoreState rebuilds
 * it from saved state. getItemPosition returns POSITION_NONE for every object, so a data-set
 * change recreates every page.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.callbacks.IssueCallbacks;
import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;

/**
 * The adapter responsible for creating and managing the fragments that constitute a vertical section of an issue
 */
public final class IssueFragmentAdapter extends FragmentStatePagerAdapter {

	private static String LOG_TAG = "IssueViewerAdapter"; //$NON-NLS-1$
	private MIBIssue issue;
	private SparseArray<VerticalFragment> fragments;
	private IssueCallbacks contentProvider;
	private FragmentManager fragmentManager;


	/**
	 * Instantiates a new IssueFragmentAdapter
	 * 
	 * @param fm A subclass of FragmentManager
	 * @param issue An Issue reference
	 * @param contentProvider Issue callbacks passed to the fragments
	 */
	public IssueFragmentAdapter(FragmentManager fm, MIBIssue issue, IssueCallbacks contentProvider) {
		super(fm);
		this.fragmentManager = fm;
		this.issue = issue;
		this.contentProvider = contentProvider;
		fragments = new SparseArray<VerticalFragment>();
	}

	@Override
	public Fragment getItem(int position) {
		Logger.debug(LOG_TAG, "getItem: " + position);

		// The vertical's title names its folder, e.g. issue path "x" and title "a" give
		// "x/verticals/a".
		String fname = issue.verticals.get(position).title;
		String vpath = issue.path + "/verticals/" + fname; //$NON-NLS-1$
		// IssueSize takes height before width here.
		IssueSize fSize = new IssueSize(issue.issueHeight, issue.issueWidth);
		
		return VerticalFragment.newInstance( position, vpath, contentProvider, issue.issueGuid, issue.path, issue.zoomLevel, issue.verticals.get(position).subtitle, fSize, issue.landscapeOnly, issue.visible, issue.version);
	}
	
	@Override
	public int getCount() {
		// A null issue yields zero pages, so getItem is not reached for it.
		return issue != null ? issue.verticals.size() : 0;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragments.remove(position);
		Logger.debug(LOG_TAG, "destroyItem " + position);
	}
	
	public VerticalFragment getFragment(int key) {
		return fragments.get(key);
	}
	
	@Override
	public int getItemPosition(Object object) {
		int position = POSITION_NONE;
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass either reuses a fragment it already holds or calls getItem; caching the
		// result here lets getFragment return it.
		VerticalFragment fragment = (VerticalFragment) super.instantiateItem(container, position);
		if(fragment != null) {
			View view = fragment.getView();
		}
		Logger.debug(LOG_TAG, "instantiateItem " + position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
		if(state != null) {
			Bundle bundle = (Bundle)state;
			// Cleared first so entries from before the restore do not survive alongside the
			// restored ones.
			fragments.clear();
			Iterable<String> keys = bundle.keySet();
			for (String key: keys) {
				// The superclass saves each fragment under "f" followed by its position, e.g. "f3"
				// restores into index 3.
				if (key.startsWith("f")) {
					int index = Integer.parseInt(key.substring(1));
					VerticalFragment f = (VerticalFragment) fragmentManager.getFragment(bundle, key);
					if (f != null) {
						fragments.put(index, f);
					}
				}
			}
		}
	}
}
