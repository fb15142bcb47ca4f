/*
 * Receives the replies sent to BookmarksFragment.replyMessenger. Codes 3 and 4 both call
 * onContentChanged on the fragment's loader so the list reloads, and any other code goes to
 * Handler's default handling.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.os.Handler;
import android.os.Message;

final class BookmarksHandler extends Handler
{
    final BookmarksFragment fragment;
    
    BookmarksHandler(BookmarksFragment fragment)
    {
		this.fragment = fragment;
	}

    @Override
	public final void handleMessage(Message msg)
    {
		switch (msg.what)
        {
			case 3:
			case 4:
			    fragment.cursorLoader.onContentChanged();
				break;
			default:
				super.handleMessage(msg);
		}
	}
}
