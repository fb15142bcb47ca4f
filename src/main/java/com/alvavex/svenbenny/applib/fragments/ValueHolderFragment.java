/*
 * Acts as a headless, retained fragment that works as a keyed box: getOrAdd finds or adds one
 * under a tag, and its value survives activity recreation.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class ValueHolderFragment<T> extends Fragment {
	@SuppressWarnings("unchecked")
	public static <T> ValueHolderFragment<T> getOrAdd(final FragmentManager fm, final String tag) {
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new ValueHolderFragment<T>();
			// commit() runs later, so findFragmentByTag cannot see this instance until the
			// transaction executes.
			fm.beginTransaction().add(fragment, tag).commit();
		}

		// Unchecked cast: T is not verified, and a new holder's value starts as null.
		return (ValueHolderFragment<T>) fragment;
	}
	public T value;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Keep this fragment and its value across configuration changes
        setRetainInstance(true);
	}
}
