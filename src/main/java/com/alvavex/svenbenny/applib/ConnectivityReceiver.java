/*
 * Reports each connectivity broadcast on the default EventBus as a NetworkConnectivityEvent. Once
 * a connection is back, it unregisters itself from the activity and asks the activity to open
 * content.
 */
package com.alvavex.svenbenny.applib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;

final class ConnectivityReceiver extends BroadcastReceiver {
	final ReaderActivity activity;
	
	ConnectivityReceiver(ReaderActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without the no-connectivity extra defaults to false and so counts as
        // connected.
        boolean isDisconnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        EventBus.getDefault().post(new NetworkConnectivityEvent(!isDisconnected));

        // Unregistering here means the connected case runs only once per registration;
        // receiverRegistered is cleared alongside so the activity's flag matches.
        if (!isDisconnected) {
        	activity.unregisterReceiver(((ReaderActivity)activity).connectivityReceiver);
        	activity.receiverRegistered = false;
        	activity.openIssueOrDemo(false);
        }
    }
}
