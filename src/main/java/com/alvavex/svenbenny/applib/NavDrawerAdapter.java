/*
 * Builds each navigation drawer row from an (icon resource, title) pair, reusing a recycled row
 * view when one is given and inflating the nav_drawer_item layout otherwise.
 */
package com.alvavex.svenbenny.applib;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class NavDrawerAdapter extends ArrayAdapter<Pair<Integer, String>> {
	private final ReaderActivity activity;
	
	public NavDrawerAdapter(ReaderActivity activity, Context context, int resource,
			List<Pair<Integer, String>> objects) {
		// The base class gets 0 as its layout id and the resource argument is not passed on, so
		// rows come only from getView.
		super(context, 0, objects);

		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		// Assign the view we are converting to a local variable
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(LayoutResources.nav_drawer_item, null);
		}

		Pair<Integer, String> item = this.getItem(position);

		// Find the TextView and the ImageView
		TextView text = (TextView) view
				.findViewById(ViewIds.navigation_drawer_item_title);
		ImageView image = (ImageView) view
				.findViewById(ViewIds.navigation_drawer_item_icon);

		image.setImageResource(item.first);
		text.setText(item.second);
		// Storing the title as the tag lets code that holds only the row view recover its entry's
		// string.
		view.setTag(item.second);

		return view;
	}
}
