/*
 * Shows the inherited issue list with no header, reusing IssueListFragment's list view and
 * adapter. The fragment is registered on the default EventBus from onCreate to onDestroy, so
 * inherited event handlers such as the SearchEvent one receive events for its whole lifetime.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

/**
 * This fragment renders the issue list without a header
 *
 */

@SuppressLint("ValidFragment")
public class LibraryFragment extends IssueListFragment {

	public LibraryFragment(String title) {
		this();
		this.title = title;
	}
	public LibraryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
	
        // The shared adapter is attached after the superclass has created the list view.
        listView.setAdapter(adapter);

        return view;
	}

	@Override
	public int getViewMode() {
		return 1;
	}

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so it is detached here, which stops it from referencing
        // the destroyed list.
        listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
	public void onDestroy() {
		// Unregistering balances the registration in onCreate before superclass teardown.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
