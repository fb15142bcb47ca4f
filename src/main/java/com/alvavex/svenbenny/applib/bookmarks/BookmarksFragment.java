package com.alvavex.svenbenny.applib.bookmarks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ac;
import android.support.v4.app.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.c.a.a.a.b_2;
import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.StyleResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;

/**
 * Dialog listing the bookmarks of the open issue. It talks to FavoritesService through messengers
 * and loads rows with a cursor loader.
 */
public final class BookmarksFragment extends n implements ac
{

    String issueId;
    b_2 cursorLoader;
    
    Messenger serviceMessenger;
	/**
	 * Set and cleared by BookmarksServiceConnection.
	 */
	boolean serviceBound;
    
    /** Nachrichten von Service. */
    final Messenger replyMessenger = new Messenger(new BookmarksHandler(this));
    /** Service Verbindung. */
	private ServiceConnection serviceConnection = new BookmarksServiceConnection(this);
    
	FavoritesAdapter adapter;
	
	@Override
	public final void a(android.support.v4.a.c_2 loader, Object data)
	{
	    Cursor cursor = (Cursor)data;
	    // The adapter replaces its cursor with the newly loaded one and does not close the one it
	    // replaces.
	    adapter.swapCursor(cursor);
	}

	public static BookmarksFragment newInstance()
    {
    	BookmarksFragment fragment = new BookmarksFragment();
		
		// Sets the dialog style before the dialog is shown.
		fragment.a(1, 0);
		
		return fragment;
    }
	
	@Override
	public final android.support.v4.a.c_2<Cursor> a()
	{
	    return cursorLoader;
	}

	@Override
	public final void f_()
	{
        // Drops the cursor when the loader resets, so the list no longer reads from it.
        adapter.swapCursor(null);
	}
	
    @Override
	public final Dialog c(Bundle savedInstanceState)
    {
		Dialog dialog = super.c(savedInstanceState);
		dialog.getWindow().getAttributes().windowAnimations=StyleResources.BookmarksAnimationStyle; 
		
		// Hide status bar
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		final IssueFragment issueFragment = (IssueFragment) B.a(ReaderActivity.nowReadingTitle);
		
		if(issueFragment != null && issueFragment.issue != null)
		{
		    issueId = issueFragment.issue.path;
		}
		else
		{
		    // Without an open issue the dialog is closed at once.
		    a(true);
		}
		
		return dialog;
	}

    @Override
    public final void e_()
    {
    	super.e_();
    	
    	// Bind the Service to communicate with it.
		C.bindService(new Intent(C, FavoritesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
    
    @Override
    public final void c()
    {
        super.c();
        
    	// Unregister from the FavoritesService
        if(serviceMessenger != null)
        {
        	// Message 2 unregisters the reply messenger that was registered with 1 on connect.
        	Message msg = Message.obtain(null, 2);
            msg.replyTo = replyMessenger;
            try
            {
    			serviceMessenger.send(msg);
            }
            catch(RemoteException e)
            {}
        }
        
        // Unbind from FavoritesService
        C.unbindService(serviceConnection);
    }

    @Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View fragmentView = inflater.inflate(LayoutResources.favorites_dialog, null);
    	
    	ListView bookmarksListView = (ListView) fragmentView.findViewById(ViewIds.bookmarksListView);
		
        String[] fromArray = new String[] {"bookmark_name"};
        int[] toArray = new int[] {ViewIds.vertical_name};
		// The list starts empty and is filled when the loader delivers a cursor.
		adapter = new FavoritesAdapter(C, LayoutResources.favorites_item, null, fromArray, toArray, 2);
		bookmarksListView.setAdapter(adapter);
		bookmarksListView.setOnItemClickListener(new BookmarksItemClickListener(this));
		
		ImageView addBookmarkButton = (ImageView) fragmentView.findViewById(ViewIds.favorites_plus_button);
    	addBookmarkButton.setOnClickListener(new BookmarkAddClickListener(this));
    	
        return fragmentView;
    }
}
