/*
 * Parcelable view state that appends the indicator's current page after the superclass state;
 * RectPageIndicator fills it when saving and reads it back when restoring.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state holding the indicator's current page.
 */
class SavedState
        extends View.BaseSavedState {

    /**
     * Android rebuilds parcelled state through this static CREATOR field.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

    int currentPage;

    SavedState(Parcel in) {
        super(in);
        // Read right after the superclass part, the same order in which writeToParcel writes it.
        currentPage = in.readInt();
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(currentPage);
    }
}
