/*
 * Holds one tracker entry: type picks the EventTracker case, and value and extra configure it.
 */
package com.alvavex.svenbenny.applib.analytics;

public final class TrackerConfig 
{
    public int type;
	public String value;
	public String extra;
}
