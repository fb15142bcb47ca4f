package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvavex.svenbenny.whitelabelapplication.issues.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.LibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.StoreLibraryFragment;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backing three tabs; each tab is both a fragment and a title provider, so every
 * entry added to tabs must be a Fragment subclass.
 */
public final class IssuesPagerAdapter extends FragmentPagerAdapter {

	private final List<TabTitleProvider> tabs = new ArrayList<>();

	public IssuesPagerAdapter(final Context context, FragmentManager fm) {
		super(fm);
		// Voor de strings die gebruikt worden in deze adapter, kijk in strings.xml
		tabs.add(new IssuesFragment(context.getResources().getString(R.string.all_issues_title)));
		// Insertion order fixes tab order: all issues, then my issues, then downloaded issues.
		tabs.add(new LibraryFragment(context.getResources().getString(R.string.my_issues_title)));
		tabs.add(new StoreLibraryFragment(context.getResources().getString(R.string.downloaded_issues_title)));
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public int getCount() {
		return tabs.size();
	}

	/**
	 * Returns the title of the tab at the given position.
	 *
	 * @param position The position of the title requested
	 *
	 * @return A title for the requested page
	 */
	@Override
	public CharSequence getPageTitle(final int position) {
		// Position must be within 0..tabs.size()-1, otherwise the list throws.
		return tabs.get(position).getTitle();
	}

	@Override
	public Fragment getItem(final int position) {
		// The cast holds only because every tab added in the constructor is a fragment.
		return (Fragment) tabs.get(position);
	}
}
