/*
 * An item in a list of verticals: title, subtitle and thumbnail string. It can be sent through a
 * Parcel, and it has value equality, so two items with the same three strings are equal and hash
 * alike.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerticalListElement implements Parcelable {
	
	public String title;
	public String subtitle;
	public String thumbnail;
	
	public VerticalListElement(String title, String subtitle, String thumbnail) {
		this.title = title;
		this.subtitle = subtitle;
		this.thumbnail = thumbnail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		dest.writeString(this.thumbnail);
	}
	
	public static final Parcelable.Creator<VerticalListElement> CREATOR = new Creator<VerticalListElement>() {

		@Override
		public VerticalListElement createFromParcel(Parcel parcel) {
			return new VerticalListElement(parcel);
		}

		@Override
		public VerticalListElement[] newArray(int size) {
			return new VerticalListElement[size];
		}
	};
	
	/**
	 * The fields are read in the same order writeToParcel wrote them.
	 */
	private VerticalListElement(Parcel parcel) {
		this.title = parcel.readString();
		this.subtitle = parcel.readString();
		this.thumbnail = parcel.readString();
	}
	
    /**
     * Each field is compared null-safely: two nulls count as equal, while null and a string do
     * not.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final VerticalListElement that = (VerticalListElement) o;

        if (thumbnail != null ? !thumbnail.equals(that.thumbnail) : that.thumbnail != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null) return false;

        return true;
    }

    /**
     * The hash uses the same three fields as equals, with 0 for null. With all three null the
     * result is 0. With title "a" and the rest null it is (31 * 0 + 97) * 31 * 31 = 93217.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        return result;
    }

}
