/*
 * Saved view state that carries the indicator's current page through a parcel, written after the
 * superclass state; writeToParcel and the parcel constructor must keep the same field order.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class IssuePreviewPageIndicator$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<IssuePreviewPageIndicator$SavedState> CREATOR = new IssuePreviewPageIndicator$SavedState$1();

	int currentPage;

	public IssuePreviewPageIndicator$SavedState(final Parcelable superState) {
		super(superState);
	}

	private IssuePreviewPageIndicator$SavedState(final Parcel in) {
		super(in);
		currentPage = in.readInt();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(currentPage);
	}

	/**
	 * Package-visible bridge for the creator; the byte is ignored.
	 */
	IssuePreviewPageIndicator$SavedState(
			final Parcel in,
			final byte byte1) {
		this(in);
	}
}
