package com.alvavex.svenbenny.applib.events;

/**
 * Either a request to watch connectivity (startBroadcastReceiver) or the report of a change
 * (hasConnection).
 */
public class NetworkConnectivityEvent {
	public boolean hasConnection;
	public boolean startBroadcastReceiver;

	/**
	 * Both flags stay false; a watch request sets startBroadcastReceiver afterwards.
	 */
	public NetworkConnectivityEvent() {
	}

	public NetworkConnectivityEvent(boolean hasConnection) {
		this.hasConnection = hasConnection;
	}
}
