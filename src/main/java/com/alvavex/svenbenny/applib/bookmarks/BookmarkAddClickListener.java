/*
 * Handles the plus button in BookmarksFragment. It finds the vertical currently shown in the
 * reader's IssueViewPager. If that vertical is not yet bookmarked for the dialog's issue, it
 * passes the vertical to ReaderActivity.onPageOpened and posts a FavoriteEvent of type 1 on the
 * EventBus; a duplicate only shows a toast.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.view.View;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.StringResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.adapters.IssueFragmentAdapter;
import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;

final class BookmarkAddClickListener implements View.OnClickListener
{
    final BookmarksFragment fragment;
    
    BookmarkAddClickListener(BookmarksFragment fragment)
    {
		this.fragment = fragment;
	}

    @Override
	public final void onClick(View view)
    {
		// The pager belongs to the hosting activity's window, not to the dialog's view, so the
		// lookup goes through getActivity() and needs the fragment to be attached.
		IssueViewPager pager = (IssueViewPager) fragment.getActivity().getWindow().findViewById(ViewIds.pager);
    	VerticalFragment verticalFragment = ((IssueFragmentAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
    	// The vertical's title serves as its ID: the same string is checked for duplicates, passed
    	// to onPageOpened and sent in the event.
    	String tmpVerticalID = verticalFragment.vertical.title;
    	
    	FavoritesService favoritesService = FavoritesService.getInstance();
		if (favoritesService.isBookmarkedInVertical(fragment.issueId,tmpVerticalID))
		{
		    // show toast
		    Toast.makeText(fragment.getActivity(), StringResources.favorites_already_added, Toast.LENGTH_SHORT).show();
		}
		else
		{
    		String bookmarkName = verticalFragment.verticalName;
    		int verticalPosition = verticalFragment.position;
    
    		// Vertical als Favorit speichern
    		((ReaderActivity) fragment.getActivity()).onPageOpened(
    		    fragment.issueId, 
    		    tmpVerticalID, 
    		    bookmarkName, 
    		    verticalPosition, 
    		    2, 
    		    true
    		);
    		
    		FavoriteEvent mEvent = new FavoriteEvent();
    		// Type 1 is posted here, while BookmarkRemoveClickListener posts type 2.
    		mEvent.mType = 1;
    		mEvent.mIssueID = fragment.issueId;
    		mEvent.mVerticalID = tmpVerticalID;
    		mEvent.mVerticalPosition = verticalPosition;
    		EventBus.getDefault().post(mEvent);
		}
	}
}
