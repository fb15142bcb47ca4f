/*
 * Parcelable snapshot of a scroll view's state: the scroll offset, a nested adapter state and the
 * view's visibility, written after the base view state. The parcel constructor and writeToParcel
 * must keep the same order of int, parcelable, int. The creator sends parcel reads to the
 * constructor, which falls back to this class's own loader when none is given so the nested
 * parcelable can be rebuilt.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.view.View;

public class TowerScrollView$SavedState extends View.BaseSavedState {

	int scrollPosition;
	Parcelable childState;
	ClassLoader classLoader;
	int visibility;

	public static final Parcelable.Creator<TowerScrollView$SavedState> CREATOR = ParcelableCompat
			.newCreator(new ParcelableCompatCreatorCallbacks<TowerScrollView$SavedState>() {
				public TowerScrollView$SavedState createFromParcel(Parcel in, ClassLoader loader) {
					return new TowerScrollView$SavedState(in, loader);
				}

				public TowerScrollView$SavedState[] newArray(int size) {
					return new TowerScrollView$SavedState[size];
				}
			});

	TowerScrollView$SavedState(Parcel in, ClassLoader loader) {
		super(in);
		if (loader == null) {
			loader = getClass().getClassLoader();
		}
		this.scrollPosition = in.readInt();
		this.childState = in.readParcelable(loader);
		this.visibility = in.readInt();
		classLoader = loader;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.scrollPosition);
		out.writeParcelable(this.childState, flags);
		out.writeInt(this.visibility);
	}

	public String toString() {
		return "TowerScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " position="
				+ this.scrollPosition + "}";
	}

	public TowerScrollView$SavedState(Parcelable superState) {
		super(superState);
	}
}
