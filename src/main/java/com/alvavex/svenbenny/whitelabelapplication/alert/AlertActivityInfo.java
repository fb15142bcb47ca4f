package com.alvavex.svenbenny.whitelabelapplication.alert;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an alert activity shows (title, message and button texts as string resource ids) plus the
 * extras it acts on; AlertActivityBuilder puts it into the intent and BaseAlertActivity reads it.
 */
public class AlertActivityInfo implements Parcelable {
	public int titleResId;
	public int messageResId;
	public int positiveResId;
	public int negativeResId;

	public Bundle extras;

	public AlertActivityInfo() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so a change to one method
	 * must be made in the other too.
	 */
	AlertActivityInfo(Parcel in) {
		titleResId = in.readInt();
		messageResId = in.readInt();
		positiveResId = in.readInt();
		negativeResId = in.readInt();
		// A null bundle written by writeToParcel comes back as null, which getExtra allows for.
		extras = in.readBundle();
	}

	/**
	 * The class loader is needed to unparcel app classes (such as ProductInfo) from the nested
	 * bundle.
	 */
	public Object getExtra(String key, ClassLoader classLoader) {
		if (extras == null) {
			return null;
		}
		// The class loader is set before every read because the bundle came out of the parcel
		// without the app's loader.
		extras.setClassLoader(classLoader);
		return extras.getParcelable(key);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(titleResId);
		dest.writeInt(messageResId);
		dest.writeInt(positiveResId);
		dest.writeInt(negativeResId);
		dest.writeBundle(extras);
	}

	public static final Parcelable.Creator<AlertActivityInfo> CREATOR = new Parcelable.Creator<AlertActivityInfo>() {
		@Override
		public AlertActivityInfo createFromParcel(Parcel in) {
			return new AlertActivityInfo(in);
		}

		@Override
		public AlertActivityInfo[] newArray(int size) {
			return new AlertActivityInfo[size];
		}
	};
}
