/*
 * Couples the navigation drawer to the action bar. While the drawer slides, the bar's
 * ColorDrawable is blended from its resting color toward opaque black; when the drawer closes, the
 * resting color is restored and the drawer is locked shut. The resting color is solid_grey_40 when
 * the fragment back stack holds more than one entry, otherwise the custom action bar color.
 * Opening posts an IssueSelectedEvent with no GUID; closing posts one with the GUID of the issue
 * being read when the top back-stack entry is the now-reading fragment.
 */
package com.alvavex.svenbenny.applib;

import android.animation.IntEvaluator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.mibkit.events.IssueSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

public class DrawerToggle extends ActionBarDrawerToggle {
    private final ReaderActivity activity;
    private final DrawerLayout drawerLayout;
    /**
     * Reused across slide callbacks; evaluate returns start + fraction * (end - start), truncated
     * to an int.
     */
    private final IntEvaluator evaluator = new IntEvaluator();
    private final ColorDrawable backgroundDrawable;

    public DrawerToggle(ReaderActivity activity, DrawerLayout drawerLayout,
                   int drawerImageRes, int openDrawerContentDescRes,
                   int closeDrawerContentDescRes, ColorDrawable backgroundDrawable) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.backgroundDrawable = backgroundDrawable;
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset)
    {
        super.onDrawerSlide(drawerView, slideOffset);

        int startColor = activity.getResources().getColor(ColorResources.custom_actionbar_background_color);

        if (activity.fragmentManager.getBackStackEntryCount() > 1)
            startColor = activity.getResources().getColor(ColorResources.solid_grey_40);

        // Each channel moves linearly with slideOffset, from the resting color to 255 for alpha
        // and 0 for red, green and blue. With slideOffset 0.5 and a red of 200, red becomes 200 +
        // 0.5 * (0 - 200) = 100; at 1.0 the bar is opaque black.
        int alpha = evaluator.evaluate(slideOffset, Color.alpha(startColor), 255);
        int red = evaluator.evaluate(slideOffset, Color.red(startColor), 0);
        int green = evaluator.evaluate(slideOffset, Color.green(startColor), 0);
        int blue = evaluator.evaluate(slideOffset, Color.blue(startColor), 0);

        int color = Color.argb(alpha, red, green, blue);
        this.backgroundDrawable.setColor(color);
        // Below API level 17, toggle the title on and off again to refresh the action bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.activity.getActionBar().setDisplayShowTitleEnabled(true);
            this.activity.getActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public final void onDrawerOpened(View view)
    {
        super.onDrawerOpened(view);
        // Unlocked while open so the drawer can be swiped shut; onDrawerClosed locks it closed
        // again so a swipe cannot open it.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        this.activity.invalidateOptionsMenu();

        IssueSelectedEvent event = new IssueSelectedEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public final void onDrawerClosed(View view)
    {
        super.onDrawerClosed(view);
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.activity.invalidateOptionsMenu();

        if (activity.fragmentManager.getBackStackEntryCount() > 1)
            this.backgroundDrawable.setColor(activity.getResources().getColor(ColorResources.solid_grey_40));
        else
            this.backgroundDrawable.setColor(activity.getResources().getColor(ColorResources.custom_actionbar_background_color));

        this.activity.getActionBar().setBackgroundDrawable(backgroundDrawable);

        // Reads the top back-stack entry; only when its name equals ReaderActivity.nowReadingTitle
        // is the fragment with that tag looked up and its issue's GUID posted.
        FragmentManager.BackStackEntry issueFragmentEntry = activity.fragmentManager.getBackStackEntryAt(activity.fragmentManager.getBackStackEntryCount() - 1);

        if (issueFragmentEntry != null && issueFragmentEntry.getName() != null && issueFragmentEntry.getName().equals(ReaderActivity.nowReadingTitle)) {
            IssueFragment fragment = (IssueFragment)activity.fragmentManager.findFragmentByTag(ReaderActivity.nowReadingTitle);
            MIBIssue issue = fragment.issue;

            IssueSelectedEvent event = new IssueSelectedEvent();

            event.mIssueGUID = issue.issueGuid;

            EventBus.getDefault().post(event);
        }
    }
}
