/*
 * Event holding a single integer visibility value, set at construction.
 */
package com.alvavex.svenbenny.applib.events;

public class ToggleMenuItemVisbilityEvent
{
	public int visibility;
	
	public ToggleMenuItemVisbilityEvent(int visibility)
	{
		this.visibility = visibility;
	}
}
