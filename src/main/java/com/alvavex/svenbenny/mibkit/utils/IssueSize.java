package com.alvavex.svenbenny.mibkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size of the issue canvas: height is the long side, width the short side. The constructor takes
 * the height first.
 */
public class IssueSize implements Parcelable {
    public int height;
    public int width;

    /**
     * Height comes first. Swapping the arguments swaps the long and short sides.
     */
    public IssueSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    protected IssueSize(Parcel in) {
        // The read order must match writeToParcel: height first, then width.
        height = in.readInt();
        width = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(height);
        dest.writeInt(width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IssueSize> CREATOR = new Parcelable.Creator<IssueSize>() {
        @Override
        public IssueSize createFromParcel(Parcel in) {
            return new IssueSize(in);
        }

        @Override
        public IssueSize[] newArray(int size) {
            return new IssueSize[size];
        }
    };
}
