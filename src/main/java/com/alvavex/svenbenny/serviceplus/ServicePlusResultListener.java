/*
 * Callback pair that reports an operation's end, with or without a success flag.
 */
package com.alvavex.svenbenny.serviceplus;

public interface ServicePlusResultListener {
	void onCompleteWithSuccess(boolean success);
	void onComplete();
}
