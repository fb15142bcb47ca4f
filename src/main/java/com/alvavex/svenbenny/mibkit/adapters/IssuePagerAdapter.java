/*
 * Supplies a ViewPager with VerticalFragment pages for one MIBIssue through
 * FragmentStatePagerAdapter, and keeps its own map from position to fragment so callers can reach
 * live fragments through getFragmentAt. instantiateItem adds each fragment to the map, destroyItem
 * removes it, and restoreState rebuilds it from the saved bundle once the fragment manager has
 * restored the fragments. There is at most one page, built from the issue's first vertical.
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

import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;

/**
 * Pager adapter for reading an issue. Handles the instances of the vertical fragments.
 */
public class IssuePagerAdapter extends FragmentStatePagerAdapter {

	private static String logTag = IssuePagerAdapter.class.getSimpleName();
	
	private FragmentManager fragmentManager;
	/**
	 * Holds a fragment only between instantiateItem and destroyItem for its position, so
	 * getFragmentAt returns null for any page not currently created.
	 */
	private SparseArray<VerticalFragment> fragments;
	private MIBIssue issue;
	
	
	public IssuePagerAdapter(FragmentManager fm, MIBIssue issue) {
		super(fm);
		this.fragmentManager = fm;
		this.issue = issue;
		this.fragments = new SparseArray<VerticalFragment>();
	}

	// Creates the fragment for the given position.
	@Override
	public final Fragment getItem(int position) {
		Logger.debug(logTag, "getItem: "+position);
		
		// Every position is built from firstVertical; getCount allows only position 0, and only
		// when firstVertical is set.
		String verticalName = issue.firstVertical.title;
		String verticalPath = issue.path + "/verticals/" + verticalName;
		IssueSize size = new IssueSize(issue.issueHeight, issue.issueWidth);				
		VerticalFragment vf = VerticalFragment.newInstance(position, verticalPath, null, issue.issueGuid, issue.path, 0.0F, issue.lookupVertical(verticalName), size, issue.landscapeOnly, false, issue.version, true);
		return vf;
	}

	// Number of pages.
	@Override
	public final int getCount() {
		return (issue != null && issue.firstVertical != null) ? 1 : 0;
	}
	
	// Destroys the page at the given position.
	@Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    	super.destroyItem(container, position, object);
    	
    	fragments.remove(position);

    	Logger.debug(logTag, "destroyItem "+position);
    }

	public final VerticalFragment getFragmentAt(int position) {
		return fragments.get(position);
	}
	
	@Override
	public final int getItemPosition(Object object) {
		// -2 means that the views in the pager need to be regenerated.
	    return -2;
	}

	// Instantiates the page at the given position.
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
	    VerticalFragment fragment = (VerticalFragment)super.instantiateItem(container, position);
	    if (fragment != null) {  
	    	View view = fragment.getView();   	
	    }  

    	Logger.debug(logTag, "instantiateItem "+position);
	    
		// SparseArray.put replaces any earlier entry, so a fragment handed back by the fragment
		// manager overwrites a stale reference at the same position.
		fragments.put(position, fragment);
	    return fragment;
	}

	// Restores the saved state and the references to the fragments.
	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
		// The state is the Bundle written by the superclass's saveState, and the super call has
		// already restored the fragments it names.
		if (state != null) {
			Bundle bundle = (Bundle) state;
			fragments.clear();

			for (String key : bundle.keySet()) {
				// FragmentStatePagerAdapter stores each fragment under "f" plus its position, so
				// the key "f0" maps back to position 0; keys without the "f" prefix are skipped.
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
