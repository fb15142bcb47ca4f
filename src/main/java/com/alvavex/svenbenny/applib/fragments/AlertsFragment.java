package com.alvavex.svenbenny.applib.fragments;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.appboy.ui.AppboyFeedFragment;
import com.alvavex.svenbenny.applib.ColorResources;
import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.StringResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisbilityEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Fragment which displays alerts for an app.
 */
public final class AlertsFragment extends AppboyFeedFragment {
	/**
	 * TAG reuses BaseFragment's simple name, so log entries from here appear under that tag.
	 */
	private static final String TAG = BaseFragment.class.getSimpleName();
	private static final Field childFragmentManagerField;
	static {
		Field f = null;
		try {
			// Looks up the support Fragment field mChildFragmentManager by name; when it is absent, the field stays
			// null and clearing is skipped.
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Logger.error(TAG, "Error getting mChildFragmentManager field", e);
		}
		childFragmentManagerField = f;
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Title passed to the custom action bar view built below.
		int title=StringResources.alerts_title;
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
		// Grey background for this screen only; onDestroy() puts the regular action bar color back.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(ColorResources.solid_grey_40)));

		// Hides menu items while alerts show; onDestroy() posts the matching VISIBLE event.
		EventBus.getDefault().post(
				new ToggleMenuItemVisbilityEvent(View.GONE));
		// Pass along all parameters into super implementation
		final View alertFragmentView = super.onCreateView(inflater, container,
				savedInstanceState);
		// Wrap the feed view in a container layout
		View containerView = LayoutInflater.from(getActivity()).inflate(
				LayoutResources.alert_fragment, container,
				false);
		// The alert_fragment layout root must be a ViewGroup so the feed view can be added to it.
		ViewGroup alertFragmentContainer = (ViewGroup) containerView;
		alertFragmentContainer.addView(alertFragmentView);
		return alertFragmentContainer;
	}

	/**
	 * Undoes the action bar and menu changes made in onCreateView() before the view is destroyed.
	 */
	@Override
	public void onDestroy() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				 ColorResources.custom_actionbar_background_color)));

		EventBus.getDefault().post(
				new ToggleMenuItemVisbilityEvent(View.VISIBLE));

		// Looks up the issue fragment by the nowReadingTitle tag; it is null when none is added.
		IssueFragment issueFragment = (IssueFragment) getFragmentManager()
				.findFragmentByTag(ReaderActivity.nowReadingTitle);
		if (issueFragment != null && !issueFragment.isRemoving()
				&& issueFragment.issue != null) {
			File issueFile = new File(
					issueFragment.issue.path);
			// A missing issue file on disk triggers loading of the demo issue.
			if (!issueFile.exists()) {

				EventBus.getDefault().post(new LoadDemoMIBEvent());
			}
		}

		super.onDestroy();
	}

	/**
	 * After detach, the child fragment manager field is set to null by reflection so that a later
	 * attach does not reuse it.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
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
