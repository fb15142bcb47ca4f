/*
 * A Parcelable holder for an ordered list of blocks. The list is written with writeList and read
 * back with Block's class loader, and the public list is filled by callers such as
 * Vertical.addTowerBlock.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Tower implements Parcelable {
	
	public ArrayList<Block> blocks = new ArrayList<Block>();

	public Tower() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.blocks);
	}
	
	public static final Parcelable.Creator<Tower> CREATOR = new Creator<Tower>() {

		@Override
		public Tower createFromParcel(Parcel parcel) {
			return new Tower(parcel);
		}

		@Override
		public Tower[] newArray(int size) {
			return new Tower[size];
		}
		
	};
	
	/**
	 * The list read here replaces the one created in the field initializer.
	 */
	private Tower(Parcel parcel) {
		this.blocks = parcel.readArrayList(Block.class.getClassLoader());
	}

}
