package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Asks the activity to decompress an issue archive; a null destination means the decompressor's
 * default directory for the archive.
 */
public class DecompressIssueEvent {

	/**
	 * Public and mutable; the constructor stores the path as given, without checks.
	 */
	public String mMIBFilePath;

	public String mDestinationDirectory;

	public DecompressIssueEvent(String mibFilePath, String destinationDirectory) {
		mMIBFilePath = mibFilePath;
		mDestinationDirectory = destinationDirectory;
	}
}
