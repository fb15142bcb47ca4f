package com.alvavex.svenbenny.applib.fragments;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisbilityEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Base abstract fragment class that manages the action bar title and menu item visibility.
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Shared by all subclasses; the same tag is used by the Appboy-based fragments.
	 */
	private static final String TAG = BaseFragment.class.getSimpleName();
	private static final Field childFragmentManagerField;
	static {
		Field f = null;
		try {
			// The child fragment manager field is looked up by name; when it does not exist, the field is null and onDetach()
			// skips the reset.
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Logger.error(TAG, "Error getting mChildFragmentManager field", e);
		}
		childFragmentManagerField = f;
	}

	/**
	 * attachToRoot is ignored, and the view is never attached to parent; parent is used only for
	 * layout params.
	 */
	public final View inflateLayout(final int layoutId, final ViewGroup parent,
			final boolean attachToRoot) {
		// GroupView, if set, helps determine width and height
		return LayoutInflater.from(getActivity()).inflate(layoutId, parent, false);
	}

	/**
	 * Shows a centered custom title view and hides the menu items; onDestroy() restores both.
	 */
	public final void setActionBarTitle(int title) {
		// Setup action bar title
		ActionBar actionBar = getActivity().getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		View actionBarTitleView = getActivity().getLayoutInflater().inflate(
				LayoutResources.actionbar_title_view,
				null);
		TextView textView = (TextView) actionBarTitleView
				.findViewById(ViewIds.action_bar_title);
		textView.setText(title);
		actionBar.setCustomView(actionBarTitleView, layoutParams);
		actionBar.setDisplayShowCustomEnabled(true);

		EventBus.getDefault().post(
				new ToggleMenuItemVisbilityEvent(View.GONE));

	}

	/**
	 * Turns off the custom title and shows the menu items again; it also loads the demo issue when
	 * the current issue's file is gone.
	 */
	@Override
	public void onDestroy() {

		getActivity().getActionBar()
				.setDisplayShowCustomEnabled(false);

		EventBus.getDefault().post(
				new ToggleMenuItemVisbilityEvent(View.VISIBLE));
		IssueFragment issueFragment = (IssueFragment) getFragmentManager()
				.findFragmentByTag(ReaderActivity.nowReadingTitle);
		if (issueFragment != null && !issueFragment.isRemoving()
				&& issueFragment.issue != null) {
			File issueFile = new File(
					issueFragment.issue.path);
			// The issue is still in memory but its file has been removed from disk.
			if (!issueFile.exists()) {
				EventBus.getDefault().post(new LoadDemoMIBEvent());
			}
		}
		super.onDestroy();
	}

	/**
	 * Any reflection failure is logged and ignored, so detach still completes.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Clear the child fragment manager through reflection
		if (childFragmentManagerField != null) {
			try {
				childFragmentManagerField.set(this, null);
			} catch (Exception e) {
				Logger.error(TAG,
						"Error setting mChildFragmentManager field", e);
			}
		}
	}
}
