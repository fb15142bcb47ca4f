/*
 * Shows the feedback form from AppboyFeedbackFragment inside the app's own container layout, and
 * for as long as it is shown gives the action bar a grey background and a centered custom title.
 * onCreateView changes the action bar and posts a GONE menu-visibility event before building the
 * super view; onDestroy undoes both and then, if a still-active IssueFragment under the
 * now-reading tag has a parsed issue whose file is missing from disk, posts LoadDemoMIBEvent.
 * onDetach nulls the support Fragment's child fragment manager through a Field looked up once for
 * the whole class.
 */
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

import com.appboy.ui.AppboyFeedbackFragment;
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
 * Fragment which displays a feedback form for an app.
 */
public final class FeedbackFragment extends AppboyFeedbackFragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Resolved once when the class loads and shared by every instance; null when the lookup
     * failed.
     */
    private static final Field childFragmentManagerField;
    static {
        Field f = null;
        try {
            // mChildFragmentManager is looked up by name; when it is not found, the reset in onDetach() is skipped.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            // setAccessible lets the set() call in onDetach write the field whatever its access
            // modifier.
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field", e);
        }
        // Assigning through the local f gives the static final field exactly one value, whether or
        // not the lookup threw.
        childFragmentManagerField = f;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // A string resource id, which TextView.setText(int) resolves.
        int title=StringResources.feedback_title;

        // Setup action bar title
        ActionBar actionBar = getActivity().getActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Inflating with a null root drops the layout params from the XML root; setCustomView
        // receives the WRAP_CONTENT, centered params built above instead.
        View actionBarTitleView = getActivity().getLayoutInflater().inflate(
                LayoutResources.actionbar_title_view,
                null);
        TextView textView = (TextView) actionBarTitleView
                .findViewById(ViewIds.action_bar_title);
        textView.setText(title);
        actionBar.setCustomView(actionBarTitleView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        // Grey background for the feedback screen; onDestroy() restores the default color.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(ColorResources.solid_grey_40)));

        // Hides menu items while feedback shows; onDestroy() makes them visible again.
        EventBus.getDefault().post(
                new ToggleMenuItemVisbilityEvent(View.GONE));
        // Pass along all parameters into super implementation
        final View feedbackFragmentView = super.onCreateView(inflater, container,
                savedInstanceState);
        // Wrap the feedback view in a container layout
        View containerView = LayoutInflater.from(getActivity()).inflate(
                LayoutResources.feedback_fragment, container,
                false);
        // The feedback layout's root must be a ViewGroup to hold the feedback view; attachToRoot
        // was false, so the fragment manager adds the returned container to the parent.
        ViewGroup feedbackFragmentContainer = (ViewGroup) containerView;
        feedbackFragmentContainer.addView(feedbackFragmentView);
        return feedbackFragmentContainer;
    }

    @Override
    public void onDestroy() {
        // Reset the action bar and menu item visibility
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                 ColorResources.custom_actionbar_background_color)));

        EventBus.getDefault().post(
                new ToggleMenuItemVisbilityEvent(View.VISIBLE));

        // The cast presumes the fragment under the now-reading tag is an IssueFragment; a missing
        // tag yields null, and no file check runs.
        IssueFragment issueFragment = (IssueFragment) getFragmentManager()
                .findFragmentByTag(ReaderActivity.nowReadingTitle);
        if (issueFragment != null && !issueFragment.isRemoving()
                && issueFragment.issue != null) {
            File issueFile = new File(
                    issueFragment.issue.path);
            // Posted only for an issue fragment that is not being removed and whose issue path no
            // longer exists on disk.
            if (!issueFile.exists()) {

                EventBus.getDefault().post(new LoadDemoMIBEvent());
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (childFragmentManagerField != null) {
            try {
                // With the field null, the support library builds a new child manager on the next
                // getChildFragmentManager() call instead of reusing the one from the previous
                // host.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                // Failures here are only logged, and the detach itself has already finished.
                Logger.error(TAG,
                        "Error setting mChildFragmentManager field", e);
            }
        }
    }

}
