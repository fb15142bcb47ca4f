/*
 * Parcelable creator that rebuilds IssuePreviewPageIndicator$SavedState objects from a parcel and
 * allocates arrays of them when the framework asks.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.os.Parcel;
import android.os.Parcelable;

final class IssuePreviewPageIndicator$SavedState$1 implements Parcelable.Creator {
	IssuePreviewPageIndicator$SavedState$1() {
	}

	@Override
	public final Object createFromParcel(
			final Parcel in) {
		// The byte argument has no meaning and only reaches the package-visible constructor.
		return new IssuePreviewPageIndicator$SavedState(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(
			final int size) {
		return new IssuePreviewPageIndicator$SavedState[size];
	}
}
