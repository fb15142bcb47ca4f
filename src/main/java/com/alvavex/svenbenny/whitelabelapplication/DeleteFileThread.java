/*
 * Deletes one file on its own thread through FileUtils.deleteQuietly, so the caller does not wait
 * and any failure is silently ignored.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import java.io.File;

import org.apache.commons.io.FileUtils;

final class DeleteFileThread extends Thread
{
	final File file;
	final IssueManager owner;

	DeleteFileThread(final IssueManager issueManager, final File file)
	{
		super();
		owner = issueManager;
		this.file = file;
	}

	@Override
	public final void run()
	{
		FileUtils.deleteQuietly(file);
	}
}
