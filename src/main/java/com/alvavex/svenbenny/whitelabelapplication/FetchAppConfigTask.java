/*
 * Runnable whose run only calls ServicePlusManager.INSTANCE.fetchAppConfig(), so the config fetch
 * can be handed to any thread or executor.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

final class FetchAppConfigTask implements Runnable
{
	final IssueManager owner;

	FetchAppConfigTask(IssueManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		ServicePlusManager.INSTANCE.fetchAppConfig();
	}
}
