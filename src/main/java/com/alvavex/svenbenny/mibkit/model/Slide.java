package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One page (horizontal slide) of a deck: its height, background colour and blocks.
 */
public class Slide implements Parcelable {

	/**
	 * Id of the slide (slide-id).
	 */
	public String id;

	/**
	 * Height of the slide in scaled pixels.
	 */
	public int height;

	/**
	 * Background colour (ARGB).
	 */
	public int backgroundColor;

	/**
	 * Id of the slide to keep in sync with (sync-slide-id).
	 */
	public String syncSlideId;

	/**
	 * Blocks on the slide.
	 */
	public ArrayList<Block> blocks;

	/**
	 * Default ctor creating an empty slide.
	 */
	public Slide() {

		// The list exists from construction on, so addBlock can append at once.
		this.blocks = new ArrayList<Block>();
	}

	/**
	 * Add a block to the slide.
	 * 
	 * @param block
	 *            The block to add.
	 */
	public void addBlock(final Block block) {

		this.blocks.add(block);
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {

		// The write order must match the read order in Slide(Parcel) field by field. If one side
		// changes alone, every later field is misread.
		out.writeString(this.id);
		out.writeInt(this.height);
		out.writeInt(this.backgroundColor);
		out.writeString(this.syncSlideId);
		// writeList writes each element by its own type, so a Block must be a type that
		// Parcel.writeValue supports.
		out.writeList(this.blocks);
	}

	/*
	 * Parcelable private ctor so only the CREATOR can call it.
	 */
	private Slide(final Parcel in) {

		this.id = in.readString();
		this.height = in.readInt();
		this.backgroundColor = in.readInt();
		this.syncSlideId = in.readString();
		// Block's class loader lets the parcel find the element classes when it reads the list
		// back.
		this.blocks = in.readArrayList(Block.class.getClassLoader());
	}

	/**
	 * Parcelable creator.
	 */
	public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {

		@Override
		public Slide[] newArray(final int size) {

			return new Slide[size];
		}

		@Override
		public Slide createFromParcel(final Parcel in) {

			return new Slide(in);
		}
	};
}
