package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Collection of slides building one deck.
 */
public class Deck implements Parcelable {

	/**
	 * Slides in the deck.
	 */
	public ArrayList<Slide> slides; 

	/**
	 * Default ctor.
	 */
	public Deck() {

		this.slides = new ArrayList<Slide>();		
	}

	// Cop out for Parcelable custom object
	public int describeContents() {

		return 0;
	}

	// Write all slides to the parcel
	public void writeToParcel(Parcel out, int flags) {

		// Every slide is written with its class name, so Slide must be Parcelable; the reader
		// resolves it with Slide's class loader.
		out.writeList(this.slides);
	}

	/* 
	 * Parcelable private ctor so only the CREATOR can call it.
	 */
	private Deck(Parcel in) {

		this.slides = in.readArrayList(Slide.class.getClassLoader());
	}

	/**
	 * Parcelable creator.
	 */
	public static final Parcelable.Creator<Deck> CREATOR = new Parcelable.Creator<Deck>() {

		@Override
		public Deck[] newArray(final int size) {

			return new Deck[size];
		}

		@Override
		public Deck createFromParcel(final Parcel in) {

			return new Deck(in);
		}		   
	};
}
