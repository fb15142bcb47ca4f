package com.alvavex.svenbenny.applib.events;

/**
 * Asks the activity to show the screen whose drawer title is fragment.
 */
public class SwitchFragmentEvent {
	/**
	 * A drawer title, not a class name, so it must match the title text exactly.
	 */
	public String fragment;

	public SwitchFragmentEvent(String fragment) {
		this.fragment = fragment;
	}
}
