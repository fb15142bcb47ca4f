/*
 * Creator behind SavedState.CREATOR: rebuilds one SavedState from a parcel or allocates an array
 * of them.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SavedState[size];
    }
}
