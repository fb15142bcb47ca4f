/*
 * Shows the current issue's bookmarks as a full-screen dialog. onCreateDialog takes the issue path
 * from the IssueFragment being read, or dismisses the dialog when there is none. onStart binds
 * FavoritesService. BookmarksServiceConnection then sends message 1 with replyMessenger, builds
 * cursorLoader and restarts loader 42, whose cursor reaches FavoritesAdapter through
 * onLoadFinished. BookmarksHandler reloads the list when the service replies with 3 or 4, and
 * onStop sends message 2 before unbinding.
 */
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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

public final class BookmarksFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Path of the issue being read, set in onCreateDialog; it stays null when the dialog dismisses
     * itself.
     */
    String issueId;
    /**
     * Null until the service connects. BookmarksServiceConnection creates it before restarting the
     * loader, and BookmarksHandler calls onContentChanged on it.
     */
    b_2 cursorLoader;
    
    /**
     * Set while the service is connected and cleared on disconnect; onStop messages the service
     * only when it is non-null.
     */
    Messenger serviceMessenger;
	boolean serviceBound;
    
    /** Nachrichten von Service. */
    final Messenger replyMessenger = new Messenger(new BookmarksHandler(this));
    /** Service Verbindung. */
	private ServiceConnection serviceConnection = new BookmarksServiceConnection(this);
    
	/**
	 * Created in onCreateView without a cursor; the loader callbacks swap cursors in and out.
	 */
	FavoritesAdapter adapter;
	
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
	    Cursor cursor = data;
	    // swapCursor does not close the old cursor, which leaves closing it to the loader that
	    // owns it.
	    adapter.swapCursor(cursor);
	}

	public static BookmarksFragment newInstance()
    {
    	BookmarksFragment fragment = new BookmarksFragment();
		
		// STYLE_NO_TITLE with theme 0 keeps the default theme and removes the dialog title.
		fragment.setStyle(STYLE_NO_TITLE, 0);
		
		return fragment;
    }
	
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
	    // The id and args are ignored and the loader already built on connect is handed back, so
	    // restartLoader must not run before that loader exists.
	    return cursorLoader;
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader)
	{
        // Dropping the cursor here stops the adapter from reading a cursor the loader is about to
        // release.
        adapter.swapCursor(null);
	}
	
    @Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().getAttributes().windowAnimations=StyleResources.BookmarksAnimationStyle; 
		
		// Hide status bar
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		final IssueFragment issueFragment = (IssueFragment) getFragmentManager().findFragmentByTag(ReaderActivity.nowReadingTitle);
		
		if(issueFragment != null && issueFragment.issue != null)
		{
		    issueId = issueFragment.issue.path;
		}
		else
		{
		    // With no open issue there is nothing to list, so the dialog closes;
		    // dismissAllowingStateLoss works even after state has been saved.
		    dismissAllowingStateLoss();
		}
		
		return dialog;
	}

    @Override
    public final void onStart()
    {
    	// The bind here pairs with the unbind in onStop, so each start/stop cycle holds one
    	// binding.
    	super.onStart();
    	
    	// Bind the Service to communicate with it.
		getActivity().bindService(new Intent(getActivity(), FavoritesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
    
    @Override
    public final void onStop()
    {
        super.onStop();
        
    	// Unregister from the FavoritesService
        if(serviceMessenger != null)
        {
        	// Message 2 carries the same replyMessenger that message 1 carried when the service
        	// connected.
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
        getActivity().unbindService(serviceConnection);
    }

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View fragmentView = inflater.inflate(LayoutResources.favorites_dialog, null);
    	
    	ListView bookmarksListView = (ListView) fragmentView.findViewById(ViewIds.bookmarksListView);
		
        String[] fromArray = new String[] {"bookmark_name"};
        int[] toArray = new int[] {ViewIds.vertical_name};
		// The from/to arrays map bookmark_name to vertical_name, although FavoritesAdapter.getView
		// sets that text itself; the 2 is stored as the adapter's viewMode.
		adapter = new FavoritesAdapter(getActivity(), LayoutResources.favorites_item, null, fromArray, toArray, 2);
		bookmarksListView.setAdapter(adapter);
		bookmarksListView.setOnItemClickListener(new BookmarksItemClickListener(this));
		
		ImageView addBookmarkButton = (ImageView) fragmentView.findViewById(ViewIds.favorites_plus_button);
    	addBookmarkButton.setOnClickListener(new BookmarkAddClickListener(this));
    	
        return fragmentView;
    }
}
