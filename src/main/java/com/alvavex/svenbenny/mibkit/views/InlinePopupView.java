/*
 * A FrameLayout that carries its own visibility through instance-state save and restore.
 * onSaveInstanceState wraps the parent state in a SavedState holding getVisibility().
 * onRestoreInstanceState unwraps it, gives the inner state to the superclass, then reapplies the
 * visibility.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FrameLayout;

public class InlinePopupView extends FrameLayout {

    public InlinePopupView(Context context) {
        super(context, null, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable saveState = super.onSaveInstanceState();
        InlinePopupView.SavedState luSavedState =
                new InlinePopupView.SavedState(saveState);
        luSavedState.visibility = getVisibility();
        return(luSavedState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not built by this class, such as a plain superclass state, is passed through
        // unchanged and the current visibility is kept.
        if (!(state instanceof InlinePopupView.SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            InlinePopupView.SavedState luSavedState = (InlinePopupView.SavedState)state;
            // The superclass must get back its own inner state, not the wrapper, or its restore
            // would not recognise the object.
            super.onRestoreInstanceState(luSavedState.getSuperState());
            setVisibility(luSavedState.visibility);
        }
    }

    public static class SavedState extends BaseSavedState {
        int visibility;

        /**
         * Reads the super state, then the visibility written after it.
         */
        public SavedState(Parcel in) {
            super(in);
            visibility = in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Must come after super.writeToParcel, because the Parcel constructor reads the super
            // state first and then expects this int.
            dest.writeInt(visibility);
        }

        @Override
        public String toString() {
            return("InlinePopupView.SavedState{"+
                    Integer.toHexString(System.identityHashCode(this))+
                    "visibility: "+visibility+"}");
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return(new SavedState(in));
                    }

                    public SavedState[] newArray(int size) {
                        return(new SavedState[size]);
                    }
                };
    }
}
