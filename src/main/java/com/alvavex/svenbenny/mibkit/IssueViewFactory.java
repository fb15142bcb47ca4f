/*
 * Builds the view tree for one issue from the main_content layout. createIssueView scales the
 * issue's stored dimensions to the display, sizes the pager and its frame from the result,
 * attaches the fragment adapter and jumps to the requested page. It then adds a ScrubberDrawer
 * under the pager or hides it, and sets up the overlay pager or hides it. Finally it posts an
 * "Issue Opened" AnalyticsEvent and, for an issue with no verticals, makes the frame black and
 * clickable.
 */
package com.alvavex.svenbenny.mibkit;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import com.alvavex.svenbenny.mibkit.adapters.IssueFragmentAdapter;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.callbacks.IssueCallbacks;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.OverlayViewPager;
import com.alvavex.svenbenny.mibkit.views.RectPageIndicator;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;

public class IssueViewFactory
{
  private static final String TAG = IssueViewFactory.class.getSimpleName();

  /**
   * The fragment must be attached, since its resources and fragment manager are read here. The
   * method returns the inflated root without adding it to any parent.
   */
  public final View createIssueView(Fragment fragment, IssueCallbacks callbacks, int currentItem, MIBIssue issue)
  {
    LayoutInflater inflater = fragment.getLayoutInflater(null);
    View view = inflater.inflate(LayoutResources.main_content, null);
    IssueViewPager issueViewPager = (IssueViewPager)view.findViewById(IdResources.pager);
    issueViewPager.setMIBIssue(issue);
    IssueSize issueSize = new IssueSize(issue.issueHeight, issue.issueWidth);
    float scale = BlockLayoutUtils.computeScale(fragment.getResources().getDisplayMetrics(), issueSize);
    // scaledWidth comes from issueHeight and scaledHeight from issueWidth. With scale 0.5, the
    // values 2048 and 1536 give 1024 and 768, and maxSide becomes 1024; the casts drop any
    // fraction.
    int scaledWidth = (int)(issue.issueHeight * scale);
    int scaledHeight = (int)(scale * issue.issueWidth);
    int orientation = fragment.getResources().getConfiguration().orientation;
    IssueFragmentAdapter fragmentAdapter = new IssueFragmentAdapter(fragment.getFragmentManager(), issue, callbacks);
    int maxSide = Math.max(scaledWidth, scaledHeight);
    // Pager is made square unless the issue keeps its portrait size in portrait orientation
    if ((!issue.landscapeOnly) || (orientation != Configuration.ORIENTATION_PORTRAIT))
    {
      // The square sizing is skipped only for a landscapeOnly issue shown in portrait, where the
      // pager keeps the size set by the layout.
      ViewGroup.LayoutParams pagerLayoutParams = issueViewPager.getLayoutParams();
      pagerLayoutParams.height = maxSide;
      pagerLayoutParams.width = maxSide;
      issueViewPager.setLayoutParams(pagerLayoutParams);
    }
    FrameLayout frameLayout = (FrameLayout)view.findViewById(IdResources.issueViewFrame);
    // Portrait passes scaledHeight as the width and scaledWidth as the height, and landscape the
    // reverse. In the example, the frame is 768 wide by 1024 high in portrait and 1024 by 768
    // otherwise.
    frameLayout.setLayoutParams(orientation == Configuration.ORIENTATION_PORTRAIT ? new RelativeLayout.LayoutParams(scaledHeight, scaledWidth)
        : new RelativeLayout.LayoutParams(scaledWidth, scaledHeight));
    issueViewPager.setAdapter(fragmentAdapter);
    issueViewPager.setOffscreenPageLimit(issueViewPager.getResources().getInteger(IntegerResources.offscreenPageLimit));
    issueViewPager.setCurrentItem(currentItem);
    ScrubberDrawer scrubberDrawer = (ScrubberDrawer)inflater.inflate(LayoutResources.scrubber_view, null);
    if ((issue.navigationMode == NavigationMode.Default) && (issue.verticals.size() > 1))
    {
      // This branch runs only in Default mode with two or more verticals; a single vertical, or
      // none, falls to the else branch.
      scrubberDrawer.setMIBIssue(issue);
      int scrubberHeight = (int)fragment.getResources().getDimension(DimenResources.default_scrubber_height);
      // The scrubber spans the full width.
      RelativeLayout.LayoutParams scrubberLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrubberHeight);
      ((RelativeLayout)view).addView(scrubberDrawer, scrubberLayoutParams);
      // The rules are added after addView on the same params object, which the view still holds.
      scrubberLayoutParams.addRule(RelativeLayout.BELOW, IdResources.pager);
      scrubberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      // The indicator drives the pager, takes its rectangle heights from verticalWeights, and
      // forwards page changes to the drawer.
      RectPageIndicator rectPageIndicator = (RectPageIndicator)view.findViewById(IdResources.indicator);
      rectPageIndicator.setViewPager(issueViewPager);
      rectPageIndicator.setRectHeights(issue.verticalWeights);
      rectPageIndicator.setOnPageChangeListener(scrubberDrawer);
    }
    else
    {
      // In Links or LinksNoChrome mode with more than one vertical, the user cannot swipe the
      // pager; every other case leaves swiping as it was.
      if (((issue.navigationMode == NavigationMode.Links) || (issue.navigationMode == NavigationMode.LinksNoChrome)) && (issue.verticals.size() > 1))
        issueViewPager.setUserCanSwipe(false);
      // The drawer takes no space.
      scrubberDrawer.setVisibility(View.GONE);
    }
    OverlayViewPager overlayViewPager = (OverlayViewPager)view.findViewById(IdResources.overlay);
    // The overlay pager is used only when firstVertical is set. It starts at page 0 and follows
    // the same square sizing rule as the main pager.
    if (issue.firstVertical != null)
    {
      overlayViewPager.setAdapter(new IssuePagerAdapter(fragment.getFragmentManager(), issue));
      overlayViewPager.setCurrentItem(0);
      if ((!issue.landscapeOnly) || (orientation != Configuration.ORIENTATION_PORTRAIT))
      {
        ViewGroup.LayoutParams overlayLayoutParams = overlayViewPager.getLayoutParams();
        overlayLayoutParams.height = maxSide;
        overlayLayoutParams.width = maxSide;
        overlayViewPager.setLayoutParams(overlayLayoutParams);
      }
    }
    else
    {
      overlayViewPager.setVisibility(View.GONE);
    }
    AnalyticsEvent analyticsEvent = new AnalyticsEvent();
    analyticsEvent.mEventDescription = "Issue Opened";
    // The issue GUID is sent under both the "issue" and "article" keys.
    analyticsEvent.mParameters.put("issue", issue.issueGuid);
    analyticsEvent.mParameters.put("article", issue.issueGuid);
    EventBus.getDefault().post(analyticsEvent);
    if (issue.verticals.isEmpty())
    {
      // -16777216 is the ARGB int for opaque black. With no verticals, the frame itself becomes
      // the tap target that toggles the scrubber.
      frameLayout.setBackgroundColor(-16777216);
      frameLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          ScrubberEvent event = new ScrubberEvent();
          event.mAction = "toggle";
          EventBus.getDefault().post(event);
        }
      });
    }
    return view;
  }
}
