/*
 * Jumps to a tapped bookmark: it reads vertical_num from the cursor row at the tapped position,
 * posts that value as a JumpEvent on the EventBus and closes the bookmarks dialog.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.events.JumpEvent;

final class BookmarksItemClickListener implements AdapterView.OnItemClickListener
{
    final BookmarksFragment fragment;
    
    BookmarksItemClickListener(BookmarksFragment fragment)
    {
		this.fragment = fragment;
	}

    @Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Cursor cursor = (Cursor)fragment.adapter.getCursor();
        // The adapter shows cursor row n at list position n, so the click position can be used
        // directly as the cursor row.
        cursor.moveToPosition(position);                    
        int verticalPosition = cursor.getInt(cursor.getColumnIndex("vertical_num"));
        
        JumpEvent mEvent = new JumpEvent();
        mEvent.mVerticalPosition =verticalPosition;
        EventBus.getDefault().post(mEvent);
        
        fragment.dismiss();
	}
}
