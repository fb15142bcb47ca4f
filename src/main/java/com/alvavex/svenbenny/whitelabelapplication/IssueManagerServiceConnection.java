/*
 * Connects IssueManager to a bound service through a Messenger. On connect it stores the service
 * messenger and sets serviceBound. It then sends a message with what 1 whose replyTo is the
 * owner's replyMessenger, so the service can answer the owner. On disconnect it clears both
 * fields.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class IssueManagerServiceConnection implements ServiceConnection
{
	final IssueManager owner;

	IssueManagerServiceConnection(IssueManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		owner.serviceMessenger = new Messenger(service);
		owner.serviceBound = true;
		final Message message = Message.obtain(null, 1);
		message.replyTo = owner.replyMessenger;
		// A RemoteException from the send is swallowed, and serviceBound stays true.
		try
		{
			owner.serviceMessenger.send(message);
		} catch (RemoteException ignored)
		{

		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		owner.serviceMessenger = null;
		owner.serviceBound = false;
	}
}
