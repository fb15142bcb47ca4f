/*
 * Handles taps in the navigation drawer list by mapping the tapped position to an entry of the
 * wrapped adapter. The entry's string goes to the activity as the issue tag, and the row is marked
 * checked.
 */
package com.alvavex.svenbenny.applib;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	private final ReaderActivity activity;
	
	DrawerItemClickListener(ReaderActivity activity) {
		this.activity = activity;
	}
    
	@Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) parent.getAdapter();
		ArrayAdapter<Pair<Integer, String>> adapter = (ArrayAdapter<Pair<Integer, String>>) headerAdapter.getWrappedAdapter();
		
		// Position 0 is the list header, so adapter item i sits at position i+1; a tap at position
		// 3 reads item 2, and taps outside 1..count are ignored. setItemChecked keeps the
		// unadjusted position because the list counts the header.
		if((position > 0) && (position <= adapter.getCount()))
		{
			Pair<Integer, String> selectedItem = adapter.getItem(position-1);
			activity.setIssueTag(selectedItem.second);
			activity.drawerList.setItemChecked(position, true);
		}
    }
}
