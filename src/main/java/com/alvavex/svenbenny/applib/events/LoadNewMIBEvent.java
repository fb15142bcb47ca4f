/*
 * Event carrying a MIB path and a starting vertical, defaulting to null and 0.
 */
package com.alvavex.svenbenny.applib.events;

public class LoadNewMIBEvent {
	public String mMIBPath;
	public int mStartVertical;
	
	public LoadNewMIBEvent() {
		mMIBPath = null;
		mStartVertical = 0;
	}
}
