/*
 * Handles a row's remove button in the bookmark list. Using the issue, vertical and position
 * captured when FavoritesAdapter bound the row, it calls ReaderActivity.onVerticalSelected and
 * then posts a FavoriteEvent of type 2.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.view.View;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent;

final class BookmarkRemoveClickListener implements View.OnClickListener
{
    final FavoritesAdapter adapter;
	final String issueId;
	final String verticalId;
	final int position;
    
    BookmarkRemoveClickListener(FavoritesAdapter adapter, String issueId, String verticalId, int position)
    {
        this.adapter = adapter;
		this.issueId = issueId;
		this.verticalId = verticalId;
		this.position = position;
	}

    @Override
	public final void onClick(View view)
    {
    	// The adapter's activity is cast to ReaderActivity, so this listener works only in lists
    	// hosted by that activity.
    	final ReaderActivity readerActivity = (ReaderActivity) adapter.activity; 
    	readerActivity.onVerticalSelected(issueId, verticalId);
        
    	final FavoriteEvent event = new FavoriteEvent();
        // Type 2 pairs with the type 1 that BookmarkAddClickListener posts.
        event.mType = 2;
        event.mIssueID = issueId;
    	event.mVerticalID = verticalId;
		event.mVerticalPosition = position;
        EventBus.getDefault().post(event);
	}
}
