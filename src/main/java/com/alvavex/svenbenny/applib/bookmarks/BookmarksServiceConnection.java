/*
 * Connects BookmarksFragment to FavoritesService over a Messenger. On connect it stores the
 * messenger and sends message 1 carrying the fragment's replyMessenger, then builds the cursor
 * loader for the issue's bookmarks and restarts it. On disconnect it clears the messenger, so
 * onStop skips its message.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.c.a.a.a.b_2;
import com.alvavex.svenbenny.applib.services.FavoritesService;

final class BookmarksServiceConnection implements ServiceConnection
{
    final BookmarksFragment fragment;
    
    BookmarksServiceConnection(BookmarksFragment fragment)
    {
		this.fragment = fragment;
	}

    @Override
	public final void onServiceConnected(ComponentName className, IBinder service)
    {
		fragment.serviceMessenger = new Messenger(service);
		fragment.serviceBound = true;
		
        // register at the FavoritesService
        Message msg = Message.obtain(null, 1);
        msg.replyTo = fragment.replyMessenger;
        try
        {
        	fragment.serviceMessenger.send(msg);
        }
        catch(RemoteException e)
        {}
        
        FavoritesService favoritesService = FavoritesService.getInstance();
		// The query lists only rows of type "2" for the dialog's issue, ordered by vertical_num so
		// that bookmarks appear in page order; the database comes from the FavoritesService
		// singleton.
		fragment.cursorLoader= new b_2(favoritesService.getApplicationContext(),
 	    		favoritesService.database,
 	    		"select * from bookmarks where type = ? and issue_id= ? order by vertical_num",
 	    		new String[]{"2",fragment.issueId});
			
		// The loader is created before this call, because onCreateLoader() hands it to the loader
		// manager under id 42.
		fragment.getLoaderManager().restartLoader(42, null, fragment);
	}

    @Override
	public final void onServiceDisconnected(ComponentName className)
    {
		fragment.serviceMessenger = null;
		fragment.serviceBound = false;
	}
}
