package com.alvavex.svenbenny.applib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Keeps the activity's service messenger and isStarted flag in step with the bound service.
 */
final class ReaderServiceConnection implements ServiceConnection {
	final ReaderActivity activity;
	
	ReaderServiceConnection(ReaderActivity activity)
	{
		super();
		this.activity = activity;
	}	
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// called when the connection with the service is established
		activity.serviceMessenger = new Messenger(service);
		activity.isStarted = true;
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// called when the connection with the service disconnects 
		// unexpectedly
		activity.serviceMessenger = null;
		// Cleared together with the messenger so callers checking isStarted never use a stale
		// messenger.
		activity.isStarted = false;
	}
}
