/*
 * Store view of the issue list: after the superclass builds its layout, listView is pointed at the
 * store_library_issues view inside it, which gets the shared adapter and an image-loader scroll
 * listener. The fragment is registered on the default EventBus from onCreate to onDestroy.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.serendipity.voguethailand.R;

import de.greenrobot.event.EventBus;

/**
 * This fragment renders the store library view
 *
 */

@SuppressLint("ValidFragment")
public final class StoreLibraryFragment extends IssueListFragment {

	public StoreLibraryFragment(String title) {
		this();
		this.title = title;
	}
    public StoreLibraryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
	
		// Reassigning listView makes later superclass code that uses the field work on this
		// layout's list.
		listView = (ListView) view.findViewById(R.id.store_library_issues);
		listView.setAdapter(adapter);

		// Image loading pauses only while the list flings, not during touch scrolling.
		PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
		listView.setOnScrollListener(pauseOnScrollListener);

        return view;
	}

	@Override
	public int getViewMode() {
		return 3;
	}
	
	@Override
	public void onDestroy() {
		// Unregisters from the event bus before superclass teardown, matching the registration in
		// onCreate().
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


}
