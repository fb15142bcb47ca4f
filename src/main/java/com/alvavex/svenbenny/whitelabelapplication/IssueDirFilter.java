/*
 * File filter that accepts only existing directories that contain an issue.xml file.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import java.io.File;
import java.io.FileFilter;

final class IssueDirFilter implements FileFilter
{
	@Override
	public final boolean accept(File candidate)
	{
		if (candidate.exists() && candidate.isDirectory())
		{
			// The path is built with the platform separator, e.g. directory 'issues/42' is
			// accepted only if 'issues/42/issue.xml' exists.
			return (new File((new StringBuilder()).append(candidate.getPath()).append(File.separator).append("issue.xml").toString())).exists();
		}
		else
		{
			return false;
		}
	}

	IssueDirFilter()
	{
	}
}
