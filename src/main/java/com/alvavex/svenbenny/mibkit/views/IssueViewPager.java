/*
 * A ViewPager over an issue's verticals that listens on the default EventBus while attached. It
 * turns events into page changes, block scrolls, and popup, media or trigger actions on the
 * current fragment, and it posts selection events. Most handlers read the MIBIssue given to
 * setMIBIssue, so that must be set before events arrive. selectedPosition starts at -1 and is
 * seeded on first attach; after that, setCurrentItem calls and settled page scrolls go through
 * dispatchSelection, which posts a sticky VerticalSelectedEvent when the position changes. On
 * detach it unregisters and stores the current slide id of each slideshow vertical in shared
 * preferences.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.adapters.IssueFragmentAdapter;
import com.alvavex.svenbenny.mibkit.adapters.IssuePagerAdapter;
import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.IssueSelectedEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.ScrollToBlockEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class IssueViewPager extends ViewPager {

	/**
	 * -1 means not yet seeded; dispatchSelection does nothing until onAttachedToWindow copies the
	 * current item here.
	 */
	private int selectedPosition = -1;
	/**
	 * When false, the pager neither intercepts nor handles touches, so only programmatic page
	 * changes move it.
	 */
	private boolean canSwipe = true;
    private MIBIssue issue;
	
	public IssueViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(canSwipe){
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // swallow the exception and don't intercept
                return false;
            }
        } else {
            return false;
        }
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		return canSwipe && super.onTouchEvent(event);
	}
	
	@Override
    protected void onAttachedToWindow() {
        // Undone in onDetachedFromWindow, so the pager only receives events while attached.
        EventBus.getDefault().register(this);
		super.onAttachedToWindow();

		// Seeds the selection only on the first attach with an issue set; the sticky post keeps
		// the starting page available to subscribers that register later.
		if (this.selectedPosition < 0 && (issue != null)) {
            this.selectedPosition = this.getCurrentItem();
			
	    	VerticalSelectedEvent event = new VerticalSelectedEvent();
	    	event.mPosition = this.selectedPosition;
	    	event.mIssueGUID = issue.issueGuid;
	    	EventBus.getDefault().postSticky(event);
	    }
    }
	
	
	public void onEventMainThread(FavoriteEvent event) {
		IssueFragmentAdapter adapter = (IssueFragmentAdapter) getAdapter();
		// Uses the page position carried in the event, not the current page. mType 1 shows the
		// bookmark icon through alpha, and any other value hides it.
		Fragment currentFragment = adapter.getFragment(event.mVerticalPosition);
        if (currentFragment != null) {
			currentFragment.getView().findViewById(IdResources.bookmarkIcon).setAlpha(event.mType == 1? 1.0f: 0.0f);
        }
	}
	
	public void onEventMainThread(PopupEvent event) {
		IssueFragmentAdapter adapter = (IssueFragmentAdapter) getAdapter();
		VerticalFragment currentFragment = adapter.getFragment(getCurrentItem());
		// The popup is toggled on the current page and also on the overlay pager's current
		// fragment, when the issue has a first vertical and that overlay is visible.
		currentFragment.toggleBlock(event.mPopup, event.mAction);
		if (issue.firstVertical != null) {
			OverlayViewPager overlayPager = (OverlayViewPager) ((View)this.getParent()).findViewById(IdResources.overlay);
			if (overlayPager != null && (overlayPager.getVisibility() == View.VISIBLE)) {
				IssuePagerAdapter overlayAdapter = (IssuePagerAdapter) overlayPager.getAdapter();
				VerticalFragment overlayFragment = overlayAdapter.getFragmentAt(overlayPager.getCurrentItem());
				if (overlayFragment != null) {
					overlayFragment.toggleBlock(event.mPopup, event.mAction);
				}
			}
		}
	}
	
	public void onEventMainThread(MediaEvent event) {
		IssueFragmentAdapter adapter = (IssueFragmentAdapter) getAdapter();
		VerticalFragment currentFragment = adapter.getFragment(getCurrentItem());
		// Same fan-out as PopupEvent: the current page first, then the visible overlay page if
		// there is one.
		currentFragment.handleMediaEvent(event.mMediaId, event.mAction);
		if (this.issue.firstVertical != null) {
			OverlayViewPager overlayPager = (OverlayViewPager) ((View)this.getParent()).findViewById(IdResources.overlay);
			if ((overlayPager != null) && (overlayPager.getVisibility() == View.VISIBLE)) {
				IssuePagerAdapter overlayAdapter = (IssuePagerAdapter) overlayPager.getAdapter();
				VerticalFragment overlayFragment = overlayAdapter.getFragmentAt(overlayPager.getCurrentItem());
				if (overlayFragment != null) {
					overlayFragment.handleMediaEvent(event.mMediaId, event.mAction);
				}
			}
		}
	}
	
    public void onEventMainThread(JumpEvent event) {
        Logger.log("JumpEvent", "path: " + event.mPath);

        // Four path forms are tried in order; isHandled stops a later form from also running once
        // an earlier one has acted.
        boolean isHandled = false;

		// try jumping to page index
    	if (event.mPath == null && event.mVerticalPosition != -1 && event.mVerticalPosition >= 0 && event.mVerticalPosition < getAdapter().getCount()) {
            // A null path with an in-range position selects that page directly; with 5 pages,
            // position 3 jumps to page 3, while position 5 falls through unhandled.
            this.setCurrentItem(event.mVerticalPosition);
            isHandled = true;
        }

        // try scrolling to top
        if (!isHandled && event.mPath != null && event.mPath.equals("/")) {
            IssueFragmentAdapter adapter = (IssueFragmentAdapter) getAdapter();
            VerticalFragment fragment = adapter.getFragment(getCurrentItem());
            fragment.scrollToBlock("$top");
            isHandled = true;
        }
        
        // try jump/scroll to block on current page
        if (!isHandled && event.mPath != null && event.mPath.startsWith("//")) {
            IssueFragmentAdapter adapter = (IssueFragmentAdapter) getAdapter();
            VerticalFragment fragment = adapter.getFragment(getCurrentItem());
            // For "//intro" the split gives ["", "intro"], so index 1 is the block id scrolled to
            // on the current page.
            String blockId = event.mPath.split("//")[1];
            fragment.scrollToBlock(blockId);
            isHandled = true;
        }

		// try jump/scroll to block on certain page
		if (!isHandled && !TextUtils.isEmpty(event.mPath) && event.mPath.substring(0,1).equals("/")) {
			// Path form /page/block/action, e.g. "/$next/gallery/play" splits into ["", "$next",
			// "gallery", "play"]. The page part is resolved first, and a negative result means no
			// page matched.
			int verticalPosition = resolvePagePosition(event);
			if (verticalPosition < 0) {
	    		VerticalListElement currentVertical = this.issue.firstVertical;
	    		String jumpToVerticalId = event.mPath.split("/")[1];
	    		if (currentVertical != null && jumpToVerticalId != null &&
                        currentVertical.thumbnail.equals(jumpToVerticalId)) {
                    // nothing is done for the current vertical
	    		}
            } else {
                String[] parts = event.mPath.split("/");
                // The page change happens here. The block scroll is posted as a sticky
                // ScrollToBlockEvent carrying the target position, so it stays available to
                // subscribers that register after the page change.
                this.setCurrentItem(verticalPosition);
                if (parts.length > 2 && parts[2] != null) {
                    ScrollToBlockEvent scrollEvent = new ScrollToBlockEvent();
                    scrollEvent.mPosition = verticalPosition;
                    scrollEvent.mBlockID = parts[2];
                    if (parts.length > 3) {
                        scrollEvent.mAction = parts[3];
                    }
                    EventBus.getDefault().postSticky(scrollEvent);
                }
            }
		}
    }

    public void onEventMainThread(TriggerEvent event) {
        Logger.log("TriggerEvent", "triggerId: " + event.mTriggerId);

        IssueFragmentAdapter adapter = (IssueFragmentAdapter) getAdapter();
        VerticalFragment fragment = adapter.getFragment(getCurrentItem());
        // Same fan-out as PopupEvent: the current page, then the visible overlay page.
        fragment.triggerClickableArea(event.mTriggerId);
		if (this.issue.firstVertical != null) {
			OverlayViewPager overlayPager = (OverlayViewPager) ((View)this.getParent()).findViewById(IdResources.overlay);
			if ((overlayPager != null) && (overlayPager.getVisibility() == View.VISIBLE)) {
				IssuePagerAdapter overlayAdapter = (IssuePagerAdapter) overlayPager.getAdapter();
				VerticalFragment overlayFragment = overlayAdapter.getFragmentAt(overlayPager.getCurrentItem());
				if (overlayFragment != null) {
					overlayFragment.triggerClickableArea(event.mTriggerId);
				}
			}
		}

    }
	
	private int resolvePagePosition(JumpEvent event) {
		// Returns -1 when the segment matches no keyword and no vertical's thumbnail. Keywords
		// stay inside the adapter: with 5 pages and current page 4, $next stays 4; on page 0,
		// $previous stays 0; $last gives 4.
		int position = -1;
        String[] parts = event.mPath.split("/");
        String targetPageId = parts[1];
        if (targetPageId.equals("$current")) {
            position = getCurrentItem();
        } else if (targetPageId.equals("$next")) {
            position = getCurrentItem() + 1;
            if (getAdapter().getCount() <= position) {
	    		position = getCurrentItem();
            }
        } else if (targetPageId.equals("$previous")) {
            position = getCurrentItem() - 1;
            if (position < 0) {
	    		position = 0;
            }
        } else if (targetPageId.equals("$first")) {
            position = 0;
        } else if (targetPageId.equals("$last")) {
            position = getAdapter().getCount() - 1;
        }
        
        if (position == -1) {
            // Plain ids are matched against each vertical's thumbnail in list order, and the first
            // match wins. With an empty adapter, $last yields -1 and also lands in this search.
            ArrayList<VerticalListElement> verticals = issue.verticals;
	        for (int i=0; i < verticals.size(); i++) {
	        	if (verticals.get(i).thumbnail.equals(targetPageId)) {
	        		position =  i;
                    break;
	        	}
	        }
        }
		return position;
    }


	public void onEventMainThread(IssueSelectedEvent event) {
		// Answers a selection query: the matching issue reports its stored position and any other
		// issue reports -1, both as non-sticky posts.
		if (this.issue.issueGuid.equals(event.mIssueGUID)) {
			VerticalSelectedEvent vevent = new VerticalSelectedEvent();
			vevent.mPosition = selectedPosition;
			vevent.mIssueGUID = event.mIssueGUID;
			EventBus.getDefault().post(vevent);
		} else {
			VerticalSelectedEvent vevent = new VerticalSelectedEvent();
			vevent.mPosition = -1;
			vevent.mIssueGUID = event.mIssueGUID;
			EventBus.getDefault().post(vevent);
		}
	}
	
	public void onEventMainThread(HotZoneEvent event) {
		//isect the hotzone
		boolean hotZones = ((this.issue.flags & event.mZone) != 0);
		if (hotZones) {
			Logger.log("HotZoneEvent", "got hot-zone event: " + event.mZone);
			if ((event.mZone & 4) != 0) {
				// Moves relative to selectedPosition rather than getCurrentItem; dispatchSelection
				// ignores a target outside the adapter's range.
				this.setCurrentItem(selectedPosition + 1);
			} else if ((event.mZone & 1) != 0) {
				this.setCurrentItem(selectedPosition - 1);
			} else if ((event.mZone & 2) != 0) {
				IssueFragmentAdapter adapter = (IssueFragmentAdapter) getAdapter();
				VerticalFragment fragment = adapter.getFragment(getCurrentItem());
				fragment.scrollToBlock("$top");
			}
		} else {
			EventBus.getDefault().post(new SingleTapEvent());
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
		
		//Persist the current slide of each slideshow vertical
		Context context = this.getContext();
		SharedPreferences prefs = context.getSharedPreferences("com.alvavex.svenbenny.mibkit.VerticalFragment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing first drops every key in this preference file, so only slideshows saved during
		// this detach keep a slide id.
		editor.clear();
		
		IssueFragmentAdapter adapter = (IssueFragmentAdapter)getAdapter();
		final int count = adapter.getCount();
		
		for (int p=0;p < count;++p){
			// Pages without a fragment are skipped, and because of the clear above they lose any
			// stored slide.
			VerticalFragment fragment = adapter.getFragment(p);
			
			if (fragment != null){
				//Persist slideshow state (only slideshows)
				boolean IsSlideShow = false;
				if(fragment.vertical != null){
					IsSlideShow = fragment.vertical.getDeck() != null;
				} else {
					IsSlideShow = false;
				}
				
				if (IsSlideShow) {
					// Keys look like vertical_2_currentSlideId, built from the fragment's own
					// position field; null or empty slide ids are not stored.
					String prefIdBase = "vertical_"+fragment.position;
					String slideShowState = fragment.currentSlideId;
		
					if (slideShowState != null && !slideShowState.equals(""))
						editor.putString(prefIdBase+"_currentSlideId", slideShowState);
				}

			}
		}
		// apply commits in memory and writes to disk asynchronously, so detach does not wait on
		// storage.
		editor.apply();
	}
	
	/** Never animates while the issue is locked. */
	@Override
	public final void setCurrentItem(int pos, boolean animation) {

		super.setCurrentItem(pos, issue.locked ? false : animation);
        // Offset 0 lets dispatchSelection treat a programmatic change as settled even while an
        // animated scroll is still running.
        this.dispatchSelection(pos, 0.0f);
    }
    
    @Override
	public void setCurrentItem(int pos) {
        // Mirrors the two-argument form; when unlocked, the superclass default animation is used.
        if (issue.locked) {
            super.setCurrentItem(pos, false);
        } else {
            super.setCurrentItem(pos);
        }
		dispatchSelection(pos, 0.0f);
	} 

    @Override
    protected final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Only scroll callbacks with zero offset, meaning a page resting exactly in place, can
        // change the selection.
        dispatchSelection(position, positionOffset);
    }

    private void dispatchSelection(int pos, float offset) {
        // Posts only after seeding, for an in-range position that differs from the selection and
        // has no partial offset. With selection 2, settling on 3 posts 3, and a second settle on 3
        // posts nothing.
        if (this.selectedPosition != -1 && pos >= 0 && pos < this.getAdapter().getCount() &&
                (this.selectedPosition != pos) && (offset == 0.0f)) {
            this.selectedPosition = pos;
            VerticalSelectedEvent event = new VerticalSelectedEvent();
            event.mPosition = pos;
            event.mIssueGUID = this.issue.issueGuid;
            EventBus.getDefault().postSticky(event);
        }
    }
	
	public void setUserCanSwipe(boolean swipe)
	{
		canSwipe = swipe;
	}

    public void setMIBIssue(MIBIssue issue) {
        // Also decides whether onAttachedToWindow seeds the selection, which only happens when an
        // issue is set.
        this.issue = issue;
    }
}
